package unnamed;

/** Refreshes the weather of the saved place; a pending sync makes the refresh skip the cache. */
public final class WeatherSyncTask implements Runnable {
    public final WeatherRepository repository;

    public WeatherSyncTask(WeatherRepository repository) {
        this.repository = repository;
    }

    @Override
    public void run() {
        double latitude = Double.parseDouble(repository.prefs.getString(repository.latitudeKey, "999.0"));
        double longitude = Double.parseDouble(repository.prefs.getString(repository.longitudeKey, "999.0"));
        if (latitude == 999.0 || longitude == 999.0) return;
        repository.saveLocation(latitude, longitude, repository.prefs.edit(), true);
        repository.refreshWeather(latitude, longitude, false, null, null);
    }
}
