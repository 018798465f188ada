/*
 * Extends a View's saved state with one checked flag, stored as a single byte after the parent's
 * state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class CheckableSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<CheckableSavedState> CREATOR = new SavedStateCreator(2);
    public boolean checked;

    public CheckableSavedState(Parcelable superState) {
        super(superState);
    }

    public CheckableSavedState(Parcel parcel) {
        super(parcel);
        // The read order must mirror writeToParcel: parent state first, then the byte. Any byte
        // other than 1 reads back as false.
        this.checked = parcel.readByte() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }
}
