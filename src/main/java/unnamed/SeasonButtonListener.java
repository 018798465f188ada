package unnamed;

import android.view.View;
import android.widget.ImageButton;

import com.talvozo.chillwallpaperproject.R;

/**
 * A season button of the scene page. Indexes 0 to 3 fix spring, summer, autumn or winter by a day
 * of the year in that season; index 4 and up is the random-season toggle.
 */
public final class SeasonButtonListener implements View.OnClickListener {
    // Days of the year whose progress (day / 366) SceneManager.updateSeason reads as each season.
    static final int[] SEASON_DAYS = {126, 219, 310, 40};

    public final LocationSettingsFragment host;
    public final ImageButton[] buttons;
    public final ImageButton button;
    public final int index;

    public SeasonButtonListener(LocationSettingsFragment host, ImageButton[] buttons, ImageButton button, int index) {
        this.host = host;
        this.buttons = buttons;
        this.button = button;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        String randomKey = host.getString(R.string.random_season);
        if (index >= 4) {
            host.randomSeason = !button.isSelected();
            button.setSelected(host.randomSeason);
            host.preferences.edit().putBoolean(randomKey, host.randomSeason).apply();
            return;
        }
        host.randomSeason = false;
        for (ImageButton b : buttons) {
            b.setSelected(b == button);
        }
        host.preferences.edit()
                .putBoolean(randomKey, false)
                .putBoolean(host.getString(R.string.autoSeason), false)
                .putInt(host.getString(R.string.year_instant), SEASON_DAYS[index])
                .apply();
    }
}
