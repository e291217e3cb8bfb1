/*
 * Keeps session state in SharedPreferences through small handles, each bound to one key: a boolean
 * flag, two long times and a read-only string. Every get reads straight from the shared prefs, so
 * values written elsewhere under the same key are seen. Expiry compares a given time with the
 * stored last-activity time.
 */
package measurement;

import android.content.SharedPreferences;

/** Session state kept in shared preferences. */
public class MeasurementPrefs {
    private final SharedPreferences prefs;
    private final long sessionTimeout;
    public final Flag startNewSession = new Flag("start_new_session", true);
    public final Time lastActiveTime = new Time("last_pause_time");
    public final Time sessionId = new Time("session_id");
    public final Text referrer = new Text("referrer");

    public MeasurementPrefs(SharedPreferences prefs, long sessionTimeout) {
        this.prefs = prefs;
        this.sessionTimeout = sessionTimeout;
    }

    // Expired once more than the session timeout has passed since the last activity.
    public boolean isSessionExpired(long timeMillis) {
        // The comparison is strict: with a 1_000 timeout and last activity 5_250, time 6_000 gives
        // 750 and is not expired; with nothing stored, the default 0 makes any time past 1_000
        // expired.
        return timeMillis - lastActiveTime.get() > sessionTimeout;
    }

    public final class Flag {
        private final String key;
        private final boolean defaultValue;

        Flag(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean get() {
            return prefs.getBoolean(key, defaultValue);
        }

        public void set(boolean value) {
            // apply() changes the in-memory value at once and writes to disk later.
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public final class Time {
        private final String key;

        Time(String key) {
            this.key = key;
        }

        public long get() {
            return prefs.getLong(key, 0);
        }

        public void set(long value) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public final class Text {
        private final String key;

        Text(String key) {
            this.key = key;
        }

        public String get() {
            return prefs.getString(key, null);
        }
    }
}
