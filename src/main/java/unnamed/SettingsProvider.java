/*
 * Interface for any object that can return a SettingsData instance.
 */
package unnamed;

public interface SettingsProvider {
    SettingsData getSettings();
}
