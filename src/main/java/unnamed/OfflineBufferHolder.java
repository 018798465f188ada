/*
 * Singleton Provider whose get returns the value field of a LazyValue built around a new
 * HostRegistry, cast to HostRegistry.
 */
package unnamed;

public final class OfflineBufferHolder implements Provider {
    public static final OfflineBufferHolder INSTANCE = new OfflineBufferHolder();

    public final LazyValue buffer = new LazyValue(new HostRegistry());

    public OfflineBufferHolder() {
    }

    @Override
    public final Object get() {
        final HostRegistry hostRegistry = (HostRegistry) this.buffer.value;
        return hostRegistry;
    }
}
