/*
 * Calls a wrapped Provider until one call succeeds, then keeps returning that cached result; a
 * null delegate marks the value as computed.
 */
package unnamed;

public final class MemoizingSupplier implements Provider {
    public volatile Provider delegate;
    public Object cachedValue;
    public final Object lock = new Object();

    public MemoizingSupplier(Provider provider) {
        // Throws NullPointerException for a null provider.
        provider.getClass();
        this.delegate = provider;
    }

    @Override
    public final Object get() {
        if (this.delegate != null) {
            synchronized (this.lock) {
                Provider provider = this.delegate;
                if (provider != null) {
                    Object value = provider.get();
                    // The value is stored before the volatile delegate is cleared, so a thread
                    // that sees null also sees the value. If get throws, the delegate stays and
                    // the next call tries again.
                    this.cachedValue = value;
                    this.delegate = null;
                    return value;
                }
            }
        }
        return this.cachedValue;
    }

    public final String toString() {
        Object obj = this.delegate;
        if (obj == null) {
            String cachedText = String.valueOf(this.cachedValue);
            // E.g. after returning 42 this prints Suppliers.memoize(<supplier that returned 42>);
            // before the first call it shows the delegate.
            obj = new StringBuilder(cachedText.length() + 25).append("<supplier that returned ").append(cachedText).append(">").toString();
        }
        return new StringBuilder(obj.toString().length() + 19).append("Suppliers.memoize(").append(obj).append(")").toString();
    }
}
