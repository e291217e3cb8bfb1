/*
 * Runnable that appends one breadcrumb line to the core's list when it runs; for timestamp 1000
 * and message "start" it appends "1000 start".
 */
package breadcrumbs;

/** Writes one breadcrumb, "timestamp message", to the core's log. */
public class ApiHost implements Runnable {
    private final ReportingCore core;
    private final long timestamp;
    private final String message;

    public ApiHost(ReportingCore core, long timestamp, String message, int kind) {
        this.core = core;
        this.timestamp = timestamp;
        this.message = message;
    }

    @Override
    public void run() {
        core.breadcrumbs.add(timestamp + " " + message);
    }
}
