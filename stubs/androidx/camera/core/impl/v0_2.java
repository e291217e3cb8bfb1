// Stand-in for CameraX OptionsBundle; only the shared empty bundle c is used, so it holds no options.
package androidx.camera.core.impl;

import java.util.Collections;
import java.util.Set;
import options.OptionCallback;

/**
 * Holds no options in any instance, unlike a CameraX OptionsBundle, which can carry them.
 */
public class v0_2 implements U_2 {
    public static final v0_2 c = new v0_2();

    public Set z() {
        return Collections.emptySet();
    }

    public Object x(c_2 option) {
        throw new IllegalArgumentException("Option does not exist: " + option);
    }

    public Object Z(c_2 option, Object valueIfMissing) {
        return valueIfMissing;
    }

    public Set M(c_2 option) {
        return Collections.emptySet();
    }

    public T_2 Y(c_2 option) {
        throw new IllegalArgumentException("Option does not exist: " + option);
    }

    public boolean f(c_2 option) {
        return false;
    }

    public Object h(c_2 option, T_2 priority) {
        throw new IllegalArgumentException("Option does not exist: " + option);
    }

    public void r(OptionCallback callback) {
    }
}
