/*
 * Robolectric tests of the WeatherRepository singleton. A WeatherStub answers the network and the
 * GeocoderAnswer shadow answers place lookups. refresh calls refreshWeather with a
 * RecordingCallback and waits for its "kind:detail" string, such as "success:WeatherAPI",
 * "cached:" or an "error:" message. The repository gates fetches on lastLocalFetchEpoch, so
 * minuteHasPassed backdates it between fetches. The sync, wallpaper and lookup tests finish off
 * the main thread, so they poll the lastEpoch pref for up to 20 seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.ConnectivityManager;

import com.talvozo.chillwallpaperproject.LiveWallpaperService;
import com.talvozo.chillwallpaperproject.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder lookups return whatever list GeocoderAnswer.places holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderAnswer.class)
public class WeatherRepositoryTest {
    private Context context;
    private WeatherStub stub;
    private WeatherRepository repository;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The stub is made and put online before the repository is fetched, and it is closed in
        // tearDown.
        stub = new WeatherStub();
        WeatherStub.setOnline(context, true);
        repository = WeatherRepository.getInstance(context);
        prefs = repository.prefs;
    }

    @After
    public void tearDown() {
        stub.close();
    }

    private void minuteHasPassed() {
        // Backdated by 61 seconds, one second past the minute gate.
        prefs.edit().putLong("lastLocalFetchEpoch", System.currentTimeMillis() - 61000L).apply();
    }

    private String refresh(double lat, double lon, boolean force) throws InterruptedException {
        RecordingCallback callback = new RecordingCallback();
        repository.refreshWeather(lat, lon, force, null, callback);
        // Blocks until the callback gets its result string.
        return callback.await();
    }

    @Test
    public void forecastOfEachPlaceIsAppliedAndServedFromTheCacheWithinAMinute() throws Exception {
        // The first fetch stores the latitude and hourly clouds through hour 23, and schedules the
        // next update in the future.
        assertEquals("success:WeatherAPI", refresh(51.52, -0.11, false));
        assertEquals("51.52", prefs.getString(repository.latitudeKey, null));
        assertTrue(prefs.contains("hourly_clouds_23"));
        assertTrue(prefs.getLong("nextScheduledApiUpdateEpoch", 0) > System.currentTimeMillis());

        // A forced refresh within the minute is served from the cache, with an empty detail.
        assertEquals("cached:", refresh(51.52, -0.11, true));

        minuteHasPassed();
        assertEquals("success:WeatherAPI", refresh(-33.88, 151.22, true));
        assertEquals("-33.88", prefs.getString(repository.latitudeKey, null));
        CloudData state = CloudData.getInstance(context);
        // The fetched values agree between CloudData and the prefs.
        assertEquals(state.weatherCode, prefs.getInt(context.getString(R.string.weather_code_int_key), -1));
        assertEquals(String.valueOf(state.cloudCover), prefs.getString(repository.cloudPercentageKey, null));
        assertTrue(Float.parseFloat(prefs.getString(repository.windKphKey, "-1")) >= 0);
        assertEquals(prefs.getFloat("cloudLow", -1f), state.cloudLow, 0f);
    }

    @Test
    public void premiumRouteIsTakenOnlyAfterAPurchase() throws Exception {
        assertEquals("success:WeatherAPI", refresh(48.87, 2.33, true));
        PurchaseStatus status = PurchaseStatus.getInstance(context);
        // The second refresh is also forced and past the minute, so only the purchase differs from
        // the first.
        status.markPurchased(status.unlockWeatherSku);
        minuteHasPassed();
        // The WeatherKit token stays hidden, so the premium route stops at its own check
        assertEquals("error:Missing Apple Token", refresh(48.87, 2.33, true));
    }

    @Test
    public void syncLeftPendingOfflineResumesWhenTheNetworkReturns() throws Exception {
        prefs.edit().putBoolean(context.getString(R.string.l_w_k), true)
                .putString(repository.latitudeKey, "59.91").putString(repository.longitudeKey, "10.75").apply();
        WeatherStub.setOnline(context, false);
        // The offline refresh fails and leaves the pending-sync flag set.
        assertEquals("error:No internet connection.", refresh(59.91, 10.75, true));
        assertTrue(prefs.getBoolean("pendingWeatherSync", false));

        WeatherSyncManager sync = new WeatherSyncManager(context);
        sync.register();
        WeatherStub.setOnline(context, true);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Each registered callback is given onAvailable by hand, with the now-active network.
        for (ConnectivityManager.NetworkCallback cb : Shadows.shadowOf(cm).getNetworkCallbacks()) {
            cb.onAvailable(cm.getActiveNetwork());
        }
        // Runs 500 ms of posted main-looper work so the resumed sync can start.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        long end = System.currentTimeMillis() + Duration.ofSeconds(20).toMillis();
        while (prefs.getLong("lastEpoch", 0) == 0 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(prefs.getLong("lastEpoch", 0) > 0);
        // The resumed fetch clears the pending flag and keeps the stored place.
        assertFalse(prefs.getBoolean("pendingWeatherSync", true));
        assertEquals("59.91", prefs.getString(repository.latitudeKey, null));
        sync.unregister();
    }

    @Test
    public void wallpaperBecomingVisibleShowsTheStoredPlacesLiveWeather() throws Exception {
        // A cloud percentage of -1 stands for no fetch yet, and the scene shows -1 before the
        // wallpaper becomes visible.
        prefs.edit().putBoolean(context.getString(R.string.l_w_k), true).putString(repository.cloudPercentageKey, "-1")
                .putString(repository.latitudeKey, "64.14").putString(repository.longitudeKey, "-21.94").commit();
        LiveWallpaperService.SceneEngine engine = (LiveWallpaperService.SceneEngine)
                Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        RenderScene scene = engine.sceneManager.renderer;
        // Creating, sizing and drawing the surface makes the scene load its stored state.
        scene.onSurfaceCreated(null, null);
        scene.onSurfaceChanged(null, 1080, 1920);
        scene.onDrawFrame(null);
        assertEquals(-1, engine.sceneManager.cloudCover);

        // Becoming visible starts a fetch for the stored place.
        engine.onVisibilityChanged(true);
        long end = System.currentTimeMillis() + Duration.ofSeconds(20).toMillis();
        while (prefs.getLong("lastEpoch", 0) == 0 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(prefs.getLong("lastEpoch", 0) > 0);
        // Idling then drawing brings the new values into the scene.
        ShadowLooper.idleMainLooper();
        scene.onDrawFrame(null);
        assertEquals(Integer.parseInt(prefs.getString(repository.cloudPercentageKey, null)), engine.sceneManager.cloudCover);
        assertEquals(CloudData.getInstance(context).weatherCode, engine.sceneManager.weatherCode);
        engine.onDestroy();
    }

    /**
     * Sets the geocoder answer, then runs the DispatchRunnable directly on the test thread with
     * the city and the message to report on a miss. Afterwards it idles the main looper and
     * returns the callback's result.
     */
    private String lookUp(String city, List<Address> geocoderAnswer) throws Exception {
        GeocoderAnswer.places = geocoderAnswer;
        RecordingCallback callback = new RecordingCallback();
        WeatherLocationResolver resolver = new WeatherLocationResolver(context, "locationEnabledKey", callback);
        new DispatchRunnable(7, resolver, city, "No place called " + city).run();
        ShadowLooper.idleMainLooper();
        return callback.await();
    }

    @Test
    public void savingAPlaceStoresItsSunAndMoonTimes() throws Exception {
        prefs.edit().putString("current_timezone", "+08:00").apply();
        repository.saveLocation(1.35, 103.82, prefs.edit(), false);
        // Waiting on an empty task lets the queued sun and moon work run first.
        repository.executor.submit(() -> { }).get();
        // Near the equator the sun rises near 7 and sets near 19 local time all year round
        assertEquals(7.0f, prefs.getFloat(repository.sunRiseKey, -1f), 0.6f);
        assertEquals(19.1f, prefs.getFloat(repository.sunSetKey, -1f), 0.6f);
        // Near the equator neither polar flag is set.
        assertFalse(prefs.getBoolean("isPolarDay", true) || prefs.getBoolean("isPolarNight", true));
        for (String key : new String[]{repository.yesterdayMoonRiseKey, repository.todayMoonSetKey, repository.tomorrowMoonRiseKey, repository.dayAfterTomorrowMoonSetKey}) {
            float hour = prefs.getFloat(key, -1f);
            // A moon time is either NaN or an hour in [0, 24).
            assertTrue(key, Float.isNaN(hour) || (hour >= 0f && hour < 24f));
        }
        assertTrue(List.of("New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon", "Waning Gibbous",
                "Last Quarter", "Waning Crescent").contains(prefs.getString(repository.moonPhaseKey, "")));
        // The positive latitude stores hemisphere 1.
        assertEquals(1, prefs.getInt(repository.hemisphereKey, 0));
    }

    @Test
    public void cityLookupSavesAFoundPlaceAndReportsMisses() throws Exception {
        Address oslo = new Address(Locale.getDefault());
        oslo.setFeatureName("Oslo");
        oslo.setCountryName("Norway");
        oslo.setLatitude(59.91);
        oslo.setLongitude(10.75);
        assertEquals("success:WeatherAPI", lookUp("Oslo", List.of(oslo)));
        assertEquals("Oslo, Norway", prefs.getString(context.getString(R.string.lastLocation), null));
        // The found place sets the stored timezone and turns location on.
        assertEquals("+01:00", prefs.getString("current_timezone", null));
        assertTrue(prefs.getBoolean("locationEnabledKey", false));
        assertEquals("59.91", prefs.getString(repository.latitudeKey, null));

        // An empty geocoder answer reports the miss message.
        assertEquals("error:No place called Atlantis", lookUp("Atlantis", Collections.emptyList()));

        // When the geocoder fails, the weather API's search needs the hidden key; none is given, so no search is made
        assertEquals("error:No internet connection.", lookUp("Oslo", null));
        assertFalse(prefs.getBoolean("locationEnabledKey", true));
    }
}
