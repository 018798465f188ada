/*
 * Wraps a LazyHolder so its value is computed once and then cached, using double-checked locking
 * over the volatile cached field.
 */
package unnamed;

public final class ScopedProvider implements LazyHolder
{
    public volatile Object cached;
    public volatile LazyHolder   delegate;

    public static final Object UNINITIALIZED = new Object();

    public static LazyHolder   provider(LazyHolder instance)
    {
        // A holder that is already scoped is returned as is, so wrapping twice never adds a second
        // layer.
        if (instance instanceof ScopedProvider) return instance;

        ScopedProvider self = new ScopedProvider();
        self.cached = ScopedProvider.UNINITIALIZED;
        self.delegate = instance;

        return self;
    }
    
    @Override
    public final Object   get()
    {
        Object value = this.cached;

        if (value == UNINITIALIZED)
        {
            // Checking again under the lock keeps two threads from both calling the delegate.
            synchronized (this) {

                value = this.cached;
                if (value == UNINITIALIZED)
                {
                    value = this.delegate.get();

                    // The delegate may call back into get on this thread, because the lock is
                    // reentrant, and store a value first; a value that differs from it is
                    // rejected.
                    Object currentValue = this.cached;
                    if (currentValue != UNINITIALIZED && currentValue != value)
                    {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                            +   currentValue + " & " + value + 
                        ". This is likely due to a circular dependency.");
                    }
                    this.cached = value;
                    // Dropping the delegate releases it once the value is cached; later calls
                    // return the cached value without touching it.
                    this.delegate = null;
                }
            }
        }
        return value;
    }
}
