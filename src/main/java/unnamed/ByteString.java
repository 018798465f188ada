/*
 * Holds a private copy of a byte array, so later changes to the caller's array do not reach it.
 * toByteArray hands out a fresh copy each time, and equality and hashing go by array content, not
 * by identity.
 */
package unnamed;

import java.util.Arrays;

public final class ByteString {
    public final byte[] bytes;

    /**
     * Copies only the first size bytes, so size must be between 0 and source.length or arraycopy
     * throws. For example, size 2 on a 4-byte source keeps the first two bytes.
     */
    public ByteString(byte[] source, int size) {
        byte[] copy = new byte[size];
        this.bytes = copy;
        System.arraycopy(source, 0, copy, 0, size);
    }

    public static ByteString of(byte[] data) {
        if (data != null) {
            return new ByteString(data, data.length);
        }
        // Null input is reported through ThrowHelper. If that call returns, the caller gets null
        // rather than an instance.
        ThrowHelper.reportError("data must be non-null");
        return null;
    }

    public final byte[] toByteArray() {
        byte[] newByteArray;
        byte[] source = this.bytes;
        int length = source.length;
        newByteArray = new byte[length];
        System.arraycopy(source, 0, newByteArray, 0, length);
        return newByteArray;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof ByteString)) { return false; }
        return Arrays.equals(((ByteString) o).bytes, this.bytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        // The rendered bytes are wrapped as Bytes(...) around whatever dj.B returns.
        return EaseUtils.concat("Bytes(", dj.B(this.bytes), ')');
    }
}
