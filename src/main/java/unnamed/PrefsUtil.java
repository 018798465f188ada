/*
 * Wraps single SharedPreferences calls: getBoolean falls back to false, getFloat to the caller's
 * default, and each put opens and applies its own editor, so consecutive puts are separate edits.
 */
package unnamed;

import android.content.SharedPreferences;

/** One-value preference reads and writes; writes are applied asynchronously. */
public final class PrefsUtil {

    public static boolean getBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    public static float getFloat(SharedPreferences prefs, String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        // apply updates the in-memory values at once, so a following read already sees the new
        // value.
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(SharedPreferences prefs, String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void putFloat(SharedPreferences prefs, String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }
}
