/*
 * Converts an li2 argument into KeyParts and may fail with GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public abstract interface KeyDataFactory {
    KeyParts toKeyData(li2 arg) throws GeneralSecurityException;
}
