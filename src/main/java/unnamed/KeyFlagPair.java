/*
 * Immutable pair of a Token and a boolean, with value equality on both fields and a hash that
 * matches it.
 */
package unnamed;

public final class KeyFlagPair {
    public final Token key;
    public final boolean enabled;

    public KeyFlagPair(Token key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof KeyFlagPair) {
            KeyFlagPair keyFlagPair = (KeyFlagPair) obj;
            if (keyFlagPair.key.equals(this.key) && keyFlagPair.enabled == this.enabled) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Multiplies the xored key hash by 1000003, then xors in the boolean's hash (1231 for
        // true, 1237 for false); the trailing ^ 0 changes nothing.
        return (((this.key.hashCode() ^ 1000003) * 1000003) ^ Boolean.valueOf(this.enabled).hashCode()) ^ 0;
    }
}
