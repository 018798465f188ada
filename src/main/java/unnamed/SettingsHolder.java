/*
 * Wraps a single gt value, fixed at construction and publicly readable.
 */
package unnamed;

public final class SettingsHolder {
    public final gt settings;

    public SettingsHolder(gt settings) {
        this.settings = settings;
    }
}
