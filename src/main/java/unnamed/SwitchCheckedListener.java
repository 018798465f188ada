package unnamed;

import android.widget.CompoundButton;

import com.google.android.material.materialswitch.MaterialSwitch;

/** Kind 4: the dynamic (live) weather switch of the weather page. */
public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final LocationSettingsFragment host;
    public final MaterialSwitch materialSwitch;

    public SwitchCheckedListener(LocationSettingsFragment host, MaterialSwitch materialSwitch, int kind) {
        this.host = host;
        this.materialSwitch = materialSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Set while the host itself moves the switch to the stored state.
        if (host.updatingSwitch) {
            return;
        }
        host.dynamicWeatherEnabled = checked;
        materialSwitch.setSelected(checked);
        host.preferences.edit().putBoolean(host.dynamicWeatherKey, checked).apply();
        host.weatherFragment.restoreControls();
        if (checked) {
            host.mainHandler.post(host.weatherRefreshTask);
        }
    }
}
