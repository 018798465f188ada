package unnamed;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.talvozo.chillwallpaperproject.R;

import java.util.Calendar;

public final class SeasonUtil {

    /**
     * Share of the year passed at the given time, 0..1 from 1 January. The scene's season bounds
     * (0.216, 0.47, 0.724, 0.97) are the solstices and equinoxes, so in the southern hemisphere
     * (stored hemisphere -1) the year is shifted by half.
     */
    public static float yearProgress(Context context, Calendar calendar) {
        float day = calendar.get(Calendar.DAY_OF_YEAR) - 1 + calendar.get(Calendar.HOUR_OF_DAY) / 24.0F;
        float progress = day / calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        int hemisphere = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.hemisphere), 1);
        return hemisphere == -1 ? (progress + 0.5F) % 1.0F : progress;
    }
}
