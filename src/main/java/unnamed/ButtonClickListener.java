/*
 * A click on the refresh button first goes to SliderUtils.registerClick, then makes the host
 * refresh the weather with true.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;

/** Kind 0: the weather page's manual refresh button forces a weather update. */
public final class ButtonClickListener implements View.OnClickListener {
    public final LocationSettingsFragment host;
    public final ImageButton button;

    public ButtonClickListener(LocationSettingsFragment host, ImageButton button, int kind) {
        this.host = host;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        SliderUtils.registerClick(button);
        host.refreshWeather(true);
    }
}
