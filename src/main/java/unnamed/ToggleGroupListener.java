/*
 * Saves the refresh-rate toggle group's checked button into the host's preferences under
 * refreshRateKey, as that button's index among the group's children.
 */
package unnamed;

import com.google.android.material.button.MaterialButtonToggleGroup;

/** Kind 0: the weather refresh-rate group stores the position of its checked button. */
public final class ToggleGroupListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final LocationSettingsFragment host;

    public ToggleGroupListener(LocationSettingsFragment host, int kind) {
        this.host = host;
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The group also reports buttons being unchecked; only the newly checked one is stored, so
        // one switch saves once.
        if (isChecked) {
            // Stores the child index, not the view id: checking the third button saves 2.
            int position = group.indexOfChild(group.findViewById(checkedId));
            host.preferences.edit().putInt(host.refreshRateKey, position).apply();
        }
    }
}
