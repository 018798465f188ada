/*
 * Handles the reply to a WeatherAPI forecast request. A failed status or empty body reschedules
 * the next update, reports the code and logs an error. A good body is applied to the repository,
 * logged and marked as a success through the WeatherKit bookkeeping before the callback hears of
 * it. Network failures go to the shared failure report with this route's tags.
 */
package unnamed;

import android.content.SharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Applies a WeatherAPI forecast reply, with the WeatherKit route's bookkeeping and failure handling. */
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
        // markSuccess writes into this editor, and the single apply afterwards stores all of its
        // changes together.
        SharedPreferences.Editor editor = repository.prefs.edit();
        AppleWeatherKitCallback.markSuccess(repository.context, repository, editor, System.currentTimeMillis());
        editor.apply();
        // The callback may be null; both the error and success paths check before calling it.
        if (callback != null) callback.onSuccess(0, "WeatherAPI", "Just now", true);
    }

    @Override
    public void onFailure(Call<WeatherResponse> call, Throwable throwable) {
        AppleWeatherKitCallback.reportFailure(repository, callback, throwable, "WeatherRepo", "WeatherAPI");
    }
}
