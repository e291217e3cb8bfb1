/*
 * Client proxy for a remote binder. zaa starts a request parcel with the interface token, and the
 * caller then writes its arguments into it. zac sends that parcel and takes ownership of it.
 */
package gmsclient;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Proxy of a remote service: parcels start with its interface token. */
public class ServiceStub implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    public ServiceStub(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public Parcel zaa() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    public void zac(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make the call synchronous, and readException rethrows any exception that the
            // remote side wrote into the reply.
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            // A RemoteException, such as one from a dead binder, is rethrown as an unchecked
            // exception.
            throw new RuntimeException(e);
        } finally {
            // Both parcels are recycled even on failure, so data must not be used after zac
            // returns or throws.
            data.recycle();
            reply.recycle();
        }
    }
}
