/*
 * Binder that the remote side calls back to finish a task. Only the first call transaction is
 * handled here: it reads a Status from the incoming parcel and hands it to TaskUtil. TaskUtil sets
 * a null result when the status is a success and otherwise fails the task with an ApiException.
 * Other codes get Binder's default handling.
 */
package gmsclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Status callback of a remote call: its first transaction carries a Status that completes the task. */
public class TaskCallback extends Binder implements IInterface {
    private final TaskCompletionSource source;

    public TaskCallback(TaskCompletionSource source, int kind) {
        this.source = source;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        TaskUtil.setResultOrApiException((Status) zac.zaa(data, Status.CREATOR), null, source);
        // Returning true tells the binder that the transaction was handled.
        return true;
    }
}
