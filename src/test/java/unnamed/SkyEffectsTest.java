/*
 * Robolectric tests that build a SceneManager straight from the application context, take its
 * RenderScene, set the manager's day-phase and weather fields directly, and then step the sky
 * renderers with draw(0.5f). They cover contrails, moon phase, aurora and cloud layers. The
 * renderers read the manager's state, so each test sets the fields and calls updateEffects,
 * updatePhase, updateWeather or onPreferenceChanged before drawing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvozo.chillwallpaperproject.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkyEffectsTest {
    private Context context;
    private SceneManager sm;
    private RenderScene scene;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sm = new SceneManager(context, null, 48f, 11f, false);
        scene = sm.renderer;
    }

    /**
     * Clears the dawn, morning, evening and dusk flags, so exactly one of night and day is set,
     * and puts dayProgress at mid-phase.
     */
    private void setNight(boolean night) {
        sm.isDawn = sm.isMorning = sm.isEvening = sm.isDusk = false;
        sm.isNight = night;
        sm.isDay = !night;
        sm.dayProgress = 0.5f;
    }

    @Test
    public void contrailCrossesOnlyAClearDaySkyAndThenEnds() {
        ContrailRenderer contrails = scene.contrailRenderer;
        sm.cloudCover = 10;
        sm.precipAmount = 0;
        setNight(true);
        // Contrails take the phase through updatePhase. At night, 200 frames leave every contrail
        // idle.
        contrails.updatePhase(sm.dayProgress, sm.getPhaseFlags());
        for (int i = 0; i < 200; i++) contrails.draw(0.5f);
        for (Contrail c : contrails.contrails) assertEquals(Contrail.IDLE, c.state);

        setNight(false);
        contrails.updatePhase(sm.dayProgress, sm.getPhaseFlags());
        Contrail first = contrails.contrails[0];
        int frames = 0;
        while (first.state != Contrail.FLYING && frames++ < 400) contrails.draw(0.5f);
        assertEquals(Contrail.FLYING, first.state);
        while (first.state != Contrail.IDLE && frames++ < 800) contrails.draw(0.5f);
        assertEquals(Contrail.IDLE, first.state);
    }

    @Test
    public void moonLitShareAndSideFollowThePhase() {
        MoonRenderer moon = scene.moonRenderer;
        // A waning gibbous moon at 75% gives a phaseFactor of 0.75, a terminator of -0.5 and a lit
        // side of -1.
        sm.prefs.edit().putString(context.getString(R.string.moonPhaseKey), context.getString(R.string.waning_gibbous))
                .putString(context.getString(R.string.moonIlluminationKey), "75").commit();
        sm.updateEffects();
        assertEquals(0.75f, moon.phaseFactor, 1e-4f);
        assertEquals(-0.5f, moon.terminator, 1e-4f);
        assertEquals(-1f, moon.litSide, 0f);

        // updatePhase recomputes after the hemisphere flips, which moves the lit side to 1.
        sm.isSouthern = true;
        moon.updatePhase();
        assertEquals(1f, moon.litSide, 0f);
    }

    @Test
    public void auroraShowsOnlyAtNightInScenesThatAllowIt() {
        AuroraRenderer aurora = scene.auroraRenderer;
        sm.cloudCover = 0;
        setNight(true);
        sm.updateEffects();
        for (int i = 0; i < 20; i++) aurora.draw(0.5f);
        assertTrue(aurora.alpha > 0.5f);

        // With the all-scenes option off, scene 4 hides the aurora on the next frame. Scene 0
        // still allows it, but daytime then hides it.
        sm.prefs.edit().putBoolean(sm.auroraAllScenesKey, false).commit();
        sm.sceneMode = 4;
        sm.onPreferenceChanged(sm.auroraAllScenesKey);
        aurora.draw(0.5f);
        assertEquals(0f, aurora.alpha, 0f);

        sm.sceneMode = 0;
        sm.onPreferenceChanged(sm.auroraAllScenesKey);
        setNight(false);
        sm.updateEffects();
        aurora.draw(0.5f);
        assertEquals(0f, aurora.alpha, 0f);
    }

    @Test
    public void cloudsFollowTheWeathersCover() {
        CloudLayerRenderer layers = scene.cloudLayerRenderer;
        // Live weather is on with only low cloud at 0.8. Forty frames let the shown cover settle
        // on the target.
        sm.prefs.edit().putBoolean(sm.liveWeatherKey, true).putFloat("cloudLow", 0.8f)
                .putFloat("cloudMid", 0f).putFloat("cloudHigh", 0f).commit();
        scene.cloudLayerLimit = 4;
        for (int i = 0; i < 40; i++) layers.draw(0.5f);
        assertEquals(0.8f, layers.shownCover[0], 0.01f);
        assertEquals(0f, layers.shownCover[2], 0.01f);
        // The fog layer comes with a fog code and goes when the weather clears.
        int[] codes = {1135, 1000};
        for (int code : codes) {
            sm.weatherSource.weatherCode = code;
            sm.updateWeather(false);
            for (int i = 0; i < 40; i++) layers.draw(0.5f);
            assertEquals(code == 1135 ? 1f : 0f, layers.shownCover[3], 0.01f);
        }
        // A scene without cloud layers clears them.
        scene.cloudLayerLimit = 0;
        for (int i = 0; i < 40; i++) layers.draw(0.5f);
        assertEquals(0f, layers.shownCover[0], 0.01f);

        CloudRenderer clouds = scene.cloudRenderer;
        sm.cloudCover = 50;
        clouds.draw(0.5f);
        // A cover of 50 shows 6 clouds.
        assertEquals(6, clouds.visibleCount);
    }
}
