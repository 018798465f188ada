/*
 * Drives the app screen and the wallpaper engine under Robolectric and checks that settings reach
 * the renderer. No GL thread runs here, so each test makes the surface-created, surface-changed
 * and draw-frame calls itself before reading renderer fields. After clicks, each test idles the
 * main looper so that fragment transactions and posted work finish. Several tests write the
 * default preferences before building an activity or engine, because both read their settings at
 * start.
 */
package com.talvozo.chillwallpaperproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.RenderScene;
import unnamed.SceneManager;
import unnamed.ThemeColors2;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One GL host pass on a 1080 by 1920 surface: create, size, then a single frame, with null for
     * the GL objects.
     */
    private static void frames(RenderScene scene) {
        scene.onSurfaceCreated(null, null);
        scene.onSurfaceChanged(null, 1080, 1920);
        scene.onDrawFrame(null);
    }

    @Test
    public void navBarOpensAdvancedSettingsAndItsChangeReachesTheScene() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        frames(activity.renderView);
        activity.findViewById(R.id.navAdvancedButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(screen instanceof AdvancedSettings);
        assertEquals(1f, screen.requireView().getAlpha(), 0f);
        // The nav bar is hidden while the settings screen shows, and it comes back after the back
        // press below.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.NavBar).getVisibility());

        SwitchPreferenceCompat thunder = ((AdvancedSettings) screen).findPreference(activity.getString(R.string.thunderEnabledKey));
        boolean before = activity.renderView.thunderRenderer.enabled;
        // Clicking the switch flips the stored preference. The test expects the thunder renderer's
        // flag to follow within the same call, with no frame drawn in between.
        thunder.performClick();
        assertEquals(!before, activity.renderView.thunderRenderer.enabled);

        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.NavBar).getVisibility());
    }

    /**
     * Stores an hour under systemTime, opens the advanced screen on a new activity and returns the
     * colour of the first span on the first preference's title. That title must be a Spanned
     * carrying a ForegroundColorSpan, or the cast or the index fails.
     */
    private static int advancedTitleColour(float hour) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat(RuntimeEnvironment.getApplication().getString(R.string.systemTime), hour).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        frames(activity.renderView);
        activity.findViewById(R.id.navAdvancedButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdvancedSettings screen = (AdvancedSettings) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        Spanned title = (Spanned) screen.getPreferenceScreen().getPreference(0).getTitle();
        return title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void advancedTitlesAndPolarDayFollowTheDayColours() {
        // Clearing the ThemeColors2 singleton makes it rebuild from the hours written below.
        // Clearing it again at the end keeps this state out of other tests.
        ThemeColors2.instance = null;
        assertNotEquals(advancedTitleColour(12F), advancedTitleColour(0F));
        // isLightBackground() is true by day: polar day keeps it so at midnight.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isPolarDay", true).commit();
        // Arguments run left to right, so systemTime is last left at 0. The test counts on
        // building a SceneManager to update the ThemeColors2 singleton from isPolarDay, which
        // keeps the background light at that midnight hour.
        new SceneManager(RuntimeEnvironment.getApplication(), null, 48F, 2F, false);
        assertTrue(ThemeColors2.getInstance(RuntimeEnvironment.getApplication()).isLightBackground());
        ThemeColors2.instance = null;
    }

    @Test
    public void theFailedPackageCheckStopsThePreview() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        frames(activity.renderView);
        // With 2 stored under mapPrefKey, the next frame is expected to fail the package check and
        // drop both the sine table and the sky renderer.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(activity.mapPrefKey, 2).commit();
        activity.renderView.onDrawFrame(null);
        assertNull(activity.sineTable);
        assertNull(activity.renderView.skyRenderer);
    }

    @Test
    public void wallpaperEngineDrawsAndReportsColoursThatFollowTheTime() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        int[] colours = new int[2];
        // Manual colour times are in minutes: 720 is 12:00 and 0 is midnight, so the two engines
        // should report different primary colours.
        int[] minutes = {720, 0};
        for (int i = 0; i < 2; i++) {
            prefs.edit().putInt(RuntimeEnvironment.getApplication().getString(R.string.manualColorsKey), minutes[i]).commit();
            // A fresh service and engine are built on each pass so that each reads the manual time
            // at start. onDestroy ends each engine before the next pass.
            LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
            LiveWallpaperService.SceneEngine engine = (LiveWallpaperService.SceneEngine) service.onCreateEngine();
            engine.onCreate(engine.getSurfaceHolder());
            assertTrue(engine.sceneManager.renderer.isLiveEngine);
            frames(engine.sceneManager.renderer);
            colours[i] = engine.onComputeColors().getPrimaryColor().toArgb();
            engine.onDestroy();
        }
        assertNotEquals(colours[0], colours[1]);
    }

    /**
     * Builds a wallpaper engine, creates it on its own surface holder and gives its renderer one
     * GL pass.
     */
    private static LiveWallpaperService.SceneEngine runningEngine() {
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        LiveWallpaperService.SceneEngine engine = (LiveWallpaperService.SceneEngine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        frames(engine.sceneManager.renderer);
        return engine;
    }

    @Test
    public void settingsAndWeatherReachARunningEngine() {
        LiveWallpaperService.SceneEngine engine = runningEngine();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navSceneButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The snow button, the stored scene 6 and scrolling set off must all reach the running
        // engine after the looper idles and one frame is drawn. Scrolling off shows up as
        // touchEnabled being false.
        activity.findViewById(R.id.snowButton).performClick();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(activity.getString(R.string.selected_scene), 6)
                .putBoolean(activity.getString(R.string.scrollEnableKey), false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        engine.sceneManager.renderer.onDrawFrame(null);
        assertEquals(6, engine.sceneManager.sceneMode);
        assertTrue(engine.sceneManager.isSnowing);
        assertFalse(engine.sceneManager.touchEnabled);
        // A season chosen in the app shows when the wallpaper is shown again.
        int[][] seasons = {{R.id.springButton, 0}, {R.id.summerButton, 1}};
        for (int[] season : seasons) {
            activity.findViewById(season[0]).performClick();
            // A hide-then-show cycle is what makes the engine pick up the newly chosen season.
            engine.onVisibilityChanged(false);
            engine.onVisibilityChanged(true);
            engine.sceneManager.renderer.onDrawFrame(null);
            assertEquals(season[1], engine.sceneManager.seasonIndex);
        }
        // Random seasons: a showing within the 10 minutes keeps the timer, so a later one changes.
        activity.findViewById(R.id.randomSeasonButton).performClick();
        SceneManager manager = engine.sceneManager;
        // Worked case: 6 minutes since the last change is under 10, so this showing keeps the
        // timer. Pushing it back 6 more minutes makes 12, so the next showing changes the season
        // and restarts the timer near now.
        manager.lastSeasonChangeTime = System.currentTimeMillis() - 6 * 60000L;
        engine.onVisibilityChanged(true);
        assertTrue(System.currentTimeMillis() - manager.lastSeasonChangeTime >= 6 * 60000L);
        manager.lastSeasonChangeTime -= 6 * 60000L;
        engine.onVisibilityChanged(true);
        assertTrue(System.currentTimeMillis() - manager.lastSeasonChangeTime < 60000L);
        engine.onDestroy();
        // A new engine takes the stored setting from its start.
        assertFalse(runningEngine().sceneManager.touchEnabled);
    }

    @Test
    public void randomSceneChangesTheSceneWhenTheEngineBecomesVisible() {
        // Random scene mode is on before the engine starts, so becoming visible should pick a
        // scene other than the starting one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.random_scene_mode_key), true).commit();
        LiveWallpaperService.SceneEngine engine = runningEngine();
        int before = engine.sceneManager.sceneMode;
        engine.onVisibilityChanged(true);
        engine.sceneManager.renderer.onDrawFrame(null);
        assertNotEquals(before, engine.sceneManager.sceneMode);
        engine.onDestroy();
    }
}
