/*
 * Looks up android.os.SystemProperties.get(String, String) by reflection once, at class load.
 * getMethod holds the result, or null if the class or that method cannot be found.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class SystemProperties {
   public static final Method getMethod;

   static {
        Method method = null;
        try {
            Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
            method = propertiesClass.getMethod("get", String.class, String.class);
            // The typed getters are only looked up to confirm they exist
            propertiesClass.getMethod("getInt", String.class, Integer.TYPE);
            propertiesClass.getMethod("getLong", String.class, Long.TYPE);
            propertiesClass.getMethod("getBoolean", String.class, Boolean.TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally stores whatever was found. get stays set even if a later typed getter lookup
            // throws.
            getMethod = method;
        }
    }
}
