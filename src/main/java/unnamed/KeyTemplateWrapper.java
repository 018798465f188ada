/*
 * An li2 subtype built around one KeyParts. equals compares output prefix type, type URL and
 * value; hashCode mixes the type URL, the value's hash and the prefix type; toString shows only
 * the type URL and prefix type.
 */
package unnamed;

import java.util.Objects;

public final class KeyTemplateWrapper extends li2 {
    public final KeyParts keyData;

    public KeyTemplateWrapper(KeyParts keyParts) {
        this.keyData = keyParts;
    }

    @Override
    public final boolean hasOutputPrefix() {
        // Reports an output prefix for every prefix type except qi2.e.
        return !((qi2) this.keyData.outputPrefixType).equals(qi2.e);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof KeyTemplateWrapper)) {
            return false;
        }

        KeyParts keyParts = ((KeyTemplateWrapper)obj).keyData;
        KeyParts keyParts2 = this.keyData;
        // All three fields are cast and dereferenced, so a null prefix type, type URL or value in
        // this instance throws.
        return ((qi2) keyParts2.outputPrefixType).equals((qi2) keyParts.outputPrefixType) && ((String)keyParts2.typeUrl).equals((String)keyParts.typeUrl) && ((hd2)keyParts2.value).equals((hd2)keyParts.value);
    }

    @Override
    public final int hashCode() {
        int hash;
        Object[] arr = new Object[3];
        arr[0] = (String) this.keyData.typeUrl;
        hd2 value = (hd2)this.keyData.value;
        // A null value contributes 0 to the hash.
        if (value == null) {
            hash = 0;
        } else {
            hash = value.hashCode();
        }

        arr[1] = hash;
        arr[2] = (qi2) this.keyData.outputPrefixType;
        // Objects.hash combines the three slots in order: type URL, value hash, prefix type.
        return Objects.hash(arr);
    }

    @Override
    public final String toString() {
        KeyParts keyParts = this.keyData;
        // The key value is left out of the text.
        return "(typeUrl=" + (String)keyParts.typeUrl + ", outputPrefixType=" + (qi2) keyParts.outputPrefixType + ")";
    }
}
