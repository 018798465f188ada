/*
 * Ties a weather sync to network changes. The constructor takes the preferences from the
 * WeatherRepository singleton and builds one WeatherSyncTask over that repository. register and
 * unregister add and remove a default-network callback of kind 0 that holds this manager, so
 * register must come before unregister.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

/** Resumes a weather sync left pending while offline once the network is back (NetworkReadyCallback kind 0). */
public final class WeatherSyncManager {
    public final SharedPreferences prefs;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final WeatherSyncTask syncTask;
    private final ConnectivityManager connectivityManager;
    private final NetworkReadyCallback networkCallback = new NetworkReadyCallback(this, 0);

    public WeatherSyncManager(Context context) {
        WeatherRepository repository = WeatherRepository.getInstance(context);
        this.prefs = repository.prefs;
        this.syncTask = new WeatherSyncTask(repository);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void register() {
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    public void unregister() {
        // Any sync still queued on the main-thread handler is dropped before the callback goes, so
        // none runs after unregistering.
        handler.removeCallbacks(syncTask);
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }
}
