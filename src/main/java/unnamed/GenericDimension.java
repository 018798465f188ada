/*
 * Immutable width and height pair, written to a parcel through ParcelWriter field headers.
 * Instances are ordered by width first and then height, and equals and hashCode use both values.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class GenericDimension extends ParcelableBase implements Comparable {

	public final int	width;
	public final int	height;
	
	public GenericDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public final int	hashCode() {
		// For example, (2, 3) hashes to 2 * 31 + 3 = 65.
		return this.width * 31 + this.height;
	}
	@Override
	public final int  compareTo(Object o) {

		// Because of the cast, comparing with anything other than a GenericDimension throws
		// ClassCastException.
		GenericDimension that = (GenericDimension)o;
		if (this.width < that.width) return -1;
		if (this.width > that.width) return 1;
		if (this.height < that.height) return -1;
		if (this.height > that.height) return 1;
		return 0;
	}
	public final String 	toString() {
		// The 19 covers the 17 characters of the prefix plus the 2 of the separator, and the extra
		// 1 is the closing parenthesis, so (4, 10) fits exactly in 1 + 19 + 2 + 1 = 23.
		return new StringBuilder(String.valueOf(this.width).length() + 19 + String.valueOf(this.height).length()+1).append("GenericDimension(").append(this.width).append(", ").append(this.height).append(')').toString();
	}

	public final boolean 	equals(Object sample) {

		if (!(sample instanceof GenericDimension )) {
			return (false);
		}
		GenericDimension that = (GenericDimension)sample;
		// Instances are equal only when both width and height match, which agrees with compareTo
		// returning 0.
		if (this.width < that.width) return false;
		if (this.width > that.width) return false;
		if (this.height < that.height) return false;
		if (this.height > that.height) return false;
		return true;
	}

	public static final Parcelable.Creator<GenericDimension> CREATOR = new IndexedCreator(23);

	@Override
	public final void	 writeToParcel(Parcel dest, int flags) {
		// The start position returned here must be passed to finishObjectHeader after all fields
		// are written; field 1 carries width and field 2 carries height.
		int	startPos = ParcelWriter.beginObjectHeader(dest, 20293);
		ParcelWriter.writeHeader(dest, 1, 4);
		dest.writeInt(this.width);
		ParcelWriter.writeHeader(dest, 2, 4);
		dest.writeInt(this.height);
		ParcelWriter.finishObjectHeader(dest, startPos);
	}

}
