/*
 * Decides, on each refresh, whether current weather can be rebuilt from values already held in
 * SharedPreferences or must be fetched again, and if so which of two HTTP providers to call based
 * on purchase status. refreshWeather reads timestamps, coordinates and hourly tables that
 * applyWeatherResponse and saveFetchTimestamps write, so the schedule stored by one drives the
 * next decision of the other. Network results return asynchronously through callback classes that
 * receive this repository. Helpers turn condition text into localized labels, format elapsed time,
 * derive moon illumination and phase from sun and moon position vectors, and keep a capped JSON
 * log of API calls.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.format.DateFormat;
import android.util.Log;

import com.talvozo.chillwallpaperproject.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.shredzone.commons.suncalc.util.JulianDate;
import org.shredzone.commons.suncalc.util.Moon;
import org.shredzone.commons.suncalc.util.Sun;
import org.shredzone.commons.suncalc.util.Vector;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class WeatherRepository {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference before construction has finished.
     */
    public static volatile WeatherRepository instance;
    public final WeatherApi weatherApi;
    /**
     * Shared CloudData instance; applyWeatherResponse writes cloud and weather fields into it and
     * saves them through the same editor batch.
     */
    public final CloudData state;
    public final SharedPreferences prefs;
    public final Context context;

    /**
     * Preference key names, each resolved once from string resources in the constructor so that
     * every read and write in this class uses the same key text.
     */
    public final String weatherUpdateKey, yesterdayMoonSetKey,
            yesterdayMoonRiseKey, tomorrowMoonRiseKey, tomorrowMoonSetKey, cloudPercentageKey,
            locationUpdateSuccessKey, windKphKey, windDirKey, windDegreeKey, temperatureKey,
            precipMmKey,
            hemisphereKey, lastUpdateKey, todayMoonRiseKey, todayMoonSetKey, dayAfterTomorrowMoonRiseKey,
            weatherCodeKey, weatherCodeTextKey, dayAfterTomorrowMoonSetKey, latitudeKey,
            longitudeKey, moonPhaseKey, moonIlluminationKey, fixedLocationKey, lastUpdateControlKey,
            weatherSavedKey;
    /**
     * Both are overwritten on every network fetch in refreshWeather, one per provider route.
     */
    public String apiKey, appleJwt;
    /**
     * A single worker thread runs SaveLocationTask jobs one at a time, in the order saveLocation
     * submits them.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Constructor
    public WeatherRepository(Context ctx) {
        // The application context is held rather than the caller's context, so this long-lived
        // object does not keep an Activity or Service alive.
        this.context = ctx.getApplicationContext();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The Retrofit instance is kept in ClientHolder so a later construction reuses it instead
        // of building a new client.
        Retrofit weatherRetrofit = ClientHolder.weatherRetrofit;
        if (weatherRetrofit == null) {
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // The system property points the client at a stand-in server; the default is the real service
            retrofitBuilder.baseUrl(System.getProperty("weather.api.url", "https://api.weatherapi.com/v1/"));
            Gson converterConfig = new Gson();
            // Gson parses the JSON responses into the types WeatherApi declares.
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(converterConfig));
            weatherRetrofit = retrofitBuilder.build();
            ClientHolder.weatherRetrofit = weatherRetrofit;
        }
        this.weatherApi = weatherRetrofit.create(WeatherApi.class);
        // Obtained through its own getInstance, so this repository and other callers of that
        // method work on the same CloudData object.
        this.state = CloudData.getInstance(context);
        sunRiseKey = this.context.getString(R.string.sunriseTimeFloatKey);
        sunSetKey = this.context.getString(R.string.sunsetTimeFloatKey);
        todayMoonRiseKey = this.context.getString(R.string.todayMoonriseTimeFloatKey);
        todayMoonSetKey = this.context.getString(R.string.todayMoonsetTimeFloatKey);
        tomorrowMoonRiseKey = this.context.getString(R.string.tomorrowMoonriseTimeFloatKey);
        tomorrowMoonSetKey = this.context.getString(R.string.tomorrowMoonsetTimeFloatKey);
        yesterdayMoonRiseKey = this.context.getString(R.string.yesterdayMoonriseTimeFloatKey);
        yesterdayMoonSetKey = this.context.getString(R.string.yesterdayMoonsetTimeFloatKey);
        dayAfterTomorrowMoonRiseKey = this.context.getString(R.string.dayAfterTomorrowMoonriseKey);
        dayAfterTomorrowMoonSetKey = this.context.getString(R.string.dayAfterTomorrowMoonsetKey);
        moonPhaseKey = this.context.getString(R.string.moonPhaseKey);
        moonIlluminationKey = this.context.getString(R.string.moonIlluminationKey);
        weatherCodeKey = this.context.getString(R.string.weatherCode);
        weatherCodeTextKey = this.context.getString(R.string.weatherCodeKeyText);
        temperatureKey = this.context.getString(R.string.temperatureKeyText);
        cloudPercentageKey = this.context.getString(R.string.cloudPercentage);
        windKphKey = this.context.getString(R.string.wind_kph);
        windDegreeKey = this.context.getString(R.string.wind_degree);
        windDirKey = this.context.getString(R.string.wind_dir);
        precipMmKey = this.context.getString(R.string.precip_mm);
        latitudeKey = this.context.getString(R.string.latitudeKey);
        longitudeKey = this.context.getString(R.string.longitudeKey);
        lastUpdateKey = this.context.getString(R.string.lastUpdateKey);
        lastUpdateControlKey = this.context.getString(R.string.lastUpdateControlKey);
        weatherUpdateKey = this.context.getString(R.string.weatherUpdateKey);
        hemisphereKey = this.context.getString(R.string.hemisphere);
        locationUpdateSuccessKey = this.context.getString(R.string.locationUpdateSuccess);
        fixedLocationKey = ctx.getResources().getString(R.string.fixedLocation);
        this.context.getString(R.string.weathercodekeyint);
        weatherSavedKey = this.context.getString(R.string.weatherSaved);
    }

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored
     * because the instance already exists. The second null check inside the lock stops two threads
     * that both saw null from each constructing one.
     */
    public static WeatherRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (WeatherRepository.class) {
                if (instance == null) instance = new WeatherRepository(context);
            }
        }
        return instance;
    }

    /**
     * Case-insensitive substring test. "Light Rain Shower" and "Patchy light drizzle" give true,
     * "Thundery outbreaks nearby" gives true through "thunder", and null gives false. Locale.ROOT
     * keeps lowercasing independent of the device language.
     */
    public static boolean isRainCondition(String weatherCondition) {
        if (weatherCondition == null) return false;
        String lowerCondition = weatherCondition.toLowerCase(Locale.ROOT);
        return lowerCondition.contains("rain") ||
                lowerCondition.contains("drizzle") ||
                lowerCondition.contains("shower") ||
                lowerCondition.contains("sleet") ||
                lowerCondition.contains("thunder");
    }

    // Groups condition codes into effect categories
    public static int mapWeatherCode(int conditionCode) {
        // Groups specific codes into small category numbers, for example 1189 gives 1 and 1225
        // gives 2; any code not listed, such as 1000, gives 0.
        return switch (conditionCode) {
            case 1030, 1135 -> 4;
            case 1087, 1276 -> 3;
            case 1189, 1204 -> 1;
            case 1225 -> 2;
            default -> 0;
        };
    }

    /**
     * Schedule the next automatic weather update.
     *
     */
    public final void scheduleNextUpdate() {
        // Define the interval (15 minutes)
        long updateIntervalMillis = 900000L;

        // Calculate the time for the next update
        long nextUpdateTime = System.currentTimeMillis() + updateIntervalMillis;
        // refreshWeather compares the current time against this stored epoch and goes to the
        // network once it has passed; apply writes it asynchronously.
        prefs.edit().putLong("nextScheduledApiUpdateEpoch", nextUpdateTime).apply();
    }

    public final String sunRiseKey;
    public final String sunSetKey;

    /**
     * Produces one of three outcomes: on no network it reports an error or the cached age, within
     * the cache window it reports the cached age, otherwise it starts an asynchronous provider
     * request. The value 999.0 for either coordinate means no position fix is available. The
     * callback may be null, in which case the decision and the preference updates still happen.
     */
    public final void refreshWeather(double latitude, double longitude, boolean isForceRefresh, Location rawLocation, WeatherCallback callback) {
        // Connectivity is checked first, so neither the cache logic nor a request runs while
        // offline.
        boolean isOffline = !isNetworkAvailable();

        if (isOffline) {
            String liveWeatherKey = context.getString(R.string.l_w_k);
            boolean isLiveWeatherEnabled = prefs.getBoolean(liveWeatherKey, false);

            // With live weather enabled the owed sync is recorded; once online, the next refresh
            // past the one-minute debounce skips the cache because of this flag.
            if (isLiveWeatherEnabled) {
                // Remember that a sync is owed once the connection is back
                prefs.edit().putBoolean("pendingWeatherSync", true).apply();
            }

            if (callback != null) {
                // A forced refresh cannot be satisfied offline and gets an error; an ordinary
                // refresh reports the cached data and its age instead.
                if (isForceRefresh) {
                    callback.onError("No internet connection.");
                } else {
                    long lastEpoch = prefs.getLong("lastEpoch", 0L);
                    // If lastEpoch was never written it defaults to 0, so the age equals the whole
                    // epoch in minutes; a clock set backwards would make it negative, hence the
                    // clamp to 0.
                    long elapsedMinutes = (System.currentTimeMillis() - lastEpoch) / 60000L;
                    if (elapsedMinutes < 0) elapsedMinutes = 0;
                    String elapsedString = formatElapsed(elapsedMinutes);
                    callback.onCached(elapsedMinutes, prefs.getString("lastUpdate", ""), elapsedString, false);
                }
            }
            return;
        }

        Context context = this.context;

        long currentTime = System.currentTimeMillis();

        // Three timestamps drive the decision: the last API update, the last time this method
        // chose the network, and the stored next scheduled update.
        long lastEpoch = prefs.getLong("lastEpoch", 0);
        long lastLocalFetchEpoch = prefs.getLong("lastLocalFetchEpoch", 0);
        long nextScheduled = prefs.getLong("nextScheduledApiUpdateEpoch", 0);

        // Integer division truncates, so 119999 ms gives 1 minute.
        long minutesSinceLastApiUpdate = (currentTime - lastEpoch) / 60000L;
        long minutesSinceLastLocalFetch = (currentTime - lastLocalFetchEpoch) / 60000L;
        // The unclamped value indexes the minute-level precipitation cache
        long rawMinutesSinceApiUpdate = minutesSinceLastApiUpdate;

        // Clamped copies feed the age text; the raw copy kept above can still be negative.
        if (minutesSinceLastApiUpdate < 0) minutesSinceLastApiUpdate = 0;
        if (minutesSinceLastLocalFetch < 0) minutesSinceLastLocalFetch = 0;
        boolean shouldUseCache;
        // One-minute debounce: two calls 30 seconds apart both end on the cache, even when the
        // second is forced. Before lastLocalFetchEpoch is first written it is 0, so the first call
        // always passes.
        if (minutesSinceLastLocalFetch < 1) {
            shouldUseCache = true;
        } else {
            boolean pendingSync = prefs.getBoolean("pendingWeatherSync", false);

            if (isForceRefresh || pendingSync) {
                // Forced or pending sync: skip the cache and go to the API
                prefs.edit().putLong("lastLocalFetchEpoch", currentTime).apply();
                shouldUseCache = false;
            } else {
                // 1. Check Premium status
                PurchaseStatus purchaseInstance = PurchaseStatus.getInstance(context);
                // Premium status changes the default distance threshold, enables the anchor logic
                // below and selects the provider further down.
                boolean isUltimateSubscription = purchaseInstance.isPurchased();
                boolean isPremium = PurchaseFlags.isPremium(isUltimateSubscription);

                // 2. GPS VS CACHED COORDINATES DISTANCE SHIELD
                boolean locationChanged = false;
                // Coordinates equal to the 999.0 marker mean no fix, so the movement check is
                // skipped and only the schedule can trigger a fetch.
                if (latitude != 999.0 && longitude != 999.0) {
                    double cachedLatitude = Double.parseDouble(prefs.getString(latitudeKey, String.valueOf(WEATHER_DEFAULT_COORDINATE)));
                    double cachedLongitude = Double.parseDouble(prefs.getString(longitudeKey, String.valueOf(WEATHER_DEFAULT_COORDINATE)));

                    // Use the persisted dynamic distance threshold
                    int threshold = prefs.getInt("dynamicDistanceThreshold", isPremium ? 10000 : 4000);

                    if (cachedLatitude != 999.0 && cachedLongitude != 999.0) {
                        float[] results = new float[1];
                        // distanceBetween writes the distance in metres into results[0].
                        Location.distanceBetween(latitude, longitude, cachedLatitude, cachedLongitude, results);
                        float distanceMoved = results[0];

                        // Without premium or without a raw location, any move beyond the threshold
                        // counts as a location change. With both, the fix must also pass the
                        // accuracy and settling checks below.
                        if (distanceMoved > threshold) {
                            if (isPremium && rawLocation != null) {
                                // The move must exceed the threshold even after subtracting the
                                // accuracy radius. With a 4000 m threshold, a 5000 m move at 800 m
                                // accuracy leaves 4200 and counts, while the same move at 1200 m
                                // accuracy leaves 3800 and does not.
                                boolean hasAccuracy = rawLocation.hasAccuracy() && rawLocation.getAccuracy() <= 1500f;
                                boolean isSignificant = (distanceMoved - rawLocation.getAccuracy()) > threshold;

                                if (hasAccuracy && isSignificant) {
                                    // Speed is trusted only when the fix is within 100 m; above
                                    // 4.5 m/s the device counts as moving. Without a trusted speed
                                    // it counts as stationary.
                                    boolean hasGpsSpeed = rawLocation.hasSpeed() && rawLocation.getAccuracy() <= 100f;
                                    boolean isMoving = hasGpsSpeed && rawLocation.getSpeed() > 4.5f;

                                    // Detect if the phone is currently sitting still!
                                    boolean isStationary = !hasGpsSpeed || (rawLocation.getSpeed() <= 2.0f); // 2.0 m/s or slower counts as still

                                    // The anchor is the place where the device last settled,
                                    // stored as strings; a value that fails to parse leaves the
                                    // 999.0 marker, which is then treated as having no anchor.
                                    String anchorLatStr = prefs.getString("apple_commute_anchor_lat", String.valueOf(WEATHER_DEFAULT_COORDINATE));
                                    String anchorLonStr = prefs.getString("apple_commute_anchor_lon", String.valueOf(WEATHER_DEFAULT_COORDINATE));
                                    long anchorEpoch = prefs.getLong("apple_commute_anchor_epoch", 0L);

                                    double anchorLat = WEATHER_DEFAULT_COORDINATE, anchorLon = WEATHER_DEFAULT_COORDINATE;
                                    try {
                                        anchorLat = Double.parseDouble(anchorLatStr);
                                        anchorLon = Double.parseDouble(anchorLonStr);
                                    } catch (NumberFormatException ignored) {
                                    }

                                    // No usable anchor yet if either coordinate is still the
                                    // marker or the anchor time was never set.
                                    boolean isFirstTimeAnchor = (anchorLat == WEATHER_DEFAULT_COORDINATE || anchorLon == WEATHER_DEFAULT_COORDINATE || anchorEpoch <= 0L);
                                    float distanceFromAnchor;
                                    if (isFirstTimeAnchor) {
                                        distanceFromAnchor = Float.MAX_VALUE;
                                    } else {
                                        float[] anchorResults = new float[1];
                                        Location.distanceBetween(latitude, longitude, anchorLat, anchorLon, anchorResults);
                                        distanceFromAnchor = anchorResults[0];
                                    }

                                    // The anchor moves when there is none yet, when the device is
                                    // moving, or when it is more than 500 m from the anchor. Such
                                    // a call never reports a change, so a relocation is acted on
                                    // only after the device stays near its new anchor.
                                    boolean shouldResetAnchor = isFirstTimeAnchor || isMoving || distanceFromAnchor > 500.0f;

                                    if (shouldResetAnchor) {
                                        prefs.edit().putString("apple_commute_anchor_lat", String.valueOf(latitude))
                                                .putString("apple_commute_anchor_lon", String.valueOf(longitude))
                                                .putLong("apple_commute_anchor_epoch", currentTime)
                                                .apply();
                                        locationChanged = false;
                                    } else {
                                        // Only allow a coordinate update if the user has been stationary for 3 minutes!
                                        boolean stableLocation = (currentTime - anchorEpoch) >= 180000L && isStationary;
                                        long minutesSinceApiSuccess = (currentTime - prefs.getLong("lastApiSuccessEpoch", 0L)) / 60000L;
                                        boolean timeElapsed = minutesSinceApiSuccess >= 25;

                                        locationChanged = stableLocation && timeElapsed;
                                    }
                                } else {
                                    locationChanged = false;
                                }
                            } else {
                                locationChanged = true;
                            }
                        }
                    }
                }

                // 3. TIME-BASED DECISION (The Base Consumption)
                boolean needsUpdateByTime = (currentTime > nextScheduled);

                // Verdict: Fetch only if Location moved significantly OR Time expired.
                shouldUseCache = !locationChanged && !needsUpdateByTime;

                long elapsedMinutes = minutesSinceLastApiUpdate;
                // Ages above 10000 minutes, which include a lastEpoch never written, show a
                // summary string instead of an elapsed time.
                String infoLastUpdate = elapsedMinutes > 10000L ? context.getString(R.string.lastUpdateSummary) : formatElapsed(elapsedMinutes);

                SharedPreferences.Editor infoEditor = prefs.edit();
                // Follows the device's 12- or 24-hour setting for the check time shown to the
                // user.
                java.text.DateFormat systemTimeFormat = DateFormat.getTimeFormat(context);

                String currentTimeString = systemTimeFormat.format(new java.util.Date(currentTime));
                infoEditor.putString("lastInternalCheck", currentTimeString);

                // The cache path rebuilds current readings from the per-hour tables
                // applyWeatherResponse stores, blending the current hour toward the next one.
                if (shouldUseCache) {
                    long nextUpdateMillis = prefs.getLong("nextScheduledApiUpdateEpoch", 0);
                    String storedCode = prefs.getString(weatherSavedKey, "Clear");
                    String finalWeatherDescription = describeCondition(storedCode);

                    infoEditor.putString(weatherCodeKey, storedCode);
                    infoEditor.putString(weatherCodeTextKey, finalWeatherDescription);

                    java.util.Calendar calendar = java.util.Calendar.getInstance();
                    int currentHour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
                    // Fraction of the hour already past: at 14:45 it is 45 / 60 = 0.75.
                    float weatherProgressFraction = calendar.get(java.util.Calendar.MINUTE) / 60.0f;
                    // Next hour is capped at 23; missing values fall back to the current hour
                    int nextHour = Math.min(23, currentHour + 1);

                    float currentTemp = prefs.getFloat("hourly_temp_" + currentHour, 20.0f);
                    float nextHTemp = prefs.getFloat("hourly_temp_" + nextHour, currentTemp);
                    // Linear blend: current 18.0, next 22.0 and fraction 0.75 give 18 + 4 × 0.75 =
                    // 21.0. With no table at all the default 20.0 is used.
                    float interpolatedTemp = currentTemp + ((nextHTemp - currentTemp) * weatherProgressFraction);
                    float currentWind = prefs.getFloat("hourly_wind_" + currentHour, 5.0f);
                    float nextHWind = prefs.getFloat("hourly_wind_" + nextHour, currentWind);
                    float interpolatedWind = currentWind + ((nextHWind - currentWind) * weatherProgressFraction);

                    boolean hasExactCloud = prefs.getBoolean("hasExactCloudData", false);
                    int cachedMinuteSize = prefs.getInt("apple_radar_size", 0);
                    // The unclamped minutes since the last API update select a minute slot. For
                    // example, 12 minutes after an update reads minutely_precip_offset_12 when
                    // apple_radar_size is above 12; a negative or too large index falls back to
                    // the hourly values.
                    int minuteIndex = (int) rawMinutesSinceApiUpdate;
                    float interpolatedPrecip;

                    // Use the stored minute-level precipitation when it covers the current minute
                    if (isPremium && hasExactCloud && minuteIndex >= 0 && minuteIndex < cachedMinuteSize) {
                        interpolatedPrecip = prefs.getFloat("minutely_precip_offset_" + minuteIndex, 0.0f);
                    } else {
                        float currentPrecip = prefs.getFloat("hourly_precip_" + currentHour, 0.0f);
                        float nextPrecip = prefs.getFloat("hourly_precip_" + nextHour, currentPrecip);

                        // Do not blend in rain that has not started yet
                        if (currentPrecip == 0 && nextPrecip > 0.0f) {
                            interpolatedPrecip = 0.0f;
                        } else {
                            interpolatedPrecip = MathUtils.lerp(nextPrecip, currentPrecip, weatherProgressFraction, currentPrecip);
                        }
                    }

                    int currentHCl = prefs.getInt("hourly_clouds_" + currentHour, 0);
                    int nextHCl = prefs.getInt("hourly_clouds_" + nextHour, currentHCl);
                    // Cloud cover is blended like temperature and truncated to an int when stored,
                    // so 62.7 is written as "62".
                    float interpolatedHCl = currentHCl + ((nextHCl - currentHCl) * weatherProgressFraction);

                    // For premium with exact cloud data, any precipitation forces a rain label,
                    // the integer code 1189 and at least 80 percent cloud; without precipitation
                    // the label comes from the stored condition for the current hour.
                    if (isPremium && hasExactCloud) {
                        if (interpolatedPrecip > 0.0f) {
                            if (!isRainCondition(storedCode)) {
                                finalWeatherDescription = context.getString(R.string.rain);
                                infoEditor.putInt(context.getString(R.string.weather_code_int_key), 1189);
                                storedCode = "Rain";
                            }
                            // Raises cloud cover to at least 80 while precipitating, so 35 becomes
                            // 80 and 90 stays 90.
                            interpolatedHCl = Math.max(interpolatedHCl, 80.0f);
                        } else {
                            // A missing or empty per-hour condition falls back to the last saved
                            // condition, with "Clear" as the final default.
                            String storedCondition = prefs.getString("hourly_apple_condition_" + currentHour, null);
                            if (storedCondition == null || storedCondition.isEmpty()) {
                                storedCondition = prefs.getString(weatherSavedKey, "Clear");
                            }
                            storedCode = storedCondition;
                            finalWeatherDescription = mapAppleCondition(storedCondition);
                            infoEditor.putInt(context.getString(R.string.weather_code_int_key), WeatherCodes.fromAppleCondition(storedCondition));
                        }
                    } else if (interpolatedPrecip > 0.0f) {
                        if (!isRainCondition(storedCode)) {
                            finalWeatherDescription = context.getString(R.string.rain);
                            storedCode = "Rain";
                        }
                        interpolatedHCl = Math.max(interpolatedHCl, 80.0f);
                    } else {
                        storedCode = prefs.getString("weatherSaved", "Clear");
                        finalWeatherDescription = describeCondition(storedCode);
                    }
                    // The stored next-update epoch is shown as a time of day next to the expected
                    // condition; if it was never stored it is 0.
                    String nextUpdateTime = DateFormat.getTimeFormat(context).format(new java.util.Date(nextUpdateMillis));
                    infoEditor.putString("lastProviderUpdate", context.getString(R.string.weather_expected_until, finalWeatherDescription, nextUpdateTime));
                    infoEditor.putString(weatherCodeKey, storedCode);
                    infoEditor.putString(weatherCodeTextKey, finalWeatherDescription);
                    // Locale.ROOT keeps a dot as decimal separator so the stored text parses back
                    // the same way: 21.0 becomes "21.00".
                    infoEditor.putString(temperatureKey, String.format(Locale.ROOT, "%.2f", interpolatedTemp));
                    infoEditor.putString(windKphKey, String.format(Locale.ROOT, "%.2f", interpolatedWind));
                    infoEditor.putString(precipMmKey, String.format(Locale.ROOT, "%.2f", interpolatedPrecip));
                    infoEditor.putString(cloudPercentageKey, String.valueOf((int) interpolatedHCl));
                } else {
                    // Network path: shows the age of the last update and stamps the fetch time,
                    // which starts the one-minute debounce.
                    infoEditor.putString("lastProviderUpdate", context.getString(R.string.lastProviderUpdateTitle) + " " + infoLastUpdate);
                    String storedCode = prefs.getString("weatherSaved", "");
                    infoEditor.putString(weatherCodeKey, storedCode);
                    infoEditor.putLong("lastLocalFetchEpoch", currentTime);
                }
                // All edits of this decision are written together in one asynchronous apply.
                infoEditor.apply();
            }
        }

        if (shouldUseCache) {
            if (callback != null) {
                // Age is measured from the last API update, not from the last local fetch.
                long cachedEpoch = prefs.getLong("lastEpoch", 0L);
                long elapsedMinutes = (System.currentTimeMillis() - cachedEpoch) / 60000L;
                if (elapsedMinutes < 0) elapsedMinutes = 0;
                String elapsedString = formatElapsed(elapsedMinutes);
                callback.onCached(elapsedMinutes, prefs.getString("lastUpdate", ""), elapsedString, false);
            }
            return;
        }

        // Otherwise fetch fresh data from the API
        String query = latitude + "," + longitude;

        // Premium users are served by Apple WeatherKit
        PurchaseStatus purchaseInstance = PurchaseStatus.getInstance(context);
        boolean isUltimateSubscription = purchaseInstance.isPurchased();
        boolean isPremium = PurchaseFlags.isPremium(isUltimateSubscription);

        if (isPremium) {
            Log.d("WeatherRepo", "Routing to Apple WeatherKit (Ultimate)");
            ApiKeyResolver resolver = ApiKeyResolver.getInstance();
            String[] productIds = BillingProductIds.ids;
            String rawJwt = CryptoUtils.decryptString("");

            // The resolved key is trimmed before it is stored and checked.
            this.appleJwt = resolver.resolveKey(rawJwt).trim();

            // Without a token the request is not sent and the caller gets an error.
            if (appleJwt == null || appleJwt.isEmpty()) {
                Log.e("WeatherRepo", "Apple JWT missing. Aborting fetch.");
                if (callback != null) callback.onError("Missing Apple Token");
                return;
            }

            // A second Retrofit instance, also kept in ClientHolder, is built once with a
            // body-level logging interceptor.
            Retrofit appleRetrofit = ClientHolder.appleRetrofit;
            if (appleRetrofit == null) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Keep the bearer token out of the logs
                interceptor.redactHeader("Authorization");
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.addInterceptor(interceptor);
                OkHttpClient client = clientBuilder.build();
                Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                // The base URL can be replaced through a system property; without it the default
                // endpoint is used.
                retrofitBuilder.baseUrl(System.getProperty("weatherkit.api.url", "https://weatherkit.apple.com/api/v1/"));
                retrofitBuilder.client(client);
                Gson converterConfig = new Gson();
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create(converterConfig));
                appleRetrofit = retrofitBuilder.build();
                ClientHolder.appleRetrofit = appleRetrofit;
            }
            AppleWeatherApi appleApi = appleRetrofit.create(AppleWeatherApi.class);

            // Device time zone ID, for example "Europe/Berlin", sent with the request.
            String currentTimeZone = TimeZone.getDefault().getID();
            // Locale.US with four decimals keeps a dot separator regardless of the device
            // language: 52.520008 becomes "52.5200".
            String formattedLat = String.format(Locale.US, "%.4f", latitude);
            String formattedLon = String.format(Locale.US, "%.4f", longitude);

            // Current conditions, the next-hour forecast and the hourly forecast come back in a
            // single response.
            String combinedDatasets = "currentWeather,forecastNextHour,forecastHourly";

            // Asynchronous; AppleWeatherKitCallback receives this repository, the requested
            // coordinates and the caller's callback to handle the reply.
            appleApi.fetchWeather("Bearer " + appleJwt, "en", formattedLat, formattedLon, combinedDatasets, currentTimeZone).enqueue(new AppleWeatherKitCallback(this, latitude, longitude, callback));

        } else {
            Log.d("WeatherRepo", "Routing to Standard WeatherAPI");
            ApiKeyResolver resolver = ApiKeyResolver.getInstance();
            String[] productIds = BillingProductIds.ids;
            String rawWeatherKey = CryptoUtils.decryptString("");
            this.apiKey = resolver.resolveKey(rawWeatherKey);

            // Asynchronous; ForecastCallback receives this repository and the caller's callback to
            // handle the reply.
            this.weatherApi.fetchForecast(this.apiKey, query, 3, "no", "no").enqueue(new ForecastCallback(this, callback));
        }
    }

    /**
     * Order matters: exact words first, then multi-word phrases, then keywords, so "Patchy rain
     * nearby" gets its own label before the generic "rain" check and "Thundery outbreaks nearby"
     * before "thunder". "Freezing drizzle" maps to rain, "Ice pellets" to snow, and unmatched text
     * such as "Dust" is returned unchanged. Null maps to the clear label.
     */
    public final String describeCondition(String code) {
        Context ctx = this.context;
        if (code == null) return ctx.getString(R.string.clear);
        String c = code.toLowerCase(Locale.ROOT).trim();

        // 1. Exact matches first (prevent them from falling into the generic fallback)
        if (c.equals("sunny")) return ctx.getString(R.string.sunny);
        if (c.equals("clear")) return ctx.getString(R.string.clear);

        // 2. Specific Multi-Word Phrases (Must go before generic checks)
        if (c.contains("partly cloudy")) return ctx.getString(R.string.partly_cloudy);
        if (c.contains("thundery outbreaks nearby"))
            return ctx.getString(R.string.thundery_outbreaks_nearby);
        if (c.contains("patchy rain nearby")) return ctx.getString(R.string.patchy_rain_nearby);

        // 3. Keyword matches
        if (c.contains("thunder") || c.contains("storm"))
            return ctx.getString(R.string.thunderstorm);

        // Catch any remaining liquid or frozen precipitation
        if (c.contains("rain") || c.contains("drizzle") || c.contains("shower") || c.contains("sleet"))
            return ctx.getString(R.string.rain);
        if (c.contains("snow") || c.contains("ice") || c.contains("pellet") || c.contains("blizzard"))
            return ctx.getString(R.string.snow);

        // 4. Visibility / Atmosphere
        if (c.contains("fog")) return ctx.getString(R.string.fog);
        if (c.contains("mist")) return ctx.getString(R.string.mist);

        // 5. Generic Cloud/Sky States
        if (c.contains("overcast")) return ctx.getString(R.string.overcast);
        if (c.contains("cloud")) return ctx.getString(R.string.cloudy);

        // 6. Fall back to the original text
        return code;
    }

    /**
     * Examples: 0 gives the just-now text, 7 gives "7" followed by the minutes-ago text, 20 the
     * fifteen-minutes text, 45 the half-hour text, and 150 gives "2" (150 / 60) followed by the
     * hour text. Values from 61 to 119 reach the last branch.
     */
    public final String formatElapsed(long min) {
        Context ctx = this.context;
        if (min == 0L) return ctx.getString(R.string.justNow);
        if (min <= 15) return min + ctx.getString(R.string.minutesAgo);
        if (min <= 30) return ctx.getString(R.string.fifteenMinutes);
        if (min <= 60) return ctx.getString(R.string.halfHour);
        if (min >= 120) return (min / 60) + ctx.getString(R.string.oneHour);
        return ctx.getString(R.string.longAgo);
    }

    /**
     * Requires an active network that advertises the internet capability; a null manager, network
     * or capability set all give false.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * Marker value for no coordinate; it lies outside every valid latitude and longitude, so it
     * cannot match a real position.
     */
    private static final double WEATHER_DEFAULT_COORDINATE = 999.0;

    /**
     * Only when both coordinates are real: stores the hemisphere (1 for latitude 0 or above, so
     * the equator counts as northern, and -1 below), stores both coordinates as strings, queues a
     * SaveLocationTask and applies the editor. With the marker nothing is written and the editor
     * is not applied.
     */
    public final void saveLocation(double latitude, double longitude, SharedPreferences.Editor editor, boolean fromCache) {
        if (latitude != WEATHER_DEFAULT_COORDINATE && longitude != WEATHER_DEFAULT_COORDINATE) {
            if (latitude >= 0.0) editor.putInt(hemisphereKey, 1);
            else editor.putInt(hemisphereKey, -1);
            editor.putString(latitudeKey, Double.toString(latitude));
            editor.putString(longitudeKey, Double.toString(longitude));

            if (latitude != WEATHER_DEFAULT_COORDINATE && longitude != WEATHER_DEFAULT_COORDINATE) {
                SaveLocationTask saveLocationTask = new SaveLocationTask(this, latitude, longitude, fromCache);                // Run the task on the background executor
                executor.execute(saveLocationTask);
            }

            editor.apply();
        }
    }

    /**
     * Keeps a per-day count of successful calls that were not throttled and a JSON log of calls
     * held in one preference string. Runs of consecutive throttled calls collapse into one updated
     * entry, and errors while reading or writing the log are caught and logged.
     */
    public final void logApiCall(int httpCode, String message, boolean isSuccess) {
        boolean isThrottled = message.contains("Throttled");

        if (isSuccess && !isThrottled) {
            // Count only successful calls that were not throttled
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            String todayStr = sdf.format(new java.util.Date());
            String countKey = "debug_weather_call_count_" + todayStr;
            int count = prefs.getInt(countKey, 0);
            prefs.edit().putInt(countKey, count + 1).apply();
        }

        try {
            String json = prefs.getString("debug_detailed_api_logs", "[]");
            org.json.JSONArray logs = new org.json.JSONArray(json);

            // Coalesce consecutive throttled calls
            if (isThrottled && logs.length() > 0) {
                // Only the newest entry is checked, so a throttled call directly after another
                // throttled call overwrites its time, code and message, while its success field
                // stays as first written.
                org.json.JSONObject lastLog = logs.getJSONObject(logs.length() - 1);
                if (lastLog.getString("msg").contains("Throttled")) {
                    // Update the last throttle record instead of creating a new one
                    lastLog.put("time", System.currentTimeMillis());
                    lastLog.put("code", httpCode);
                    lastLog.put("msg", message);
                    prefs.edit().putString("debug_detailed_api_logs", logs.toString()).apply();
                    return;
                }
            }

            org.json.JSONObject newLog = new org.json.JSONObject();
            newLog.put("time", System.currentTimeMillis());
            newLog.put("success", isSuccess);
            newLog.put("code", httpCode);
            newLog.put("msg", message);

            // Keep the last 500 logs
            if (logs.length() >= 500) {
                org.json.JSONArray newLogs = new org.json.JSONArray();
                for (int i = 1; i < logs.length(); i++) {
                    newLogs.put(logs.get(i));
                }
                logs = newLogs;
            }

            logs.put(newLog);
            prefs.edit().putString("debug_detailed_api_logs", logs.toString()).apply();
        } catch (Exception e) {
            Log.e("ou1", "Error logging detailed API call", e);
        }
    }

    /**
     * Computes moon illumination and phase name for local midnight of the current day and puts
     * them into the given editor without applying it, so the caller must apply or commit.
     */
    public final void saveMoonData(SharedPreferences.Editor editor) {
        // 1. Get the current date using the java.time API
        java.time.LocalDate localDate = java.time.LocalDate.now(java.time.ZoneId.systemDefault());
        java.time.ZonedDateTime zonedDateTime = java.time.ZonedDateTime.now();

        java.time.Duration duration = java.time.Duration.ofDays(365L);

        Objects.requireNonNull(localDate, "date");

        // Midnight in the system zone, so every call on the same local day gives the same result.
        java.time.ZonedDateTime startOfDayDataTime = java.time.ZonedDateTime.of(localDate, java.time.LocalTime.MIDNIGHT, zonedDateTime.getZone());
        Objects.requireNonNull(startOfDayDataTime, "dateTime");

        //   ------------------------CALCULATION PART---------------------------
        // 2. Feed the start of the day into JulianDate
        JulianDate time = new JulianDate(startOfDayDataTime);

        Vector sunPos = Sun.position(time);
        Vector moonPos = Moon.position(time);

        // ---- Phase angle ---------------
        double dot = moonPos.getX() * sunPos.getX() + moonPos.getY() * sunPos.getY() + moonPos.getZ() * sunPos.getZ();
        double magSun = sunPos.getR();
        double magMoon = moonPos.getR();
        // Cosine of the angle between the sun and moon position vectors; the phase angle is its
        // supplement. Vectors pointing the same way give an angle of 0 and a phase angle of π
        // (new), opposite vectors give 0 (full).
        double cosTheta = dot / (magSun * magMoon);

        // Phase angle (supplement of the angle between the Sun and Moon vectors)
        double phaseAngleRad = Math.PI - Math.acos(cosTheta);

        double crossX = moonPos.getY() * sunPos.getZ() - moonPos.getZ() * sunPos.getY();
        double crossY = moonPos.getZ() * sunPos.getX() - moonPos.getX() * sunPos.getZ();
        double crossZ = moonPos.getX() * sunPos.getY() - moonPos.getY() * sunPos.getX();
        Vector cross = new Vector(crossX, crossY, crossZ);

        // Bearing from the Sun's position towards the Moon's
        double y = Math.cos(sunPos.getTheta()) * Math.sin(sunPos.getPhi() - moonPos.getPhi());
        double x = (Math.sin(sunPos.getTheta()) * Math.cos(moonPos.getTheta())) - (Math.cos(sunPos.getTheta()) * Math.sin(moonPos.getTheta()) * Math.cos(sunPos.getPhi() - moonPos.getPhi()));

        // Result is in radians
        double bearing = Math.atan2(y, x);

        // Difference vector between the Moon and the Sun
        double nearVec_x = moonPos.getX() - sunPos.getX();
        double nearVec_y = moonPos.getY() - sunPos.getY();
        double nearVec_z = moonPos.getZ() - sunPos.getZ();
        new Vector(nearVec_x, nearVec_y, nearVec_z);

        double nearVecLength = Math.sqrt(nearVec_x * nearVec_x + nearVec_y * nearVec_y + nearVec_z * nearVec_z);

        double sunLength = Math.sqrt(sunPos.getX() * sunPos.getX() + sunPos.getY() * sunPos.getY() + sunPos.getZ() * sunPos.getZ());
        double moonLength2 = Math.sqrt(moonPos.getX() * moonPos.getX() + moonPos.getY() * moonPos.getY() + moonPos.getZ() * moonPos.getZ());

        // Cosine of separation (law of cosines)
        double cosTheta2 = ((sunLength * sunLength) + (moonLength2 * moonLength2) - nearVecLength * nearVecLength) / (2.0 * moonLength2 * sunLength);

        // Separation angle in radians
        double thetaRad = Math.acos(cosTheta2);

        double moonRadius = 1737.1; // in km

        // Angular half-diameter in radians
        double halfDiameterRad = Math.asin(moonRadius / moonPos.getR());

        double eclipsePhase = (1.0 - Math.cos(thetaRad)) * halfDiameterRad;

        // Phase: 1 = full, 0 = new
        double phase = (1.0 + Math.cos(phaseAngleRad)) / 2.0;

        // Signed phase angle (-180 to +180 degrees)
        double phaseAngleDeg = Math.toDegrees(Math.signum(cross.getTheta()) * phaseAngleRad);
        double angleDeg = Math.toDegrees(bearing);
        double elongationDeg = Math.toDegrees(thetaRad);
        double halfDiameterDeg = Math.toDegrees(halfDiameterRad);
        double phaseDeg = Math.toDegrees(eclipsePhase);
        // Rounded to a whole percent: 0.746 becomes 75.
        long percentage = Math.round(phase * 100.0);

        // Save lunar illumination
        editor.putString(moonIlluminationKey, String.valueOf(percentage));

        String phaseName;
        // Bands by signed angle: beyond ±170 is new, negative values are waxing and positive ones
        // waning, ±80 to ±100 are the quarters, within ±10 is full. For example -45 gives Waxing
        // Gibbous and 95 gives Last Quarter. A NaN angle fails every comparison and ends in the
        // final branch as New Moon.
        if (phaseAngleDeg <= -170.0 || phaseAngleDeg >= 170.0) {
            phaseName = "New Moon";
        } else if (phaseAngleDeg > -170.0 && phaseAngleDeg < -100.0) {
            phaseName = "Waxing Crescent";
        } else if (phaseAngleDeg >= -100.0 && phaseAngleDeg <= -80.0) {
            phaseName = "First Quarter";
        } else if (phaseAngleDeg > -80.0 && phaseAngleDeg < -10.0) {
            phaseName = "Waxing Gibbous";
        } else if (phaseAngleDeg >= -10.0 && phaseAngleDeg <= 10.0) {
            phaseName = "Full Moon";
        } else if (phaseAngleDeg > 10.0 && phaseAngleDeg < 80.0) {
            phaseName = "Waning Gibbous";
        } else if (phaseAngleDeg >= 80.0 && phaseAngleDeg <= 100.0) {
            phaseName = "Last Quarter";
        } else if (phaseAngleDeg > 100.0) {
            phaseName = "Waning Crescent";
        } else {
            phaseName = "New Moon";
        }

        // Save phase
        editor.putString(moonPhaseKey, phaseName);
    }

    /**
     * Checked in order, so "Drizzle" and "HeavyRain" map to rain, "SunFlurries" to snow,
     * "Thunderstorms" to thunderstorm, "MostlyCloudy" to cloudy and "Haze" to fog; anything else
     * maps to clear.
     */
    public final String mapAppleCondition(String appleCondition) {
        String lower = appleCondition.toLowerCase(Locale.ROOT);
        if (lower.contains("rain") || lower.contains("drizzle")) return context.getString(R.string.rain);
        if (lower.contains("snow") || lower.contains("sleet") || lower.contains("flurries")) return context.getString(R.string.snow);
        if (lower.contains("thunder")) return context.getString(R.string.thunderstorm);
        if (lower.contains("cloudy")) return context.getString(R.string.cloudy);
        if (lower.contains("fog") || lower.contains("haze") || lower.contains("smoke")) return context.getString(R.string.fog);
        return context.getString(R.string.clear);
    }

    /**
     * A null response changes nothing. With current conditions present it updates CloudData,
     * stores current readings and per-hour tables, computes the next scheduled update and finishes
     * through saveFetchTimestamps, which applies the batch. Without them it only restores the last
     * saved condition into the weather code key.
     */
    public final void applyWeatherResponse(WeatherResponse response) {
        if (response == null) return;

        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor fixedEditor = prefs.edit();

        if (response.current() != null && response.current().condition() != null) {
            CloudData ds = this.state;
            int rawCloud = response.current().cloudCover();
            ds.cloudCover = rawCloud;
            ds.cloudCoverAlt = response.current().humidity();

            int rawCode = response.current().condition().code();
            ds.weatherCode = rawCode;

            float rawPrecip = response.current().precipMm();
            ds.windSpeed = rawPrecip;

            float rawHumidity = response.current().visibility();
            ds.humidity = rawHumidity;

            // Marks the cloud values as not exact, which the cache path in refreshWeather checks
            // before using minute-level data.
            ds.hasExactCloudData = false;
            ds.updateCloudLayers(true);
            ds.save(fixedEditor);

            String conditionText = response.current().condition().text();
            String cloudText = String.valueOf(rawCloud);
            String weatherDesc = describeCondition(conditionText);

            fixedEditor.putInt(context.getString(R.string.weather_code_int_key), rawCode);
            fixedEditor.putString(weatherCodeKey, conditionText);
            fixedEditor.putString(weatherCodeTextKey, weatherDesc);
            fixedEditor.putString(weatherSavedKey, conditionText);
            fixedEditor.putString(cloudPercentageKey, cloudText);
            // An overcast condition reported with 0 percent cloud is stored as 10 percent; the
            // comparison uses the localized overcast string.
            if (conditionText.equalsIgnoreCase(context.getString(R.string.overcast)) && cloudText.equalsIgnoreCase("0")) {
                fixedEditor.putString(cloudPercentageKey, "10");
            }
            fixedEditor.putString(temperatureKey, String.valueOf(response.current().temperature()));
            fixedEditor.putString(windKphKey, String.valueOf(response.current().windKph()));
            fixedEditor.putString(windDegreeKey, String.valueOf(response.current().windDegree()));
            fixedEditor.putString(windDirKey, response.current().windDir());
            float rawVisibility = response.current().visibility();
            // Visibility divided by 10, clamped to 0..1, then inverted to a 0..100 scale: 4 gives
            // 0.4 and then 60, while 15 clamps to 1 and gives 0.
            float normalized = Math.max(0f, Math.min(rawVisibility / 10f, 1f));
            int invertedVisibility = 100 - (int) (normalized * 100);
            fixedEditor.putInt(context.getString(R.string.visibility_normalized_key), invertedVisibility);
            fixedEditor.putInt(context.getString(R.string.visibility_normalized_saved_key), invertedVisibility);
            fixedEditor.putString(precipMmKey, String.valueOf(rawPrecip));
            // The movement threshold used by refreshWeather shrinks to 1500 m while it is raining,
            // otherwise it is 4000 m.
            fixedEditor.putInt("dynamicDistanceThreshold", rawPrecip > 0 ? 1500 : 4000);


            if (response.location() != null) {
                fixedEditor.putString(latitudeKey, String.valueOf(response.location().latitude()));
                fixedEditor.putString(longitudeKey, String.valueOf(response.location().longitude()));
            }
            long currentTimeSeconds = System.currentTimeMillis() / 1000L;
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            long nextChangeEpochMillis = 0;
            if (response.forecast() != null && response.forecast().days() != null && !response.forecast().days().isEmpty()) {
                ForecastDay currentDay = response.forecast().days().get(0);
                if (currentDay.hours() != null) {
                    List<HourForecast> hours = currentDay.hours();
                    // Up to 24 hourly entries of the first forecast day are stored under their
                    // index as hour of day. The slot for the current hour takes the fresh current
                    // readings, so the cache path starts from them.
                    for (int i = 0; i < Math.min(24, hours.size()); i++) {
                        HourForecast hf = hours.get(i);
                        float hT = (float) hf.temperature();
                        float hW = (float) hf.windKph();
                        float hP = (float) hf.precipMm();
                        int hC = hf.cloudCover();

                        // Override the current hour with the fresh current conditions
                        if (i == currentHour) {
                            hT = response.current().temperature();
                            hW = response.current().windKph();
                            hC = response.current().cloudCover();
                            hP = rawPrecip;
                        }
                        fixedEditor.putFloat("hourly_temp_" + i, hT);
                        fixedEditor.putFloat("hourly_wind_" + i, hW);
                        fixedEditor.putFloat("hourly_precip_" + i, hP);
                        fixedEditor.putInt("hourly_clouds_" + i, hC);
                    }
                }
                boolean currentIsRaining = rawPrecip > 0;
                boolean weatherStateChanged = false;

                // Scan the upcoming hours to see if the weather state (codes or rain boolean) changes
                for (int dayIdx = 0; dayIdx < Math.min(2, response.forecast().days().size()); dayIdx++) {
                    ForecastDay day = response.forecast().days().get(dayIdx);
                    if (day.hours() == null) continue;

                    for (HourForecast hour : day.hours()) {
                        if (hour.epochSeconds() > currentTimeSeconds) {
                            // Compare the condition code and the rain state with the current ones
                            boolean hourIsRaining = hour.precipMm() > 0;
                            // An hour without a condition inherits the current code, so only its
                            // rain state can count as a change.
                            int hourCode = hour.condition() != null ? hour.condition().code() : rawCode;

                            if (hourCode != rawCode || currentIsRaining != hourIsRaining) {
                                nextChangeEpochMillis = hour.epochSeconds() * 1000L;
                                weatherStateChanged = true;
                                break;
                            }
                        }
                    }
                    if (weatherStateChanged) break;
                }
            }
            long calculatedNextUpdate;
            // Polling cap: 40 minutes when it is raining, 180 otherwise.
            if (rawPrecip > 0) {
                // Raining or pouring: poll every 40 mins
                calculatedNextUpdate = System.currentTimeMillis() + (40 * 60 * 1000L);
            } else {
                // Clear or cloudy: standard 3 hours (180 mins)
                calculatedNextUpdate = System.currentTimeMillis() + (180 * 60 * 1000L);
            }

            // The earlier of the forecast change and the cap wins. When dry with a change forecast
            // in 90 minutes, the update is at 90 minutes; with no change, or one in 5 hours, it is
            // at 180 minutes.
            if (nextChangeEpochMillis == 0 || nextChangeEpochMillis > calculatedNextUpdate) {
                nextChangeEpochMillis = calculatedNextUpdate;
            }
            fixedEditor.putLong("nextScheduledApiUpdateEpoch", nextChangeEpochMillis);
            // Clears the sync owed from an offline period, so refreshWeather no longer skips the
            // cache for it.
            fixedEditor.putBoolean("pendingWeatherSync", false);
            // saveFetchTimestamps applies this editor, which writes every edit above in one batch;
            // no separate apply is needed before returning.
            saveFetchTimestamps(fixedEditor);
            return;
        }
        // Without current conditions, the last saved condition (or the default weather string) is
        // copied back into the weather code key.
        String savedWeather = prefs.getString(weatherSavedKey, context.getString(R.string.defaultWeather));
        fixedEditor.putString(weatherCodeKey, savedWeather);
        fixedEditor.apply();
    }

    /**
     * Stores the day of month as a float ("07" becomes 7.0) and two copies of the update time in
     * "dd/MM yyyy, HH:mm" 24-hour form, using a fixed en-US locale so digits are ASCII. It applies
     * the given editor, so callers building a batch must call it last.
     */
    public final void saveFetchTimestamps(SharedPreferences.Editor editor) {
        Locale locale = new Locale.Builder().setLanguage("en").setRegion("US").build();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormatChecker = new SimpleDateFormat("dd", locale);
        float lastUpdateDate = Float.parseFloat(dateFormatChecker.format(calendar.getTime()));
        editor.putFloat(lastUpdateControlKey, lastUpdateDate);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM yyyy, HH:mm", locale);
        editor.putString(lastUpdateKey, dateFormat.format(calendar.getTime()));
        SimpleDateFormat weatherUpdateFormat = new SimpleDateFormat("dd/MM yyyy, HH:mm", locale);
        editor.putString(weatherUpdateKey, weatherUpdateFormat.format(calendar.getTime()));

        // Record the time of the last real API call
        editor.putLong("debug_last_real_api_call_time", System.currentTimeMillis());
        editor.apply();
    }}
