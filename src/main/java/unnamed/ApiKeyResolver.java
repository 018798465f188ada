package unnamed;

/** Hands the weather requests the key that the hidden input gives; it decodes nothing. */
public final class ApiKeyResolver {
    private static final ApiKeyResolver INSTANCE = new ApiKeyResolver();

    public static ApiKeyResolver getInstance() {
        return INSTANCE;
    }

    public String resolveKey(String hiddenKey) {
        return hiddenKey == null ? "" : hiddenKey;
    }
}
