/*
 * Implements the HChaCha20 core. The state is filled with CONSTANTS, eight key words and four
 * nonce words, then run through 20 ChaCha rounds, and words 0 to 3 and 12 to 15 form an eight-word
 * output. deriveKeyBytes adapts this to byte arrays, reading the input bytes as little-endian ints
 * and turning the result back into 32 bytes.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;

public abstract class HChaCha20 {
    public static final int[] CONSTANTS = toIntArray(new byte[]{});

    /**
     * Adds, XORs and rotates four words of the state in place, with left rotations of 16, 12, 8
     * and 7; every index must lie within the 16-word state.
     */
    public static void     quarterRound(int a, int b, int c, int d, int[] state)
    {
        state[a] += state[b];
        state[d] ^= state[a];
        state[d] = (state[d] << 16) | (state[d] >>> (32 - 16));

        state[c] += state[d];
        state[b] ^= state[c];
        state[b] = (state[b] << 12) | (state[b] >>> (32 - 12));

        state[a] += state[b];
        state[d] ^= state[a];
        state[d] = (state[d] << 8) | (state[d] >>> (32 - 8));

        state[c] += state[d];
        state[b] ^= state[c];
        state[b] = (state[b] << 7) | (state[b] >>> (32 - 7));
    }
    public static void     permute(int[] state)
    {
        // Each pass does one column round and then one diagonal round, so ten passes make 20
        // rounds.
        for (int i = 0; i < 10; i++) {
            quarterRound(0, 4, 8, 12, state);
            quarterRound(1, 5, 9, 13, state);
            quarterRound(2, 6, 10, 14, state);
            quarterRound(3, 7, 11, 15, state);

            quarterRound(0, 5, 10, 15, state);
            quarterRound(1, 6, 11, 12, state);
            quarterRound(2, 7, 8, 13, state);
            quarterRound(3, 4, 9, 14, state);
        }
    }
    public static int[]    hChaCha20Block(int[] key, int[] nonce) {

        int[] state = new int[16];

        // initialize state
        System.arraycopy(CONSTANTS, 0, state, 0, CONSTANTS.length);
        // key must supply at least 8 ints and nonce at least 4, otherwise the copy or indexing
        // throws.
        System.arraycopy(key, 0, state, CONSTANTS.length, 8);
        state[12] = nonce[0];
        state[13] = nonce[1];
        state[14] = nonce[2];
        state[15] = nonce[3];

        // diffuse + confuse
        permute(state);

        // copy 4 diffused words from offset 12..15
        state[4] = state[12];
        state[5] = state[13];
        state[6] = state[14];
        state[7] = state[15];

        // take first 8 words
        return java.util.Arrays.copyOf(state, 8);
    }

    
    public static byte[]    deriveKeyBytes(byte[] key, byte[] nonce)
    {
        int[] derivedKey = HChaCha20.hChaCha20Block(toIntArray(key), toIntArray(nonce));
        // Eight words make a 32-byte buffer; the int view keeps the little-endian order, so each
        // word is written low byte first.
        var buffer = ByteBuffer.allocate(derivedKey.length * Integer.BYTES)
            .order(ByteOrder.LITTLE_ENDIAN);
        buffer.asIntBuffer().put(derivedKey);

        return buffer.array();
    }

    public static int[]    toIntArray(byte[] bytes) {

        // A length not divisible by 4 is reported and yields null; hChaCha20Block then throws
        // NullPointerException when it reads that array.
        if ((bytes.length & 3) != 0) {
            Log2.reportError("invalid input length");
            return null;
        }
        IntBuffer ib = ByteBuffer.wrap(bytes)
            .order(ByteOrder.LITTLE_ENDIAN)
            .asIntBuffer();
        // For example, bytes 01 00 00 00 02 00 00 00 become the ints 1 and 2.
        int[] ret    = new int[ib.remaining()];
        ib.get(ret);

        return ret;
    }
}
