/*
 * Declares one method, taking the BreadcrumbHandler to register.
 */
package app.crashlytics;

import breadcrumbs.BreadcrumbHandler;

public interface BreadcrumbProvider {
    void registerEventReceiver(BreadcrumbHandler handler);
}
