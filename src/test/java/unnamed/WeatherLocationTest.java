package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.talvozo.chillwallpaperproject.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderAnswer.class)
public class WeatherLocationTest {
    private Context context;
    private WeatherStub stub;
    private WeatherRepository repository;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = new WeatherStub();
        WeatherStub.setOnline(context, true);
        repository = WeatherRepository.getInstance(context);
        prefs = repository.prefs;
    }

    @After
    public void tearDown() {
        stub.close();
    }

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
        repository.executor.submit(() -> { }).get();
        // Near the equator the sun rises near 7 and sets near 19 local time all year round
        assertEquals(7.0f, prefs.getFloat(repository.sunRiseKey, -1f), 0.6f);
        assertEquals(19.1f, prefs.getFloat(repository.sunSetKey, -1f), 0.6f);
        assertFalse(prefs.getBoolean("isPolarDay", true) || prefs.getBoolean("isPolarNight", true));
        for (String key : new String[]{repository.yesterdayMoonRiseKey, repository.todayMoonSetKey, repository.tomorrowMoonRiseKey, repository.dayAfterTomorrowMoonSetKey}) {
            float hour = prefs.getFloat(key, -1f);
            assertTrue(key, Float.isNaN(hour) || (hour >= 0f && hour < 24f));
        }
        assertTrue(List.of("New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon", "Waning Gibbous",
                "Last Quarter", "Waning Crescent").contains(prefs.getString(repository.moonPhaseKey, "")));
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
        assertEquals("+01:00", prefs.getString("current_timezone", null));
        assertTrue(prefs.getBoolean("locationEnabledKey", false));
        assertEquals("59.91", prefs.getString(repository.latitudeKey, null));

        assertEquals("error:No place called Atlantis", lookUp("Atlantis", Collections.emptyList()));

        // When the geocoder fails, the weather API's search needs the hidden key; none is given, so no search is made
        assertEquals("error:No internet connection.", lookUp("Oslo", null));
        assertFalse(prefs.getBoolean("locationEnabledKey", true));
    }
}
