package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;
import com.talvozo.chillwallpaperproject.R;

/**
 * The location dialog's set button. GPS reads the device's place; a manual location is a city to
 * look up or a pair of coordinates; manual times are the sun and moon hours themselves. A field
 * that is empty or out of range shows an error and keeps the dialog open.
 */
public final class LocationSaveListener implements View.OnClickListener {
    public final LocationSettingsFragment host;
    public final Context context;
    public final RadioButton gpsButton;
    public final Dialog dialog;
    public final RadioButton manualLocationButton;
    public final RadioButton manualTimesButton;

    public LocationSaveListener(LocationSettingsFragment host, Context context, View dialogRoot, RadioButton gpsButton,
                                Dialog dialog, RadioButton manualLocationButton, RadioButton manualTimesButton) {
        this.host = host;
        this.context = context;
        this.gpsButton = gpsButton;
        this.dialog = dialog;
        this.manualLocationButton = manualLocationButton;
        this.manualTimesButton = manualTimesButton;
    }

    @Override
    public void onClick(View view) {
        LocationSettingsFragment h = host;
        if (manualTimesButton.isChecked()) {
            TextInputLayout[] layouts = {h.sunriseLayout, h.sunsetLayout, h.moonriseLayout, h.moonsetLayout};
            EditText[] inputs = {h.sunriseInput, h.sunsetInput, h.moonriseInput, h.moonsetInput};
            float[] hours = new float[4];
            boolean valid = true;
            for (int i = 0; i < 4; i++) {
                hours[i] = parseHour(inputs[i].getText().toString());
                valid &= check(layouts[i], !Float.isNaN(hours[i]));
            }
            if (!valid) {
                return;
            }
            // Manual times stand for the place: location (and the weather's own times) goes off.
            h.preferences.edit()
                    .putFloat(context.getString(R.string.sunriseTimeFloatKey), hours[0])
                    .putFloat(context.getString(R.string.sunsetTimeFloatKey), hours[1])
                    .putFloat(context.getString(R.string.todayMoonriseTimeFloatKey), hours[2])
                    .putFloat(context.getString(R.string.todayMoonsetTimeFloatKey), hours[3])
                    .putBoolean(h.locationEnabledKey, false)
                    .apply();
            h.locationSwitch.setChecked(false);
        } else if (manualLocationButton.isChecked()) {
            String city = h.cityInput.getText().toString().trim();
            String lastCity = h.preferences.getString(context.getString(R.string.lastLocation), "");
            if (!city.isEmpty() && !city.equals(lastCity)) {
                h.findCity(city);
            } else {
                double lat = parseCoordinate(h.latitudeInput.getText().toString(), 90.0);
                double lon = parseCoordinate(h.longitudeInput.getText().toString(), 180.0);
                boolean valid = check(h.latitudeLayout, !Double.isNaN(lat));
                if (!check(h.longitudeLayout, !Double.isNaN(lon)) || !valid) {
                    return;
                }
                h.saveCoordinates(lat, lon);
            }
        } else if (gpsButton.isChecked()) {
            h.useGpsLocation();
        }
        dialog.dismiss();
    }

    public final boolean check(TextInputLayout layout, boolean valid) {
        layout.setError(valid ? null : context.getString(R.string.invalid_value));
        return valid;
    }

    /** "H", "HH:mm" or "H:mm" as decimal hours; anything else, an empty text included, is NaN. */
    public static float parseHour(String text) {
        String[] parts = text.trim().split(":");
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            if (parts.length <= 2 && hour >= 0 && hour < 24 && minute >= 0 && minute < 60) {
                return hour + minute / 60.0f;
            }
        } catch (NumberFormatException ignored) {
        }
        return Float.NaN;
    }

    /** A coordinate within [-limit, limit], else NaN. */
    public static double parseCoordinate(String text, double limit) {
        try {
            double value = Double.parseDouble(text.trim());
            return Math.abs(value) <= limit ? value : Double.NaN;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
