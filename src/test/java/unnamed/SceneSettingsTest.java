/*
 * Robolectric tests that open the scene settings through MainActivity's scene button and take the
 * LocationSettingsFragment placed in fragmentContainer, along with its SharedPreferences. They
 * work the fragment's views and then check both the stored values and the state of the activity's
 * SceneManager and render view. Most clicks are followed by a main-looper idle, because the
 * changes run as posted work. A value reaches sceneManager only after updateScene, onDrawFrame or
 * a timed idle, so the order of those calls matters. The location tests also wait on the
 * WeatherRepository executor and a WeatherStub, so that fetches and sun-time work have finished
 * before the asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.talvozo.chillwallpaperproject.MainActivity;
import com.talvozo.chillwallpaperproject.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/** The scene and weather settings screen, opened from MainActivity's NavBar. */
@RunWith(RobolectricTestRunner.class)
public class SceneSettingsTest {
    /**
     * Set afresh in openFromNavBar before each test.
     */
    private MainActivity activity;
    private LocationSettingsFragment host;
    private SharedPreferences prefs;

    @Before
    public void openFromNavBar() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navSceneButton).performClick();
        // Idling lets the fragment transaction commit, so findFragmentById finds the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        host = (LocationSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // These are the preferences the fragment writes to, so the asserts read exactly what it
        // stored.
        prefs = host.preferences;
    }

    private void click(int id) {
        host.requireView().findViewById(id).performClick();
        // Handlers posted by the click run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String key(int id) {
        return activity.getString(id);
    }

    @Test
    public void carouselOffersTheOwnedScenesAndSelectsOne() {
        // The owned scene indexes in carousel order: here 0, 1 and 6.
        assertEquals(java.util.Arrays.asList(0, 1, 6), host.scenes);
        RecyclerView carousel = host.requireView().findViewById(R.id.scene_carousel);
        View item = carousel.getChildAt(1);
        // The adapter position is taken modulo the scene count. For example, position 4 with three
        // scenes gives index 4 % 3 = 1, which is scene 1.
        int scene = host.scenes.get(carousel.getChildAdapterPosition(item) % host.scenes.size());
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scene, prefs.getInt(key(R.string.selected_scene), -1));
        // The scene reads the stored choice only when updateScene runs.
        activity.renderView.updateScene(0f);
        assertEquals(scene, activity.sceneManager.sceneMode);
    }

    @Test
    public void seasonButtonSetsTheSceneSeason() {
        click(R.id.winterButton);
        // Winter stores 40 as the year instant and gives season index 3; summer later gives index
        // 1.
        assertEquals(40, prefs.getInt(key(R.string.year_instant), -1));
        assertEquals(3, activity.sceneManager.seasonIndex);
        click(R.id.summerButton);
        // The season buttons act as a single choice: selecting summer clears winter.
        assertTrue(host.requireView().findViewById(R.id.summerButton).isSelected());
        assertFalse(host.requireView().findViewById(R.id.winterButton).isSelected());
        assertEquals(1, activity.sceneManager.seasonIndex);
    }

    @Test
    public void paletteButtonSetsTheScenePalette() {
        click(R.id.sunsetPalettePurpleButton);
        // The purple button stores palette index 4, and the subtitle shows "Purple".
        assertEquals(4, prefs.getInt(key(R.string.sunset_palette_key), 0));
        assertEquals("Purple", ((TextView) host.requireView().findViewById(R.id.sunsetPaletteSubTitle)).getText().toString());
        // The palette reaches sceneManager only on updateScene.
        activity.renderView.updateScene(1f);
        assertEquals(4, activity.sceneManager.sunsetPaletteIndex);
    }

    /**
     * Presses and releases at 40% of the slider's width, so the slider jumps to a value there. The
     * helper returns the stored int, which must equal the slider value truncated to int and lie
     * strictly between 0 and 100.
     */
    private int slide(int sliderId, int keyId) {
        Slider slider = host.requireView().findViewById(sliderId);
        float x = slider.getWidth() * 0.4f;
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        int stored = prefs.getInt(key(keyId), -1);
        assertEquals((int) slider.getValue(), stored);
        assertTrue(stored > 0 && stored < 100);
        return stored;
    }

    @Test
    public void slidersReachTheRunningScene() {
        // The surface is created and sized to 1080x1920 before any frame is drawn, so onDrawFrame
        // runs with a surface set up.
        activity.renderView.onSurfaceCreated(null, null);
        activity.renderView.onSurfaceChanged(null, 1080, 1920);
        int hdr = slide(R.id.hdr_slider, R.string.hdr_key);
        int trees = slide(R.id.advanced_settings_tree_amount_slider, R.string.treeAmountKey);
        int haze = slide(R.id.haze_slider, R.string.haze_intensity_key);
        activity.renderView.onDrawFrame(null);
        // HDR is stored as a percent and applied as a fraction, so 40 becomes 0.40. Tree amount is
        // passed through unchanged. Haze is scaled by 0.0055, so 40 becomes 0.22.
        assertEquals(hdr * 0.01f, activity.renderView.landscapeRenderer.hdr, 0.001f);
        assertEquals(trees, activity.renderView.landscapeRenderer.treeRenderer.treeAmount);
        assertEquals(haze * 0.0055f, activity.sceneManager.hazeScale, 0.0001f);
    }

    @Test
    public void weatherPickerSetsTheSceneWeather() {
        click(R.id.snowButton);
        // Snow is stored as weather code 1225.
        assertEquals(1225, prefs.getInt(key(R.string.weather_code_int_key), 0));
        assertEquals("Snow", ((TextView) host.requireView().findViewById(R.id.weatherSubTitle)).getText().toString());
        assertTrue(host.requireView().findViewById(R.id.snowButton).isSelected());
        // MainActivity's 15 s loop asks the scene for a cloud update; the next frame takes the weather.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        activity.renderView.updateScene(0f);
        assertTrue(activity.sceneManager.isSnowing);
    }

    @Test
    public void dynamicWeatherLocksTheManualControls() {
        View weatherSwitch = host.requireView().findViewById(R.id.dynamic_weather_switch);
        ((View) weatherSwitch.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turning dynamic weather on stores the key, disables the manual weather buttons and the
        // cloud-cover slider, and shows the manual refresh.
        assertTrue(prefs.getBoolean(host.dynamicWeatherKey, false));
        assertFalse(host.requireView().findViewById(R.id.sunnyButton).isEnabled());
        assertFalse(host.requireView().findViewById(R.id.cloud_cover_slider).isEnabled());
        assertEquals(View.VISIBLE, host.requireView().findViewById(R.id.manual_weather_refresh).getVisibility());
    }

    /**
     * Called while the location switch is off: the click opens the dialog, and the mode button is
     * pressed on the newest dialog. The dialog is returned still open. When the switch is on, the
     * same click turns it off instead.
     */
    private Dialog openLocationDialog(int mode) {
        click(R.id.location_switch);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(mode).performClick();
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void locationDialogSavesCoordinates() throws Exception {
        Dialog dialog = openLocationDialog(R.id.btn_manual_location);
        // A latitude of 95 is rejected: the dialog stays open and the latitude layout shows an
        // error.
        type(dialog, R.id.input_city, "");
        type(dialog, R.id.input_lat, "95");
        type(dialog, R.id.input_lon, "2.35");
        dialog.findViewById(R.id.location_dialog_set_button).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(((TextInputLayout) dialog.findViewById(R.id.layout_input_latitude)).getError());

        type(dialog, R.id.input_lat, "48.85");
        dialog.findViewById(R.id.location_dialog_set_button).performClick();
        assertFalse(dialog.isShowing());
        // The coordinates are stored as the typed strings, while sceneManager holds the latitude
        // as a float.
        assertEquals("48.85", prefs.getString(key(R.string.latitudeKey), null));
        assertEquals("2.35", prefs.getString(key(R.string.longitudeKey), null));
        assertEquals(48.85f, activity.sceneManager.latitude, 0.001f);
        assertTrue(prefs.getBoolean(host.locationEnabledKey, false));
        assertTrue(host.locationSwitch.isChecked());

        // Turning the switch off turns the place off and asks nothing.
        click(R.id.location_switch);
        assertFalse(prefs.getBoolean(host.locationEnabledKey, true));
        assertFalse(host.locationSwitch.isChecked());
        // The latest dialog is still the old one, which shows the switch-off opened nothing.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // The polar flags, stored with the sun times after the coordinates, reach the running scene.
        ExecutorService executor = WeatherRepository.getInstance(activity).executor;
        // One place far north and one far south. The test compares the stored flags with the
        // scene's flags rather than with fixed values, because which flag holds depends on the
        // date.
        for (String[] place : new String[][] {{"78.22", "15.65"}, {"-77.85", "166.67"}}) {
            dialog = openLocationDialog(R.id.btn_manual_location);
            type(dialog, R.id.input_lat, place[0]);
            type(dialog, R.id.input_lon, place[1]);
            // The sun times come after the coordinates have reached the scene.
            CountDownLatch held = new CountDownLatch(1);
            // The latch holds the executor busy until the click has returned, so the queued
            // sun-time work cannot start before the coordinates reach the scene.
            executor.execute(() -> { try { held.await(); } catch (InterruptedException ignored) { } });
            dialog.findViewById(R.id.location_dialog_set_button).performClick();
            held.countDown();
            // get() blocks until this empty task has run, which lets the work queued before it go
            // first.
            executor.submit(() -> { }).get();
            // Turns location off, so the flags are applied and the next iteration's click opens
            // the dialog again.
            click(R.id.location_switch);
            assertEquals(prefs.getBoolean("isPolarDay", false), activity.sceneManager.isPolarDay);
            assertEquals(prefs.getBoolean("isPolarNight", false), activity.sceneManager.isPolarNight);
        }
    }

    @Test
    public void locationDialogSavesManualTimesAndRejectsAnEmptyField() {
        Dialog dialog = openLocationDialog(R.id.btn_manual_times);
        // Choosing manual times shows the times section.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.manual_times_section).getVisibility());
        type(dialog, R.id.input_sunrise, "6:30");
        type(dialog, R.id.input_moonrise, "21:00");
        type(dialog, R.id.input_moonset, "7:45");
        dialog.findViewById(R.id.location_dialog_set_button).performClick();
        assertTrue(dialog.isShowing());
        // With the sunset field empty, only the sunset layout gets an error. The absent moonrise
        // key shows that nothing was saved.
        assertNotNull(((TextInputLayout) dialog.findViewById(R.id.layout_input_sunset)).getError());
        assertNull(((TextInputLayout) dialog.findViewById(R.id.layout_input_sunrise)).getError());
        assertFalse(prefs.contains(key(R.string.todayMoonriseTimeFloatKey)));

        type(dialog, R.id.input_sunset, "19:15");
        dialog.findViewById(R.id.location_dialog_set_button).performClick();
        assertFalse(dialog.isShowing());
        // Times are stored as decimal hours: 6:30 becomes 6 + 30/60 = 6.5, 19:15 becomes 19.25,
        // 21:00 becomes 21 and 7:45 becomes 7.75.
        assertEquals(6.5f, prefs.getFloat(key(R.string.sunriseTimeFloatKey), 0), 0.001f);
        assertEquals(19.25f, prefs.getFloat(key(R.string.sunsetTimeFloatKey), 0), 0.001f);
        assertEquals(21f, prefs.getFloat(key(R.string.todayMoonriseTimeFloatKey), 0), 0.001f);
        assertEquals(7.75f, prefs.getFloat(key(R.string.todayMoonsetTimeFloatKey), 0), 0.001f);
        assertEquals(6.5f, activity.sceneManager.sunriseHour, 0.001f);
        assertEquals(19.25f, activity.sceneManager.sunsetHour, 0.001f);
    }

    /**
     * Polls lastEpoch every 50 ms, for up to 20 seconds of real time, until it is newer than
     * epoch, and fails otherwise. It then backdates lastLocalFetchEpoch by 61 seconds, so the next
     * request is past the one-minute gate. The new epoch is returned as the base for the next
     * wait.
     */
    private long awaitFetchAfter(long epoch) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 20000L;
        while (prefs.getLong("lastEpoch", 0) <= epoch && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(prefs.getLong("lastEpoch", 0) > epoch);
        prefs.edit().putLong("lastLocalFetchEpoch", System.currentTimeMillis() - 61000L).commit();
        return prefs.getLong("lastEpoch", 0);
    }

    @Test
    public void aPlaceSetByCoordinatesOrGpsFetchesItsOwnWeather() throws Exception {
        // try-with-resources closes the stub even if an assert fails.
        try (WeatherStub stub = new WeatherStub()) {
            WeatherStub.setOnline(activity, true);
            prefs.edit().putBoolean(host.dynamicWeatherKey, true).commit();
            // A first fetch gives a base epoch for the place-driven fetches that follow.
            WeatherRepository.getInstance(activity).refreshWeather(51.52, -0.11, false, null, null);
            long lastFetch = awaitFetchAfter(0);

            Dialog dialog = openLocationDialog(R.id.btn_manual_location);
            type(dialog, R.id.input_lat, "-41.29");
            type(dialog, R.id.input_lon, "174.78");
            // Setting coordinates starts a fetch for the new place, seen as a newer lastEpoch.
            dialog.findViewById(R.id.location_dialog_set_button).performClick();
            lastFetch = awaitFetchAfter(lastFetch);

            // GPS with no last known fix asks for one and saves it when it comes.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager locationManager = activity.getSystemService(LocationManager.class);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // Location is still on from the coordinate set, so this click turns it off before the
            // dialog is opened again.
            click(R.id.location_switch);
            openLocationDialog(R.id.btn_gps).findViewById(R.id.location_dialog_set_button).performClick();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(69.65);
            fix.setLongitude(18.96);
            shadowOf(locationManager).simulateLocation(fix);
            awaitFetchAfter(lastFetch);
            assertEquals("69.65", prefs.getString(key(R.string.latitudeKey), null));
            assertEquals(69.65f, activity.sceneManager.latitude, 0.001f);
        }
    }
}
