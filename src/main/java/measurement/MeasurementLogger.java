/*
 * Wraps android.util.Log under the fixed tag FA, and each Level prints only when Log.isLoggable
 * allows that tag at its own priority.
 */
package measurement;

import android.util.Log;

public class MeasurementLogger {
    static final String TAG = "FA";
    public final Level debug = new Level(Log.DEBUG);

    public boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }

    public final class Level {
        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        /**
         * The check runs on every call, so making the tag loggable at run time takes effect at
         * once.
         */
        public void log(String message) {
            if (isLoggable(priority)) {
                Log.println(priority, TAG, message);
            }
        }

        public void logValue(String message, Object value) {
            log(message + ": " + value);
        }
    }
}
