/*
 * Holds a reference to one reporting core, fixed at construction.
 */
package breadcrumbs;

public class BreadcrumbHandler {
    public final ReportingCore core;

    public BreadcrumbHandler(ReportingCore core) {
        this.core = core;
    }
}
