// Stand-in for CameraX Config: the reads of a set of options.
package androidx.camera.core.impl;

import java.util.Set;
import options.OptionCallback;

public interface U_2 {
    Set z();

    Object x(c_2 option);

    Object Z(c_2 option, Object valueIfMissing);

    Set M(c_2 option);

    T_2 Y(c_2 option);

    boolean f(c_2 option);

    Object h(c_2 option, T_2 priority);

    void r(OptionCallback callback);
}
