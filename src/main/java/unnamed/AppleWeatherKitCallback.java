/*
 * Handles the Retrofit reply for an Apple WeatherKit request and turns a successful body into
 * stored weather state. On success one SharedPreferences editor collects current conditions, the
 * shared CloudData held by the repository, per-hour and per-minute forecast entries and the epoch
 * of the next API update; a single apply at the end commits them all before the caller is told. A
 * failed status or an empty body reschedules through the repository and reports the status code.
 * The static markSuccess and reportFailure hold the success timestamps and the failure handling
 * that onResponse and onFailure use.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talvozo.chillwallpaperproject.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AppleWeatherKitCallback implements Callback<WeatherKitResponse> {
    public final WeatherCallback callback;
    public final double latitude;
    public final double longitude;
    /**
     * Supplies the prefs, context, preference key names and the shared CloudData state that the
     * response is written into.
     */
    public final WeatherRepository repository;

    public AppleWeatherKitCallback(WeatherRepository repository, double latitude, double longitude, WeatherCallback callback) {
        this.repository = repository;
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<WeatherKitResponse> call, Response<WeatherKitResponse> response) {
        WeatherKitResponse body;
        SharedPreferences prefs = this.repository.prefs;
        int statusCode = response.code();
        // An unsuccessful response or one without a body takes the error path below, which
        // reschedules and reports statusCode.
        if (response.isSuccessful() && (body = response.body()) != null) {
            WeatherKitResponse payload = body;
            // The whole payload is kept as JSON under a debug key, applied on its own editor
            // before the main editor below.
            String json = new Gson().toJson(payload);
            this.repository.prefs.edit().putString("debug_last_api_response", json).apply();
            this.repository.logApiCall(200, "Apple WeatherKit: Success", true);
            Context context = this.repository.context;
            CloudData cloudData = this.repository.state;
            SharedPreferences.Editor editor2 = prefs.edit();
            String appleConditionString = payload.currentWeather().getConditionCode();
            int code = WeatherCodes.fromAppleCondition(appleConditionString);
            // Cloud cover arrives as a fraction and is truncated to a whole percent, so 0.756
            // becomes 75.
            int cloudCover = (int) (payload.currentWeather().getCloudCover() * 100.0f);
            float baseIntensity = payload.currentWeather().getPrecipitationIntensity();
            MinuteForecastList minComponent = payload.forecastNextHour();
            if (minComponent != null && minComponent.minutes() != null && !minComponent.minutes().isEmpty()) {
                MinuteForecast firstMinute = minComponent.minutes().get(0);
                // When minute data exists, the first minute replaces the current intensity; with
                // intensity 0.4 and chance 0.15 the result is 0.
                baseIntensity = firstMinute.getPrecipitationIntensity();
                if (firstMinute.getPrecipitationChance() < 0.2f) {
                    baseIntensity = 0.0f;
                }
            }
            // without current precipitation, rain-type conditions fall back to a cloud-based code
            if (baseIntensity == 0.0f && (code == 1189 || code == 1276 || code == 1204)) {
                // Exactly 80 percent gives 1003 and exactly 30 gives 1000, because both tests are
                // strict; 85 gives 1009.
                if (cloudCover > 80) {
                    code = 1009;
                } else if (cloudCover > 30) {
                    code = 1003;
                } else {
                    code = 1000;
                }
            }
            cloudData.baseAppleCloud = cloudCover;
            cloudData.cloudCover = cloudCover;
            cloudData.appleCloudLow = payload.currentWeather().getCloudCoverLow();
            cloudData.appleCloudMid = payload.currentWeather().getCloudCoverMid();
            cloudData.appleCloudHigh = payload.currentWeather().getCloudCoverHigh();
            cloudData.weatherCode = code;
            cloudData.windSpeed = baseIntensity;
            cloudData.hasExactCloudData = true;
            cloudData.updateCloudLayers(true);
            // save only writes into editor2, so none of this state is stored until the apply near
            // the end.
            cloudData.save(editor2);
            long now = System.currentTimeMillis();
            long nowSeconds = now / 1000;
            // A smaller threshold is stored while precipitation is present (4000) than when it is
            // dry (10000).
            editor2.putInt("dynamicDistanceThreshold", baseIntensity > 0.0f ? 4000 : 10000);
            editor2.putString(this.repository.latitudeKey, String.valueOf(this.latitude));
            editor2.putString(this.repository.longitudeKey, String.valueOf(this.longitude));
            editor2.putString("apple_commute_anchor_lat", String.valueOf(this.latitude));
            editor2.putString("apple_commute_anchor_lon", String.valueOf(this.longitude));
            // The anchor epoch is in milliseconds, unlike nowSeconds, which is only used to
            // compare against forecast start times.
            editor2.putLong("apple_commute_anchor_epoch", now);
            editor2.putInt(context.getString(R.string.weather_code_int_key), code);
            editor2.putString(this.repository.weatherCodeKey, appleConditionString);
            editor2.putString(this.repository.weatherCodeTextKey, this.repository.mapAppleCondition(appleConditionString));
            editor2.putString(this.repository.weatherSavedKey, appleConditionString);
            // Locale.ROOT keeps a dot as the decimal separator on every device, so 21.36 is stored
            // as "21.4".
            editor2.putString(this.repository.temperatureKey, String.format(Locale.ROOT, "%.1f", Float.valueOf(payload.currentWeather().getTemperature())));
            editor2.putString(this.repository.windKphKey, String.format(Locale.ROOT, "%.2f", Float.valueOf(payload.currentWeather().getWindSpeed())));
            editor2.putString(this.repository.windDegreeKey, String.valueOf(payload.currentWeather().getWindDirection()));
            editor2.putString(this.repository.precipMmKey, String.format(Locale.ROOT, "%.2f", Float.valueOf(baseIntensity)));
            editor2.putString(this.repository.cloudPercentageKey, String.valueOf(cloudCover));
            cloudData.humidity = payload.currentWeather().getVisibility() / 1000.0f;
            // The stored value is 100 minus the truncated percent of humidity/10 clamped to 0..1;
            // visibility 4000 gives 4.0, then 40, then 60, and 15000 or more gives 0.
            editor2.putInt(context.getString(R.string.visibility_normalized_key), 100 - ((int) (Math.max(0.0f, Math.min(cloudData.humidity / 10.0f, 1.0f)) * 100.0f)));
            editor2.putInt(context.getString(R.string.visibility_normalized_saved_key), 100 - ((int) (Math.max(0.0f, Math.min(cloudData.humidity / 10.0f, 1.0f)) * 100.0f)));
            // The mapped current code is the baseline the hourly loop compares each future hour
            // against.
            int mappedCode = WeatherRepository.mapWeatherCode(code);
            long nextTargetTime = 0;
            if (payload.forecastHourly() != null && payload.forecastHourly().hours() != null) {
                List<HourlyForecast> hours = payload.forecastHourly().hours();
                Calendar cal = Calendar.getInstance();
                // Calendar.HOUR_OF_DAY is in the device time zone, so hourly keys run from 0 to 23.
                int currentHour = cal.get(Calendar.HOUR_OF_DAY);
                boolean foundNextStateChange = false;
                // At most 24 hours are read; entries are keyed by hour of day, so two entries
                // falling on the same hour leave the later one stored.
                for (int i = 0; i < Math.min(24, hours.size()); i++) {
                    HourlyForecast hr = hours.get(i);
                    cal.setTime(hr.getForecastStart());
                    int hrInt = cal.get(Calendar.HOUR_OF_DAY);
                    float hrTemp = hr.getTemperature();
                    float hrWind = hr.getWindSpeed();
                    float hrPrecip = hr.getPrecipitationIntensity();
                    int hrClouds = (int) (hr.getCloudCover() * 100.0f);
                    String hrCondition = hr.getConditionCode();
                    // The entry for the present hour is overwritten with current readings so the
                    // hourly keys agree with the current values above.
                    if (hrInt == currentHour) {
                        hrTemp = payload.currentWeather().getTemperature();
                        hrWind = payload.currentWeather().getWindSpeed();
                        hrPrecip = baseIntensity;
                        hrClouds = cloudData.cloudCover;
                        hrCondition = appleConditionString;
                    }
                    editor2.putFloat("hourly_temp_" + hrInt, hrTemp);
                    editor2.putFloat("hourly_wind_" + hrInt, hrWind);
                    editor2.putFloat("hourly_precip_" + hrInt, hrPrecip);
                    editor2.putInt("hourly_clouds_" + hrInt, hrClouds);
                    editor2.putString("hourly_apple_condition_" + hrInt, hrCondition);
                    // True when wet and dry differ between now and that hour in either direction;
                    // it uses the raw hourly intensity, not the overridden one.
                    boolean precipAbruptlyStarts = (baseIntensity > 0.0f) != (hr.getPrecipitationIntensity() > 0.0f);
                    long targetTime = hr.getForecastStart().getTime() / 1000;
                    // Only the first future hour whose mapped code differs or whose wetness
                    // changes sets the target, converted back from seconds to milliseconds.
                    if (targetTime > nowSeconds && !foundNextStateChange && (WeatherRepository.mapWeatherCode(WeatherCodes.fromAppleCondition(hr.getConditionCode())) != mappedCode || precipAbruptlyStarts)) {
                        nextTargetTime = targetTime * 1000;
                        foundNextStateChange = true;
                    }
                }
            }
            // The target is capped at one hour ahead while wet and four hours while dry; a change
            // found six hours out on a dry day becomes now plus four hours.
            long fallbackTarget = now + (baseIntensity > 0.0f ? 3600000L : 14400000L);
            if (nextTargetTime == 0 || nextTargetTime > fallbackTarget) {
                nextTargetTime = fallbackTarget;
            }
            boolean foundRainBurst = false;
            int appleRadarSize = 0;
            if (minComponent != null && minComponent.minutes() != null) {
                List<MinuteForecast> minutes = minComponent.minutes();
                appleRadarSize = minutes.size();
                // Every minute is stored with no cap, and apple_radar_size records how many
                // offsets were written.
                for (int minute = 0; minute < appleRadarSize; minute++) {
                    MinuteForecast minuteForecast = minutes.get(minute);
                    float mIntensity = minuteForecast.getPrecipitationIntensity();
                    float mChance = minuteForecast.getPrecipitationChance();
                    // The negated test also zeroes intensity when the chance is NaN, since every
                    // comparison with NaN is false.
                    if (!(mChance >= 0.2f)) {
                        mIntensity = 0.0f;
                    }
                    editor2.putFloat("minutely_precip_offset_" + minute, mIntensity);
                    editor2.putFloat("minutely_chance_offset_" + minute, mChance);
                    if (baseIntensity == 0.0f && mIntensity > 0.0f && !foundRainBurst) {
                        // Rain starting at minute 3 targets now plus 10 minutes, at minute 25 now
                        // plus 25; it only replaces the target when earlier.
                        long rainTime = now + (((long) Math.max(minute, 10)) * 60000);
                        if (nextTargetTime == 0 || rainTime < nextTargetTime) {
                            nextTargetTime = rainTime;
                        }
                        foundRainBurst = true;
                    }
                }
            }
            editor2.putLong("nextScheduledApiUpdateEpoch", nextTargetTime);
            editor2.putInt("apple_radar_size", appleRadarSize);
            WeatherRepository weatherRepository = this.repository;
            long elapsed = 0;
            // Timestamps go into the same editor so one apply commits forecast data and update
            // times together.
            markSuccess(context, weatherRepository, editor2, now);
            weatherRepository.saveFetchTimestamps(editor2);
            editor2.apply();
            final WeatherCallback weatherCallback = this.callback;
            if (weatherCallback != null) {
                weatherCallback.onSuccess(elapsed, "Apple WeatherKit", "Just now", true);
                return;
            }
            return;
        }
        // Error path for an unsuccessful status or a null body.
        this.repository.scheduleNextUpdate();
        WeatherCallback weatherCallback = this.callback;
        if (weatherCallback != null) {
            weatherCallback.onError("Apple API Error: " + statusCode);
        }
        this.repository.logApiCall(statusCode, "Apple WeatherKit: Error", false);
    }

    /** The update times each weather route stores on success. */
    public static void markSuccess(Context context, WeatherRepository weatherRepository, SharedPreferences.Editor editor, long now) {
        // Zero elapsed time is formatted because the update has just happened.
        String formatElapsed = weatherRepository.formatElapsed(0L);
        String updateTimeProvider = context.getString(R.string.lastProviderUpdateTitle) + " " + formatElapsed;
        // Two US-locale formats of the same instant feed the long and short last-update strings.
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(now));
        String shortTime = new SimpleDateFormat("dd/MM HH:mm", Locale.US).format(new Date(now));
        // Clearing pendingWeatherSync undoes the flag reportFailure sets while offline.
        editor.putString("lastProviderUpdate", updateTimeProvider).putString("lastApiSuccessUpdate", shortTime).putLong("lastApiSuccessEpoch", now).putString("lastUpdate", currentTime).putLong("lastEpoch", now).putLong("lastLocalFetchEpoch", now).putBoolean("pendingWeatherSync", false);
    }

    @Override
    public void onFailure(Call<WeatherKitResponse> call, Throwable throwable) {
        reportFailure(this.repository, this.callback, throwable, "WeatherKitError", "Apple WeatherKit");
    }

    /** A failed call on either weather route; the tag and the provider name it in the logs. */
    public static void reportFailure(WeatherRepository repository, WeatherCallback weatherCallback, Throwable throwable, String tag, String provider) {
        SharedPreferences p = repository.prefs;
        // A non-IO error while the network is up reschedules; an IO error or no network instead
        // sets pendingWeatherSync, but only when the l_w_k preference is true.
        if (!(throwable instanceof IOException) && repository.isNetworkAvailable()) {
            repository.scheduleNextUpdate();
        } else if (p.getBoolean(repository.context.getString(R.string.l_w_k), false)) {
            p.edit().putBoolean("pendingWeatherSync", true).apply();
        }
        if (weatherCallback != null) {
            // getLocalizedMessage can be null, and that value is passed on unchanged.
            weatherCallback.onError(throwable.getLocalizedMessage());
        }
        Log.e(tag, "Network Failure: " + throwable.getMessage());
        // -1 is logged as the status because no HTTP response exists.
        repository.logApiCall(-1, provider + ": Failure - " + throwable.getClass().getSimpleName(), false);
    }
}
