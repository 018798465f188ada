package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvozo.chillwallpaperproject.R;

/**
 * A button of the manual weather picker: it stores its weather for the scene, or, for the last
 * button, asks the scene for a random weather.
 */
public final class WeatherButtonClickListener implements View.OnClickListener {
    public final LocationSettingsFragment host;
    public final ImageButton[] buttons;
    public final int index;
    public final TextView subtitle;

    public WeatherButtonClickListener(LocationSettingsFragment host, ImageButton[] buttons, int index, TextView subtitle) {
        this.host = host;
        this.buttons = buttons;
        this.index = index;
        this.subtitle = subtitle;
    }

    @Override
    public void onClick(View view) {
        boolean random = index >= LocationSettingsFragment.WEATHER_CODES.length;
        // SceneManager.applyRandomWeather draws a new weather while both flags are set.
        SharedPreferences.Editor editor = host.preferences.edit()
                .putBoolean(host.getString(R.string.randomWeatherKey), random)
                .putBoolean(host.getString(R.string.randomWeatherCheck), random);
        if (!random) {
            int code = LocationSettingsFragment.WEATHER_CODES[index];
            // SceneManager reads the code from the shared CloudData, which loads it from the
            // preference only once.
            CloudData.getInstance(host.requireContext()).weatherCode = code;
            editor.putInt(host.getString(R.string.weather_code_int_key), code)
                    .putString(host.getString(R.string.weatherCode),
                            host.getString(LocationSettingsFragment.WEATHER_NAMES[index]));
        }
        editor.apply();
        host.syncWeatherButtons(buttons);
        host.updateWeatherSubtitle(subtitle);
    }
}
