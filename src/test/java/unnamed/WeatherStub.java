/*
 * Starts the weather server from stubs/weather-server as a separate JVM on a free port, learns its
 * URL from the first line it prints, and sets both weather URL system properties to it; the
 * constructor also sets four cached static fields to null. close destroys that process, so use the
 * object in try-with-resources. setOnline changes only the Robolectric shadow of the active
 * network's capabilities.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Runs stubs/weather-server on 127.0.0.1 on a free port and points the weather clients at it. */
final class WeatherStub implements AutoCloseable {
    private final Process process;

    WeatherStub() throws IOException {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/weather-server/WeatherStubServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        String url = line.substring(line.indexOf("http://"));
        System.setProperty("weather.api.url", url);
        System.setProperty("weatherkit.api.url", url);
        WeatherRepository.instance = null;
        ClientHolder.weatherRetrofit = null;
        ClientHolder.appleRetrofit = null;
        CloudData.instance = null;
    }

    /** Online: the active network has internet; offline: it has no capabilities. */
    static void setOnline(Context context, boolean online) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = null;
        if (online) {
            caps = ShadowNetworkCapabilities.newInstance();
            Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Override
    public void close() {
        process.destroy();
    }
}
