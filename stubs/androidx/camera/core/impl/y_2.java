// Stand-in for CameraX ReadableConfig: a config read through the config p() returns; q is one option key.
package androidx.camera.core.impl;

public interface y_2 extends U_2 {
    c_2 q = new c_2();

    U_2 p();
}
