// Stand-in for CameraX Config.Option: an option key, compared by identity.
package androidx.camera.core.impl;

public final class c_2 {
}
