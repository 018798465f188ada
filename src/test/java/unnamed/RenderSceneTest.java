/*
 * Builds SceneManager and its RenderScene on Robolectric with settings written to the default
 * preferences first. It then makes the GL host's calls by hand and checks renderer fields. Each
 * start stores the scene, sunrise 6, sunset 18, the hour and the weather code. It also clears the
 * CloudData singleton so the new manager reads that code. Later starts overwrite the same keys.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.talvozo.chillwallpaperproject.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class RenderSceneTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A scene at the given stored hour, through the GL host's calls. */
    private SceneManager start(int scene, float hour, int weatherCode) {
        prefs.edit().putInt(context.getString(R.string.selected_scene), scene)
                .putFloat(context.getString(R.string.sunriseTimeFloatKey), 6F)
                .putFloat(context.getString(R.string.sunsetTimeFloatKey), 18F)
                .putFloat(context.getString(R.string.systemTime), hour)
                .putInt("weather_code_int_key", weatherCode).commit();
        // Without this reset the singleton would keep the weather of an earlier start.
        CloudData.instance = null;
        SceneManager manager = new SceneManager(context, null, 48F, 2F, false);
        RenderScene renderer = manager.renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        frames(renderer, 3);
        return manager;
    }

    private static void frames(RenderScene renderer, int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
        }
    }

    @Test
    public void everySceneModeIsSetUpAndDrawnThroughEveryRenderer() {
        SceneManager manager = start(0, 12F, 1000);
        RenderScene renderer = manager.renderer;
        assertTrue(renderer.skyRenderer.skyTexture != 0 && renderer.starRenderer.dataReady);
        assertTrue(renderer.shootingStarRenderer != null && renderer.fireflyRenderer != null && renderer.windRenderer != null);
        assertTrue(renderer.weatherReady);
        // Mode 7 is left out. The layers array pairs each mode with its expected layer count, and
        // -1 skips the check for mode 3.
        int[] modes = { 0, 1, 2, 3, 4, 5, 6, 8, 9, 10 };
        int[] layers = { 5, 5, 5, -1, 5, 6, 0, 9, 0, 2 };
        for (int i = 0; i < modes.length; i++) {
            prefs.edit().putInt(context.getString(R.string.selected_scene), modes[i]).commit();
            // The scene is stored first and then flagged as changed, so the next frames rebuild
            // from the stored value.
            manager.sceneChanged = true;
            float treeTime = renderer.landscapeRenderer.treeRenderer.time;
            frames(renderer, 2);
            assertEquals(modes[i], renderer.sceneMode);
            assertEquals(modes[i], renderer.landscapeRenderer.mode);
            if (layers[i] >= 0) {
                assertEquals(layers[i], renderer.landscapeRenderer.layerCount);
                assertEquals(layers[i], manager.layerCount);
            }
            // The cloud layer limit is 2 in mode 3, 0 in mode 6 and 4 otherwise. The tree
            // animation advances in every mode except 3.
            assertEquals(modes[i] == 3 ? 2 : modes[i] == 6 ? 0 : 4, renderer.cloudLayerLimit);
            assertEquals(modes[i] != 3, renderer.landscapeRenderer.treeRenderer.time > treeTime);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void layersStackAlikeOnAViewTooBigForTheirBitmaps() {
        // The same layout at 1.2 times the size: its 2400-wide layers are drawn into 2048-wide bitmaps.
        RenderScene renderer = start(8, 12F, 1000).renderer;
        float[][] depths = new float[2][];
        int[][] sizes = {{1080, 2000}, {1296, 2400}};
        for (int i = 0; i < 2; i++) {
            renderer.onSurfaceChanged(null, sizes[i][0], sizes[i][1]);
            frames(renderer, 1);
            // The array is cloned so the first snapshot survives even if the renderer writes into
            // the same array again.
            depths[i] = renderer.landscapeRenderer.layerDepthY.clone();
        }
        assertArrayEquals(depths[0], depths[1], 0.01F);
    }

    @Test
    public void skyColoursFollowTheHour() {
        float[] noon = start(0, 12F, 1000).renderer.skyRenderer.gradientColors;
        float[] midnight = start(0, 0F, 1000).renderer.skyRenderer.gradientColors;
        float noonLight = 0F;
        float midnightLight = 0F;
        // gradientColors holds three RGBA colours in 12 floats, and i % 4 == 3 is each alpha. Only
        // red, green and blue are summed, and noon must beat midnight by more than 0.5.
        for (int i = 0; i < 12; i++) {
            if (i % 4 != 3) {
                noonLight += noon[i];
                midnightLight += midnight[i];
            }
        }
        assertTrue(noonLight > midnightLight + 0.5F);
    }

    @Test
    public void precipitationOnlyWhenTheWeatherRainsOrSnows() {
        // Only the first two codes give a rain or snow mode (1 and 0); the other two give mode 4.
        assertEquals(1, start(0, 12F, 1183).renderer.precipitationRenderer.particleMode);
        assertEquals(0, start(0, 12F, 1213).renderer.precipitationRenderer.particleMode);
        assertEquals(4, start(0, 12F, 1000).renderer.precipitationRenderer.particleMode);
        assertEquals(4, start(0, 12F, 1009).renderer.precipitationRenderer.particleMode);
    }

    @Test
    public void sunAndMoonFollowTheirStoredTimes() {
        // Moonrise 11 and moonset 23 put 17 inside the moon's window and 2 outside it, so the moon
        // should stand higher at 17.
        prefs.edit().putFloat(context.getString(R.string.todayMoonriseTimeFloatKey), 11F)
                .putFloat(context.getString(R.string.todayMoonsetTimeFloatKey), 23F).commit();
        RenderScene noon = start(0, 12F, 1000).renderer;
        RenderScene morning = start(0, 7F, 1000).renderer;
        // Index 1 of the position vector is height. The sun must be higher at noon than at 7, and
        // above 0 at noon.
        assertTrue(noon.sunRenderer.getPositionVector()[1] > morning.sunRenderer.getPositionVector()[1]);
        assertTrue(noon.sunRenderer.getPositionVector()[1] > 0F);
        RenderScene evening = start(0, 17F, 1000).renderer;
        RenderScene night = start(0, 2F, 1000).renderer;
        assertTrue(evening.moonRenderer.moonY > night.moonRenderer.moonY);
    }

    @Test
    public void theSunHasItsGlowAtNoonAndIsDrawnToIt() {
        SunRenderer sun = start(0, 12F, 1000).renderer.sunRenderer;
        // glowRadius must already be set after the start frames, since the scale check divides by
        // it.
        assertTrue(sun.glowRadius > 0F);
        // drawSun's pulse keeps the drawn scale between 0.25 and 0.27 of the glow.
        assertEquals(0.26F, sun.smoothedScale / sun.glowRadius, 0.01F);
    }

    @Test
    public void aRandomTimeGlidesToItsTargetAndIsKept() {
        RenderScene renderer = start(0, 12F, 1000).renderer;
        SceneManager manager = renderer.sceneManager;
        prefs.edit().putBoolean(manager.randomTimeSwitchKey, true).putBoolean(manager.randomTimeNeededKey, true).commit();
        // With both random-time keys on, updateTime chooses randomTimeTarget. Sixty updates of 0.1
        // seconds, six seconds in all, must reach that target and clear it to null.
        manager.updateTime();
        float target = renderer.randomTimeTarget;
        for (int i = 0; i < 60; i++) {
            renderer.updateScene(0.1F);
        }
        assertEquals(null, renderer.randomTimeTarget);
        // The target may lie past 24, so the hour is compared modulo 24. A further second of
        // updates must leave it there rather than return to the stored 12.
        assertEquals(target % 24F, manager.currentHour, 0.01F);
        renderer.updateScene(1F);
        assertEquals(target % 24F, manager.currentHour, 0.01F);
        assertNotEquals(12F, manager.currentHour, 0.01F);
    }
}
