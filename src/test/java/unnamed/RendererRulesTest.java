/*
 * Calls single renderers of a fresh SceneManager directly, setting its weather fields by hand, to
 * check the thunder and precipitation rules. setUp gives the renderer a 1080 by 1920 surface but
 * draws no frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RendererRulesTest {
    private SceneManager sm;
    private RenderScene scene;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sm = new SceneManager(context, null, 48f, 11f, false);
        scene = sm.renderer;
        scene.onSurfaceCreated(null, null);
        scene.onSurfaceChanged(null, 1080, 1920);
    }

    @Test
    public void boltSpawnsOnlyInAThunderstormFlashesAndEnds() {
        ThunderRenderer thunder = scene.thunderRenderer;
        // The clock is set to 100 seconds. With code 1000 no bolt starts; with 1087 one does, and
        // its next wave must be scheduled after that time.
        thunder.elapsedTimeTracker = 100f;
        sm.weatherCode = 1000;
        thunder.spawnWave();
        assertFalse(thunder.active);

        sm.weatherCode = 1087;
        thunder.spawnWave();
        assertTrue(thunder.active && thunder.quadCount > 0 && thunder.waveSegments[0] > 0);
        assertTrue(thunder.nextWaveTime > thunder.elapsedTimeTracker);

        // With waveTime just past waveSegments[0] / 240, the bolt must still be active with a
        // flash. With waveTime at 10, it must have ended and the flash must be back to zero.
        thunder.lastNanos = System.nanoTime();
        thunder.waveTime = thunder.waveSegments[0] / 240f + 0.05f;
        thunder.drawFrame();
        assertTrue(thunder.active && scene.effects.lightningFlash > 0f);

        thunder.waveTime = 10f;
        thunder.drawFrame();
        assertFalse(thunder.active);
        assertEquals(0f, scene.effects.lightningFlash, 0f);
    }

    @Test
    public void newPrecipitationKindResetsTheParticles() {
        PrecipitationRenderer precipitation = scene.precipitationRenderer;
        sm.isSnowing = false;
        sm.isRainCode = true;
        sm.weatherCode = 1069;
        precipitation.updateWeather(sm);
        precipitation.drawFrame();
        // Each particle takes 10 floats. Mode 3 with 950 particles must set slot 7 to 1 for even
        // particles and to 0 for odd ones.
        assertEquals(3, precipitation.particleMode);
        assertEquals(950, precipitation.particleCount);
        for (int i = 0; i < 950; i++) {
            assertEquals(i % 2 == 0 ? 1f : 0f, precipitation.particleState[i * 10 + 7], 0f);
        }

        // A new code resets the pool: 800 particles, slot 7 set on every one, and each x and y
        // within 1.75 and 1.7.
        sm.weatherCode = 1195;
        precipitation.updateWeather(sm);
        precipitation.drawFrame();
        assertEquals(800, precipitation.particleCount);
        for (int i = 0; i < 800; i++) {
            float[] state = precipitation.particleState;
            assertEquals(1f, state[i * 10 + 7], 0f);
            assertTrue(Math.abs(state[i * 10]) <= 1.75f && Math.abs(state[i * 10 + 1]) <= 1.7f);
        }
    }
}
