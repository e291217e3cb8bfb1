/*
 * Ties a MeasurementService to its prefs and to one worker thread, and keeps user properties and
 * logged events in memory where they can be inspected. Callers guard their work with two checks.
 * The thread check compares identity with the thread passed in. The other check reads the
 * initialized flag, which the owner must set.
 */
package measurement;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.HashMap;

/** The session part of measurement; its calls run on the worker thread only. */
public class SessionComponent {
    public final MeasurementService service;
    private final MeasurementPrefs prefs;
    private final Thread worker;
    private final Events events = new Events();
    /**
     * Public and never set in this class, so checkInitialized fails until the owner sets it to
     * true.
     */
    public boolean initialized;

    public SessionComponent(MeasurementService service, MeasurementPrefs prefs, Thread worker) {
        this.service = service;
        this.prefs = prefs;
        this.worker = worker;
    }

    public void checkOnWorkerThread() {
        if (Thread.currentThread() != worker) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public MeasurementPrefs prefs() {
        return prefs;
    }

    public MeasurementLogger logger() {
        return service.logger;
    }

    public Events events() {
        return events;
    }

    /** The user properties set and the events logged, as "origin:name" plus the parameters. */
    public static class Events {
        public final HashMap<String, Object> userProperties = new HashMap<>();
        public final ArrayList<String> logged = new ArrayList<>();

        public void setUserProperty(long timeMillis, Object value, String origin, String name) {
            // Keyed by name only, so a later value for the same name replaces the earlier one.
            userProperties.put(name, value);
        }

        public void logEvent(String origin, String name, Bundle params, long timeMillis) {
            logged.add(origin + ":" + name + " " + params);
        }
    }
}
