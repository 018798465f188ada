/*
 * Uses the suncalc library to compute, for the saved coordinates, today's sunrise and sunset and
 * the moonrise and moonset of four days from yesterday to the day after tomorrow. All values go
 * into the repository's preferences through one editor. The day is taken in the stored time zone,
 * falling back to the device zone. saveMoonData adds to the same editor before the single apply,
 * so every value lands together.
 */
package unnamed;

import android.content.SharedPreferences;

import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunTimes;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/** Stores the sun and moon times of a saved place as local decimal hours, with the moon's phase. */
public final class SaveLocationTask implements Runnable {
    public final WeatherRepository repository;
    public final double latitude;
    public final double longitude;

    public SaveLocationTask(WeatherRepository repository, double latitude, double longitude, boolean fromCache) {
        this.repository = repository;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        WeatherRepository r = repository;
        SharedPreferences.Editor editor = r.prefs.edit();
        // Uses the stored zone id, or the device's zone when none is stored.
        ZoneId zone = ZoneId.of(r.prefs.getString("current_timezone", ZoneId.systemDefault().getId()));
        LocalDate today = LocalDate.now(zone);
        SunTimes sun = SunTimes.compute().on(today).timezone(zone).at(latitude, longitude).oneDay().execute();
        editor.putBoolean("isPolarDay", sun.isAlwaysUp()).putBoolean("isPolarNight", sun.isAlwaysDown());
        // A missing rise or set leaves the stored sun value unchanged, whereas a missing moon time
        // is written as NaN.
        if (sun.getRise() != null) editor.putFloat(r.sunRiseKey, hourOf(sun.getRise()));
        if (sun.getSet() != null) editor.putFloat(r.sunSetKey, hourOf(sun.getSet()));
        String[][] moonKeys = {{r.yesterdayMoonRiseKey, r.yesterdayMoonSetKey}, {r.todayMoonRiseKey, r.todayMoonSetKey},
                {r.tomorrowMoonRiseKey, r.tomorrowMoonSetKey}, {r.dayAfterTomorrowMoonRiseKey, r.dayAfterTomorrowMoonSetKey}};
        for (int day = 0; day < moonKeys.length; day++) {
            // day - 1 maps index 0 to yesterday, so index 3 is the day after tomorrow.
            MoonTimes moon = MoonTimes.compute().on(today.plusDays(day - 1)).timezone(zone).at(latitude, longitude).oneDay().execute();
            editor.putFloat(moonKeys[day][0], hourOf(moon.getRise()));
            editor.putFloat(moonKeys[day][1], hourOf(moon.getSet()));
        }
        r.saveMoonData(editor);
        editor.apply();
    }

    /** Local decimal hour, NaN when there is none (SunRenderer reads NaN as "no rise or set that day"). */
    private static float hourOf(ZonedDateTime time) {
        // For example, 6:30:36 gives 6 + 0.5 + 0.01 = 6.51. Hours are read in the zone the time
        // carries.
        return time == null ? Float.NaN : time.getHour() + time.getMinute() / 60.0f + time.getSecond() / 3600.0f;
    }
}
