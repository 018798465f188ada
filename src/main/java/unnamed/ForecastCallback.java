package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import com.talvozo.chillwallpaperproject.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Applies a WeatherAPI forecast reply, with the same bookkeeping as the WeatherKit route. */
public final class ForecastCallback implements Callback<WeatherResponse> {
    public final WeatherRepository repository;
    public final WeatherCallback callback;

    public ForecastCallback(WeatherRepository repository, WeatherCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<WeatherResponse> call, Response<WeatherResponse> response) {
        WeatherResponse body = response.body();
        if (!response.isSuccessful() || body == null) {
            repository.scheduleNextUpdate();
            if (callback != null) callback.onError("API Error: " + response.code());
            repository.logApiCall(response.code(), "WeatherAPI: Error", false);
            return;
        }
        repository.applyWeatherResponse(body);
        repository.logApiCall(200, "WeatherAPI: Success", true);
        long now = System.currentTimeMillis();
        String providerUpdate = repository.context.getString(R.string.lastProviderUpdateTitle) + " " + repository.formatElapsed(0L);
        repository.prefs.edit().putString("lastProviderUpdate", providerUpdate)
                .putString("lastApiSuccessUpdate", new SimpleDateFormat("dd/MM HH:mm", Locale.US).format(new Date(now)))
                .putLong("lastApiSuccessEpoch", now)
                .putString("lastUpdate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(now)))
                .putLong("lastEpoch", now).putLong("lastLocalFetchEpoch", now)
                .putBoolean("pendingWeatherSync", false).apply();
        if (callback != null) callback.onSuccess(0, "WeatherAPI", "Just now", true);
    }

    @Override
    public void onFailure(Call<WeatherResponse> call, Throwable throwable) {
        SharedPreferences p = repository.prefs;
        if (!(throwable instanceof IOException) && repository.isNetworkAvailable()) {
            repository.scheduleNextUpdate();
        } else if (p.getBoolean(repository.context.getString(R.string.l_w_k), false)) {
            p.edit().putBoolean("pendingWeatherSync", true).apply();
        }
        if (callback != null) callback.onError(throwable.getLocalizedMessage());
        Log.e("WeatherRepo", "Network Failure: " + throwable.getMessage());
        repository.logApiCall(-1, "WeatherAPI: Failure - " + throwable.getClass().getSimpleName(), false);
    }
}
