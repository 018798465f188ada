/*
 * Runs one of three tasks picked by an integer code, using three untyped slots whose types depend
 * on that code. Code 7 resolves a city name to coordinates. It tries the platform Geocoder first
 * and a weather API city search second, then posts the outcome to the main looper as an update, a
 * not-found failure or a UI task. Code 8 reacts to a changed preference key by setting redraw and
 * update flags on the activity's scene manager and calling its recompute methods. Any other code
 * runs a fragment commit, flushes it and makes the fragment's view opaque.
 */
package unnamed;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.talvozo.chillwallpaperproject.MainActivity;
import com.talvozo.chillwallpaperproject.R;

import java.util.List;


public final class DispatchRunnable implements Runnable {
  /**
   * Selects the branch in run(). The other three fields are cast to the types that branch expects,
   * so a code paired with the wrong payload throws ClassCastException.
   */
  public final int taskType;
  public final Object target;
  public final Object argument;
  public final Object extra;

  public DispatchRunnable(int taskType, Object target, Object argument, Object extra) {
    this.taskType = taskType;
    this.target = target;
    this.argument = argument;
    this.extra = extra;
  }

  @Override
  public final void run() {
    switch (taskType) {
      case 7:
        WeatherLocationResolver resolver = (WeatherLocationResolver) target;
        String city = (String) argument;
        String notFoundMessage = (String) extra;
        String noCountry = "";
        List<Address> addressList;
        // Set to 1 when no Geocoder exists or the lookup throws, and only then is the weather API
        // tried. A Geocoder that returns an empty or null list does not fall back.
        int geocoderFailed;
        List cityResults = null;
        if (Geocoder.isPresent()) {
          Geocoder geocoder = new Geocoder(resolver.context, resolver.locale);
          try {
            // Asks for at most one match, and only the first address is used below.
            addressList = geocoder.getFromLocationName(city, 1);
            geocoderFailed = 0;
          } catch (Exception e) {
            Log.e("md0", "Geocoder lookup failed for city: " + city, e);
            addressList = null;
            geocoderFailed = 1;
          }
        } else {
          addressList = null;
          geocoderFailed = 1;
        }
        if (geocoderFailed != 0) {
          // Without a geocoder result, fall back to the weather API city search.
          boolean networkAvailable = false;
          // A null repository leaves networkAvailable false, so the repository is never
          // dereferenced below.
          WeatherRepository weatherRepository = resolver.repository;
          if (weatherRepository != null) {
            networkAvailable = weatherRepository.isNetworkAvailable();
          }
          if (networkAvailable) {
            ApiKeyResolver keyFactory = ApiKeyResolver.getInstance();
            String decodedInput = StringCodec.decode("");
            // The resolved key is stored on the repository before use. A blank key skips the
            // request and leaves cityResults null.
            String resolvedKey = keyFactory.resolveKey(decodedInput);
            weatherRepository.apiKey = resolvedKey;
            boolean empty = resolvedKey.trim().isEmpty();
            if (!empty) {
              try {
                // execute() runs the call synchronously, so this branch blocks its thread. An
                // unsuccessful response, a null body or any exception all leave cityResults null.
                retrofit2.Response<List<CityResult>> response = weatherRepository.weatherApi.searchCity(weatherRepository.apiKey, city).execute();
                if (response.isSuccessful()) {
                  Object body = response.body();
                  if (body != null) {
                    cityResults = (List) body;
                  }
                }
              } catch (Exception e) {
                Log.e("ou1", "WeatherAPI city search fallback failed", e);
              }
            }
          }
          // Null means the search never produced a list (no network, a blank key or a failed
          // call). An empty list means the search ran and found nothing, which posts the not-found
          // message instead.
          if (cityResults != null) {
            if (!cityResults.isEmpty()) {
              CityResult location = (CityResult) cityResults.get(0);
              double lat = location.latitude();
              double lon = location.longitude();
              // Builds the display name as the name plus ", country" when both are non-empty: name
              // Paris and country FR give "Paris, FR". An empty name falls back to the typed city
              // with no country.
              String countrySuffix = location.country() != null && !location.country().isEmpty()
                  ? ", " + location.country() : noCountry;
              String name = location.name() != null && !location.name().isEmpty()
                  ? location.name() + countrySuffix : city;
              // Estimates the UTC offset as one hour per 15 degrees of longitude, rounded and
              // clamped to -12..14. Longitude 139.7 gives 9.31, so 9; longitude -179 gives -11.93,
              // so -12.
              int utcOffset = Math.min(14, Math.max(-12, (int) Math.round(lon / 15.0)));
              // The final argument is 0 on this API path and 1 on the Geocoder path.
              new Handler(Looper.getMainLooper()).post(new WeatherUpdateTask(resolver, name, lat, lon, utcOffset, 0));
              return;
            } else {
              new Handler(Looper.getMainLooper()).post(new WeatherFailureTask(resolver, notFoundMessage, 0));
              return;
            }
          } else {
            // Turns the location-enabled preference off before posting UiTask code 10.
            resolver.prefs.edit().putBoolean(resolver.locationEnabledKey, false).apply();
            new Handler(Looper.getMainLooper()).post(new UiTask(resolver, 10));
            return;
          }
        } else {
          if (addressList != null) {
            if (!addressList.isEmpty()) {
              Address address = addressList.get(0);
              double latitude = address.getLatitude();
              double longitude = address.getLongitude();
              String countrySuffix = address.getCountryName() != null ? ", " + address.getCountryName() : noCountry;
              String name = address.getFeatureName() != null ? address.getFeatureName() + countrySuffix
                  : address.getAddressLine(0);
              int utcOffset = Math.min(14, Math.max(-12, (int) Math.round(longitude / 15.0)));
              new Handler(Looper.getMainLooper()).post(new WeatherUpdateTask(resolver, name, latitude, longitude, utcOffset, 1));
              return;
            } else {
              new Handler(Looper.getMainLooper()).post(new WeatherFailureTask(resolver, notFoundMessage, 1));
              return;
            }
          } else {
            // A null list from a Geocoder that did not throw is treated like no match.
            new Handler(Looper.getMainLooper()).post(new WeatherFailureTask(resolver, notFoundMessage, 1));
            return;
          }
        }
      // The argument is the changed preference key and extra is the preferences holding it. Most
      // tests use contains() rather than equals(), so any key holding a tracked key as a substring
      // triggers that branch, and several branches can fire for one key.
      case 8:
        MainActivity activity1 = (MainActivity) target;
        String keyFragment = (String) argument;
        SharedPreferences prefs = (SharedPreferences) extra;
        // The scene manager hears about every key first, including keys that return early below.
        activity1.sceneManager.onPreferenceChanged(keyFragment);
        String tempUnitKey = activity1.tempUnitKey;
        boolean isTempUnit = keyFragment.contains(tempUnitKey);
        if (isTempUnit) {
          int tempUnit = prefs.getInt(activity1.tempUnitKey, 0);
          // A stored temperature unit of 100 ends handling here. So does a map preference of 100
          // below, whose default is 1 rather than 0.
          if (tempUnit == 100) {
            return;
          }
        }
        String mapPrefKey = activity1.mapPrefKey;
        boolean isMapPref = keyFragment.contains(mapPrefKey);
        if (isMapPref) {
          int mapPref = prefs.getInt(activity1.mapPrefKey, 1);
          if (mapPref == 100) {
            return;
          }
        }
        if (keyFragment.equals(activity1.getString(R.string.random_scene_mode_key))) {
          // Turning random scene mode on records the current time as the last random change.
          // Turning it off only requests a redraw.
          if (prefs.getBoolean(keyFragment, false)) {
            prefs.edit().putLong(activity1.getString(R.string.lastRandomSceneChangeKey),
                System.currentTimeMillis()).apply();
          }
          activity1.sceneManager.needsRedraw = true;
        } else if (keyFragment.equals(activity1.appContext.getString(R.string.adaptative_text_color_key))) {
          boolean isAdaptive = prefs.getBoolean(keyFragment, true);
          // Writes back the value just read, so an absent key gets stored as its default true.
          prefs.edit().putBoolean(keyFragment, isAdaptive).apply();
        } else if (keyFragment.equals(activity1.appContext.getString(R.string.sunsetTimeFloatKey))) {
          activity1.sceneManager.needsColorUpdate = true;
        }
        // Keys tied to window, location, coordinates, hemisphere or the yearly instant recompute
        // the season and colours.
        if (keyFragment.equals(activity1.windowKey) || keyFragment.contains(activity1.latLonKey)
            || keyFragment.contains(activity1.coordinatesKey) || keyFragment.contains(activity1.locationKey)
            || keyFragment.contains("year_instant") || keyFragment.equals(activity1.getString(R.string.hemisphere))
            || keyFragment.equals(activity1.getString(R.string.latitudeKey))
            || keyFragment.equals(activity1.getString(R.string.longitudeKey))) {
          activity1.sceneManager.updateSeason();
          activity1.sceneManager.needsColorUpdate = true;
        }
        if (keyFragment.contains(activity1.getString(R.string.hdr_key))) {
          activity1.sceneManager.needsColorUpdate = true;
        }
        if (keyFragment.equals(activity1.refreshKey)) {
          activity1.sceneManager.needsRedraw = true;
          activity1.sceneManager.needsColorUpdate = true;
        }
        // Keys containing the map key or "year_instant" skip this cascade and take the else
        // branch, which ends with another season update.
        if (!keyFragment.contains(activity1.mapPrefKey) && !keyFragment.contains("year_instant")) {
          if (keyFragment.contains(activity1.seedKey)) {
            activity1.sceneManager.updateSeed();
            activity1.sceneManager.updateWeather(false);
            activity1.sceneManager.needsRedraw = true;
            activity1.sceneManager.needsCloudUpdate = true;
            // The monolith renderer may be null. When present, it gets a time-based seed, persists
            // it under "monolith_seed" and rebuilds its buffers from it.
            MonolithManager monolith = activity1.renderView.monolithRenderer;
            if (monolith != null) {
              monolith.seed = System.currentTimeMillis();
              monolith.prefs.edit().putLong("monolith_seed", monolith.seed).apply();
              monolith.buildBuffers();
            }
          } else if (!keyFragment.contains(activity1.windowingKey) && !keyFragment.contains(activity1.tempUnitKey)) {
            if (keyFragment.contains(activity1.sceneTypeKey)) {
              activity1.sceneManager.sceneChanged = true;
              activity1.sceneManager.needsColorUpdate = true;
              activity1.sceneManager.needsCloudUpdate = true;
              activity1.sceneManager.needsWindUpdate = true;
            } else if (keyFragment.contains(activity1.visibilityKey)) {
              activity1.sceneManager.applyManualWeather();
              activity1.sceneManager.needsColorUpdate = true;
            } else if (!keyFragment.contains(activity1.humKey) && !keyFragment.contains(activity1.pressureKey)
                && !keyFragment.contains(activity1.uvKey)
                && !keyFragment.contains("waterParam")
                && !keyFragment.contains(activity1.appContext.getString(R.string.visibility_normalized_key))) {
              if (keyFragment.contains(activity1.sceneSettingsKey)) {
                activity1.sceneManager.needsRedraw = true;
                activity1.sceneManager.needsCloudUpdate = true;
                activity1.sceneManager.needsColorUpdate = true;
                SceneManager sceneManager = activity1.sceneManager;
                // A scene settings change reruns the whole recompute chain in this fixed order,
                // ending with the season.
                sceneManager.updateEffects();
                sceneManager.loadSunTimes();
                sceneManager.updatePhaseTimes();
                sceneManager.updatePhases();
                sceneManager.updateSeason();
              }
            } else {
              activity1.sceneManager.updatePrecipitationAndWind();
            }
          } else {
            activity1.sceneManager.needsRedraw = true;
            activity1.sceneManager.needsColorUpdate = true;
            activity1.sceneManager.needsCloudUpdate = true;
            activity1.sceneManager.needsWindUpdate = true;
          }
        } else {
          // Full rendering only runs under the expected package name.
          String expectedPackage = StringCodec.decode("");
          if (expectedPackage.equals(activity1.getApplicationContext().getPackageName())) {
            activity1.sineTable = new int[16];
            int i2 = 0;
            while (true) {
              int[] table = activity1.sineTable;
              if (i2 >= table.length) {
                break;
              }
              table[i2] = (int) (Math.sin(i2) * 255.0);
              i2++;
            }
          } else {
            activity1.sceneManager.renderer.setRenderScale(1.0F);
            activity1.sceneManager.renderer.releaseResources();
            System.gc();
          }
          activity1.sceneManager.updateSeason();
        }
      break;
      default:
        // The argument holds the fragment transaction to run, and extra holds the fragment it
        // shows.
        Runnable commit = (Runnable) argument;
        MainActivity activity = (MainActivity) target;
        Fragment screen = (Fragment) extra;
        commit.run();
        // Flushes the transaction now so the fragment's view exists, because requireView() throws
        // IllegalStateException when the fragment has none.
        activity.getSupportFragmentManager().executePendingTransactions();
        screen.requireView().setAlpha(1.0f);
      break;
    }
  }
}
