/*
 * Message type with an int version and an optional ConfigSettings, built around one
 * DEFAULT_INSTANCE that the static block creates and registers with GeneratedMessage. Builders,
 * parsing and dynamicMethod all start from that instance, and whether config is set is tracked in
 * bit 0 of bitField0_.
 */
package unnamed;

public final class VersionedConfig extends GeneratedMessage {
    private static final VersionedConfig DEFAULT_INSTANCE;
    private int bitField0_;
    private ConfigSettings config_;
    private int version_;

    public VersionedConfig() {
    }

    public static VersionedConfigBuilder newBuilder() {
        return (VersionedConfigBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static VersionedConfig parseFrom(CodedInputStream inputStream, ExtensionRegistry extensionRegistry) {
        return (VersionedConfig) GeneratedMessage.parseMessage(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    /**
     * Writes the field directly and, unlike setConfig, sets no presence bit.
     */
    public static void setVersion(VersionedConfig versionedConfig, int i) {
        versionedConfig.version_ = i;
    }

    public static void setConfig(VersionedConfig versionedConfig, ConfigSettings configSettings) {
        versionedConfig.config_ = configSettings;
        versionedConfig.bitField0_ |= 1;
    }

    // Dispatches on the requested message operation.
    @Override
    public final Object dynamicMethod(int methodToInvoke) {
        // The switch is on methodToInvoke minus one, so 3 returns the message info, 4 a new empty
        // message, 5 a builder and 6 the default instance; any other value returns null.
        switch (methodToInvoke - 1) {
            case 2:
                Object[] objArr = {"", "", ""};
                VersionedConfig versionedConfig = DEFAULT_INSTANCE;
                return new RawMessageInfo(versionedConfig, "", objArr);
            case 3:
                return new VersionedConfig();
            case 4:
                return new VersionedConfigBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        VersionedConfig versionedConfig = new VersionedConfig();
        GeneratedMessage.registerDefaultInstance(VersionedConfig.class, versionedConfig);
        DEFAULT_INSTANCE = versionedConfig;
    }

    public final int getVersion() {
        return this.version_;
    }

    public final ConfigSettings getConfig() {
        ConfigSettings configSettings = this.config_;
        // An unset config reads as ConfigSettings' default instance, so this getter never returns
        // null.
        return configSettings == null ? ConfigSettings.getDefaultInstance() : configSettings;
    }
}
