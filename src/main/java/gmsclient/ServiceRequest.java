/*
 * A Parcelable request that carries one Bundle of arguments. writeToParcel writes only that
 * bundle, and describeContents returns 0, declaring no file descriptors.
 */
package gmsclient;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ServiceRequest implements Parcelable {
    public final Bundle args;

    public ServiceRequest(Bundle args) {
        this.args = args;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(args);
    }
}
