package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Host of a city lookup (DispatchRunnable case 7, run off the main thread with the message shown when
 * no place matches as its extra); the outcome reaches the location screen through the callback.
 */
public final class WeatherLocationResolver {
    public final Context context;
    public final Locale locale;
    public final WeatherRepository repository;
    public final SharedPreferences prefs;
    public final String locationEnabledKey;
    public final WeatherCallback callback;

    public WeatherLocationResolver(Context context, String locationEnabledKey, WeatherCallback callback) {
        this.context = context.getApplicationContext();
        this.locale = Locale.getDefault();
        this.repository = WeatherRepository.getInstance(context);
        this.prefs = repository.prefs;
        this.locationEnabledKey = locationEnabledKey;
        this.callback = callback;
    }
}
