/*
 * Holds an app id, a logger and an enabled flag, all fixed at construction, plus one
 * SessionManager that lives as long as the service. The static check rejects a missing logger
 * before it is used.
 */
package measurement;

import android.os.SystemClock;
import java.time.Clock;

public class MeasurementService {
    public final String appId;
    public final MeasurementLogger logger;
    public final Clock clock = Clock.systemUTC();
    private final boolean enabled;
    private final SessionManager sessionManager = new SessionManager();

    public MeasurementService(String appId, MeasurementLogger logger, boolean enabled) {
        this.appId = appId;
        this.logger = logger;
        this.enabled = enabled;
    }

    public static void ensureInitialized(MeasurementLogger logger) {
        if (logger == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SessionManager sessionManager() {
        return sessionManager;
    }

    /** Times the current session from its start (elapsed realtime). */
    public static class SessionManager {
        /**
         * Elapsed realtime counts from boot and ignores wall-clock changes; the field is public
         * and may be overwritten directly.
         */
        public long sessionStart = SystemClock.elapsedRealtime();

        public void resetSession() {
            sessionStart = SystemClock.elapsedRealtime();
        }
    }
}
