/*
 * Static helpers that read a config's options. Every read calls p() on the config and passes its
 * arguments unchanged to one method of what p() returns, then returns that result as it is. The
 * helpers hold no state and add no checks, so every behaviour, including that for a missing option
 * or a default value, comes from the object that p() returns.
 */
package configs;

import androidx.camera.core.impl.T_2;
import androidx.camera.core.impl.c_2;
import androidx.camera.core.impl.y_2;
import java.util.Set;
import options.OptionCallback;

/** The reads of a readable config, each answered by the config that its p() returns. */
public final class ConfigDefaults {
    public static Set listOptions(y_2 config) {
        return config.p().z();
    }

    public static Object retrieveOption(y_2 config, c_2 option) {
        return config.p().x(option);
    }

    public static Object retrieveOptionOr(y_2 config, c_2 option, Object valueIfMissing) {
        return config.p().Z(option, valueIfMissing);
    }

    public static Set priorities(y_2 config, c_2 option) {
        return config.p().M(option);
    }

    public static T_2 optionPriority(y_2 config, c_2 option) {
        return config.p().Y(option);
    }

    public static boolean containsOption(y_2 config, c_2 option) {
        return config.p().f(option);
    }

    public static Object retrieveOptionWithPriority(y_2 config, c_2 option, T_2 priority) {
        return config.p().h(option, priority);
    }

    public static void findOptions(y_2 config, OptionCallback callback) {
        config.p().r(callback);
    }
}
