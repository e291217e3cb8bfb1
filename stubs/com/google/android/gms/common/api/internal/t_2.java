// Stand-in for GMS RemoteCall: runs a call against a connected client, completing the TaskCompletionSource.
package com.google.android.gms.common.api.internal;

public interface t_2 {
    void accept(Object client, Object source);
}
