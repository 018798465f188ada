/*
 * Stores a found place in one batch (its name, a fixed UTC offset and the location switch set on).
 * It then saves the coordinates and asks the repository for fresh weather, which reports to the
 * resolver's callback.
 */
package unnamed;

import com.talvozo.chillwallpaperproject.R;

import java.time.ZoneOffset;

/** Saves a found city as the place (source 0: weather API search, 1: geocoder) and fetches its weather. */
public final class WeatherUpdateTask implements Runnable {
    public final WeatherLocationResolver resolver;
    public final String name;
    public final double latitude;
    public final double longitude;
    public final int utcOffset;

    public WeatherUpdateTask(WeatherLocationResolver resolver, String name, double latitude, double longitude, int utcOffset, int source) {
        this.resolver = resolver;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.utcOffset = utcOffset;
    }

    @Override
    public void run() {
        WeatherRepository repository = resolver.repository;
        // ZoneOffset.ofHours turns the whole-hour offset into an id such as "+02:00" for 2 or "Z"
        // for 0, and it throws for offsets beyond ±18.
        repository.prefs.edit().putString(resolver.context.getString(R.string.lastLocation), name)
                .putString("current_timezone", ZoneOffset.ofHours(utcOffset).getId())
                .putBoolean(resolver.locationEnabledKey, true).apply();
        repository.saveLocation(latitude, longitude, repository.prefs.edit(), false);
        repository.refreshWeather(latitude, longitude, true, null, resolver.callback);
    }
}
