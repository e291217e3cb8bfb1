/*
 * Central object of crash reporting. It holds a fixed start time, a Workers wrapper around the
 * shared executor, and the breadcrumb list that ApiHost tasks append to.
 */
package breadcrumbs;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/** Crash-reporting core: its start time, its workers and the breadcrumb log. */
public class ReportingCore {
    public final long startTime;
    public final Workers workers;
    public final ArrayList<String> breadcrumbs = new ArrayList<>();

    public ReportingCore(long startTime, ExecutorService commonWorker) {
        this.startTime = startTime;
        this.workers = new Workers(commonWorker);
    }

    /**
     * Its constructor is package-private, so only code in this package creates it, here
     * ReportingCore.
     */
    public static class Workers {
        public final ExecutorService commonWorker;

        Workers(ExecutorService commonWorker) {
            this.commonWorker = commonWorker;
        }
    }
}
