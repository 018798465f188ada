/*
 * Singleton Provider around a LazyValue built with a new ThemeRegistry; get returns its value cast
 * to ThemeRegistry.
 */
package unnamed;

public final class SceneRegistryHolder implements Provider {
    public static final SceneRegistryHolder INSTANCE = new SceneRegistryHolder();

    public final LazyValue registry = new LazyValue(new ThemeRegistry());

    public SceneRegistryHolder() {
    }

    @Override
    public final Object get() {
        final ThemeRegistry themeRegistry = (ThemeRegistry) this.registry.value;
        return themeRegistry;
    }

    /**
     * Reads the same value and discards it.
     */
    public static void initialize() {
        ThemeRegistry registry = (ThemeRegistry) INSTANCE.registry.value;
    }
}
