package unnamed;

import java.security.GeneralSecurityException;

/** Encrypts and decrypts byte arrays together with associated data. */
public interface ByteArrayCipher {

  /** Encrypts a byte array with associated data. */
  byte[] encrypt(final byte[] plaintext, final byte[] associatedData)
      throws GeneralSecurityException;

  /** Decrypts a byte array with associated data. */
  byte[] decrypt(final byte[] ciphertext, final byte[] associatedData)
      throws GeneralSecurityException;
}
