package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Per-part render scales by name ("sun", "stars"); a part without an entry keeps scale 1. */
public final class ConfigProvider {
    public static final ConfigProvider instance = new ConfigProvider();
    public final Map<String, Float> values = new HashMap<>();

    public static ConfigProvider getInstance() {
        return instance;
    }

    public float getFloat(String key) {
        Float value = values.get(key);
        return value != null ? value : 1.0F;
    }

    public float getScale(String key) {
        return getFloat(key);
    }
}
