/*
 * Parcelable wrapper around a Messenger built from an IBinder and identified by that binder.
 * equals and hashCode compare the binder, and writeToParcel writes only that binder, as a strong
 * binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableMessenger implements Parcelable {
    public static final Parcelable.Creator<ParcelableMessenger> CREATOR = new CreatorFactory(26);
    public final Messenger messenger;

    public ParcelableMessenger(IBinder iBinder) {
        this.messenger = new Messenger(iBinder);
    }

    @Override
    public final int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            // An object of another type throws ClassCastException in the cast and yields false.
            return this.messenger.getBinder().equals(((ParcelableMessenger) obj).messenger.getBinder());
        } catch (ClassCastException unused) {
            return false;
        }
    }

    public final int hashCode() {
        return this.messenger.getBinder().hashCode();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeStrongBinder(this.messenger.getBinder());
    }
}
