/*
 * Wraps the service interface it was connected with, and getService returns that same reference
 * each time.
 */
package gmsclient;

import android.os.IInterface;

/** A client connected to its service. */
public class ServiceClient {
    private final IInterface service;

    public ServiceClient(IInterface service) {
        this.service = service;
    }

    public IInterface getService() {
        return service;
    }
}
