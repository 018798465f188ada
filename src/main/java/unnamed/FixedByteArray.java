/*
 * Wraps a byte array, giving the superclass a copy of its first 25 bytes while getBytes returns
 * the whole original array.
 */
package unnamed;

import java.util.Arrays;

public final class FixedByteArray extends ByteArrayWrapper  {
    
    public final byte[] data;

    public FixedByteArray(byte[] data)
    {
        // copyOfRange pads with zeros when data is shorter than 25 bytes.
        super(Arrays.copyOfRange(data, 0, 25));
        this.data = data;
    }

    @Override
    public final byte[] getBytes()
    {
        return this.data;
    }
}
