// Stand-in for a CameraX class made around a lock object; its work can't be told from its callers, so it only takes the lock.
package androidx.camera.core.impl;

public class g_2 {
    public g_2(Object lock) {
    }
}
