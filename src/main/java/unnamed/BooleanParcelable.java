/*
 * Wraps one boolean as a Parcelable value with equality by that value. It writes the value inside
 * an object header: the header is opened, field 1 is written as a four-byte int, and then the
 * header is closed using the value returned when it was opened.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BooleanParcelable extends AbstractPrimitive {

    public static final Parcelable.Creator<BooleanParcelable> CREATOR = new ParcelCreator(20);
    public final boolean enabled;

    public BooleanParcelable(boolean value) {
        this.enabled = Boolean.valueOf(value);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof BooleanParcelable)) {
            return false;
        }
        BooleanParcelable booleanParcelable = (BooleanParcelable) obj;
        return this.enabled == booleanParcelable.enabled;
    }

    @Override
    public final int hashCode() {
        // The hash is computed over a one-element array, so two instances with the same flag
        // always hash alike, matching equals.
        return Arrays.hashCode(new Object[]{Boolean.valueOf(this.enabled)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        int objectHeader = Support.beginObjectHeader(parcel, 20293);

        Support.writeHeader(parcel, 1, 4);
        // True is written as 1 and false as 0.
        parcel.writeInt(this.enabled ? 1 : 0);
        Support.endObjectHeader(parcel, objectHeader);
    }
}
