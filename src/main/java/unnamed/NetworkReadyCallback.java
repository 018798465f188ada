/*
 * Network callback that reschedules a weather refresh when connectivity appears, serving two kinds
 * of target chosen by the kind field. Kind 0 casts the target to a WeatherSyncManager and reposts
 * its sync task only while the pendingWeatherSync preference is true. Any other kind casts it to a
 * LocationSettingsFragment and always reposts its refresh task on the main handler. onAvailable
 * acts at once, while onCapabilitiesChanged acts only when the network reports internet
 * capability.
 */
package unnamed;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

public final class NetworkReadyCallback extends ConnectivityManager.NetworkCallback {

    public final Object target;
    /**
     * Selects the target's type; it must match the cast made in each callback, or a
     * ClassCastException follows.
     */
    public final int kind;

    public NetworkReadyCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAvailable(Network network) {
        switch (this.kind) {
            case 0:
                final WeatherSyncManager syncManager = (WeatherSyncManager) this.target;
                final WeatherSyncTask syncTask = syncManager.syncTask;
                final Handler handler = syncManager.handler;
                SharedPreferences prefs = syncManager.prefs;
                // A null preferences object skips the sync instead of failing.
                if (prefs != null && prefs.getBoolean("pendingWeatherSync", false)) {
                    // Removing before posting keeps a single pending run; e.g. events at 0 ms and
                    // 300 ms give one run at 800 ms.
                    handler.removeCallbacks(syncTask);
                    handler.postDelayed(syncTask, 500L);
                }
                break;

            default:
                final LocationSettingsFragment dynamicWeatherHelper = (LocationSettingsFragment) this.target;
                dynamicWeatherHelper.mainHandler.removeCallbacks(dynamicWeatherHelper.weatherRefreshTask);
                dynamicWeatherHelper.mainHandler.postDelayed(dynamicWeatherHelper.weatherRefreshTask, 500L);
                break;
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        switch (this.kind) {
            case 0:
                // Capability changes without internet are ignored, so the sync waits for a usable
                // network.
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    final WeatherSyncManager syncManager = (WeatherSyncManager) this.target;
                    final WeatherSyncTask syncTask = syncManager.syncTask;
                    final Handler handler = syncManager.handler;
                    SharedPreferences prefs = syncManager.prefs;
                    if (prefs != null && prefs.getBoolean("pendingWeatherSync", false)) {
                        handler.removeCallbacks(syncTask);
                        handler.postDelayed(syncTask, 500L);
                    }
                }
                break;

            default:
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    final LocationSettingsFragment dynamicWeatherHelper = (LocationSettingsFragment) this.target;
                    dynamicWeatherHelper.mainHandler.removeCallbacks(dynamicWeatherHelper.weatherRefreshTask);
                    dynamicWeatherHelper.mainHandler.postDelayed(dynamicWeatherHelper.weatherRefreshTask, 500L);
                }
                break;
        }
    }
}
