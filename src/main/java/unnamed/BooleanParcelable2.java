/*
 * Wraps one boolean as a Parcelable whose equality and hash depend only on that value.
 * writeToParcel opens an object header, writes field 1 with a size of 4, stores the boolean as int
 * 1 or 0, then closes the header using the position returned when it was opened.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class BooleanParcelable2 extends AbstractPrimitive {
   public final boolean value;
   public static final Parcelable.Creator<BooleanParcelable2> CREATOR = new ParcelCreator(5);

   public BooleanParcelable2(boolean value) {
      this.value = value;
   }

   @Override
   public final boolean equals(Object obj) {
      boolean result = false;
      boolean sameType = obj instanceof BooleanParcelable2;
      if (sameType) {
         BooleanParcelable2 other = (BooleanParcelable2)obj;
         result = this.value == other.value;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      // Arrays.hashCode boxes the boolean, so equal values give equal hashes, which keeps hashCode
      // consistent with equals.
      Object[] values = new Object[]{this.value};
      return Arrays.hashCode(values);
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      int header = ParcelWriter.beginObjectHeader(dest, 20293);
      ParcelWriter.writeHeader(dest, 1, 4);
      boolean flag = this.value;
      dest.writeInt(flag ? 1 : 0);
      ParcelWriter.finishObjectHeader(dest, header);
   }
}
