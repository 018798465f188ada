package unnamed;

import com.google.android.material.slider.Slider;

/** Kind 1: the tree-amount slider writes its value under the host's treeAmountKey. */
public final class SliderChangeListener implements Slider.OnChangeListener {
    public final LocationSettingsFragment host;

    public SliderChangeListener(int kind, LocationSettingsFragment host) {
        this.host = host;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        if (fromUser) {
            host.preferences.edit().putInt(host.treeAmountKey, (int) value).apply();
        }
    }
}
