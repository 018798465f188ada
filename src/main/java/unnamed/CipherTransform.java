/*
 * Declares a single transform from a byte array and a starting offset to a byte array, and passes
 * the checked cipher, key, parameter and padding exceptions of the JCA straight through to the
 * caller.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public interface CipherTransform {
    byte[] processBlock(final byte[] input, final int offset) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, ShortBufferException;
}
