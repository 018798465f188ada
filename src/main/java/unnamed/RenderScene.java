/*
 * Runs the wallpaper's GL callbacks in a fixed order. The constructor builds the renderers that
 * need no GL context. onSurfaceCreated builds the three that do and compiles every program, then
 * replays the stored settings. onSurfaceChanged hands the new size to each renderer and lays out
 * the landscape; it uses renderers made in onSurfaceCreated, so it must follow it. onDrawFrame
 * clears, brings the state up to date through updateScene and draws. The released flag, set by
 * releaseResources, stops each callback just after its clear or viewport step. Overlay colours
 * come from effects and dimOverlay, which are written through setDimAmount and by other classes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;

import com.talvozo.chillwallpaperproject.R;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The scene's GL renderer: owns every renderer and the state SceneManager and the renderers share.
 * Each frame SceneManager brings its state up to date (flags set by the settings, then the clock
 * once a second, or every frame while a random time is being animated) and the renderers update
 * and draw back to front. Renderers whose constructor makes GL calls are built on the GL thread.
 */
public final class RenderScene implements GLSurfaceView.Renderer {
    /**
     * Length of the glide to a random time. Progress grows by dt / 4 per frame, so at 60 fps (dt
     * about 0.0167) it reaches 1 after about 240 frames.
     */
    public static final float RANDOM_TIME_SECONDS = 4.0F;
    /**
     * Shared zero-length result of getHeightValues and getThresholds when there are no layers, so
     * callers always get an array and never null.
     */
    public static final float[] EMPTY = new float[0];

    /** Light the scene casts: the moon's colour (rgb first). */
    public static final class Light {
        /**
         * Set in the constructor to the very array MoonRenderer holds as lightData, so it follows
         * that renderer's writes with no copying.
         */
        public float[] color;
    }

    /** Short-lived effects: the lightning flash 0..1 that ThunderRenderer writes. */
    public static final class Effects {
        /**
         * Drawn each frame as a white overlay at half this value over the clouds, so a flash of 1
         * gives overlay alpha 0.5.
         */
        public float lightningFlash;
    }

    public final SceneManager sceneManager;
    public final Context context;
    public final SharedPreferences prefs;
    public boolean isLiveEngine;
    public boolean randomTimeActive;
    /**
     * Non-null while a glide to a random time runs. updateScene treats that as its glide flag and
     * sets it back to null once progress reaches 1.
     */
    public Float randomTimeTarget;
    /**
     * The glide runs from randomTimeStart to randomTimeStart + randomTimeDelta. randomTimeCurrent
     * holds that value before it is wrapped into 24 hours.
     */
    public float randomTimeStart;
    public float randomTimeCurrent;
    public float randomTimeDelta;
    /**
     * Share of the glide done, 0..1, clamped at 1 in updateScene.
     */
    public float randomTimeProgress;
    public int sceneMode;
    public int cloudLayerLimit = 4;
    public boolean seasonalScene;
    /**
     * Set true in onSurfaceCreated just before the first precipitation and wind update, after
     * every renderer exists.
     */
    public boolean weatherReady;
    /**
     * Once true, the GL callbacks go no further than their clear or viewport step, and onDrawFrame
     * nulls the renderers.
     */
    public boolean released;
    /**
     * Scales only the viewport; width and height keep the full surface size. A 0.5 scale on a
     * 1080x1920 surface gives a 540x960 viewport.
     */
    public float renderScale = 1.0F;
    public int width;
    public int height;
    /**
     * RGBA of the last overlay of each frame. setDimAmount writes only its alpha, and at alpha 0
     * drawOverlay draws nothing.
     */
    public final float[] dimOverlay = { 0.0F, 0.0F, 0.0F, 0.0F };
    public final Light moonLight = new Light();
    public final Effects effects = new Effects();
    public final WindState windState = new WindState();

    /**
     * Built on the first surface creation and kept across later ones, unlike the shooting-star,
     * firefly and wind renderers, which are rebuilt there.
     */
    public SkyRenderer skyRenderer;
    public StarfieldRenderer starRenderer;
    public AuroraRenderer auroraRenderer;
    public GlowEffect glowEffect;
    public SunRenderer sunRenderer;
    public MoonRenderer moonRenderer;
    public EasterEggRenderer easterEggRenderer;
    public ShootingStarRenderer shootingStarRenderer;
    public ThunderRenderer thunderRenderer;
    public ContrailRenderer contrailRenderer;
    public RainbowRenderer rainbowRenderer;
    public CloudLayerRenderer cloudLayerRenderer;
    public CloudRenderer cloudRenderer;
    public WallpaperRenderer landscapeRenderer;
    public MonolithManager monolithRenderer;
    public FireflyRenderer fireflyRenderer;
    public WindRenderer windRenderer;
    public PrecipitationRenderer precipitationRenderer;
    public ParticleRenderer particleRenderer;
    public SplashRenderer splashRenderer;

    /**
     * Program, attribute and uniform of the one-colour full-screen overlay, all made again in each
     * onSurfaceCreated.
     */
    public int overlayProgram;
    public int overlayPositionLoc;
    public int overlayColorLoc;
    /**
     * Built once at construction and reused across surface creations, unlike the overlay program.
     */
    public final FloatBuffer overlayQuad = CryptoUtils.floatBuffer(CryptoUtils.QUAD);
    /**
     * Zero until the first frame, which therefore gets a dt of 0.
     */
    public long lastFrameNanos;
    /**
     * Running sum of the clamped frame times; the monolith scene takes it as its clock.
     */
    public float seconds;
    /**
     * Seconds since the last clock update. onSurfaceCreated sets it to 1 so the next frame runs
     * the once-a-second update at once.
     */
    public float sinceTick;

    /** Built by SceneManager's constructor, before most of its fields are set: no renderer reads them here. */
    public RenderScene(SceneManager sceneManager, Context context, SharedPreferences prefs) {
        this.sceneManager = sceneManager;
        this.context = context;
        this.prefs = prefs;
        this.isLiveEngine = context instanceof WallpaperService;
        // The moon renderer comes first so moonLight can share its light array on the next line.
        moonRenderer = new MoonRenderer(this, context, prefs);
        moonLight.color = moonRenderer.lightData;
        glowEffect = new GlowEffect(this, context, prefs);
        sunRenderer = new SunRenderer(this, context, false, prefs);
        // The starfield takes sunRenderer, so the sun renderer must be built before it.
        starRenderer = new StarfieldRenderer(context, sunRenderer, prefs);
        auroraRenderer = new AuroraRenderer(this, context, prefs);
        easterEggRenderer = new EasterEggRenderer(this, context, prefs);
        thunderRenderer = new ThunderRenderer(context, this, sceneManager);
        contrailRenderer = new ContrailRenderer(this, context, prefs);
        rainbowRenderer = new RainbowRenderer(this, context, prefs);
        cloudLayerRenderer = new CloudLayerRenderer(this, context, prefs);
        cloudRenderer = new CloudRenderer(this, context, prefs);
        landscapeRenderer = new WallpaperRenderer(context, prefs);
        monolithRenderer = new MonolithManager(context, prefs);
        precipitationRenderer = new PrecipitationRenderer(context, prefs);
        particleRenderer = new ParticleRenderer(this, context, prefs);
        splashRenderer = new SplashRenderer(this, context, prefs);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // After release, no GL objects are made for a new surface.
        if (released) {
            return;
        }
        // The sky renderer object is kept across surfaces, but initGl below still runs for it each
        // time.
        if (skyRenderer == null) {
            skyRenderer = new SkyRenderer(this, context, prefs);
        }
        // These three make their programs in their constructors, so a new GL context needs new ones.
        SceneManager manager = sceneManager;
        shootingStarRenderer = new ShootingStarRenderer(manager, context, prefs);
        fireflyRenderer = new FireflyRenderer(manager, context, prefs);
        windRenderer = new WindRenderer(context, prefs);
        // Each renderer built in the constructor gets its GL objects here, once per surface
        // creation.
        skyRenderer.initGl();
        starRenderer.initGl();
        auroraRenderer.initGl();
        glowEffect.initGl();
        sunRenderer.initGl();
        moonRenderer.initGl();
        easterEggRenderer.initGl();
        thunderRenderer.initGl();
        contrailRenderer.initGl();
        rainbowRenderer.initGl();
        cloudLayerRenderer.initGl();
        cloudRenderer.initGl();
        precipitationRenderer.initGl();
        particleRenderer.initGl();
        splashRenderer.initGl();
        overlayProgram = CryptoUtils.createProgram(context, "shaders/overlay/overlay.vert", "shaders/overlay/overlay.frag", "", "");
        overlayPositionLoc = GLES20.glGetAttribLocation(overlayProgram, "a_Position");
        overlayColorLoc = GLES20.glGetUniformLocation(overlayProgram, "u_Color");
        // The renderers built here and touch and tilt hear their settings now, and the weather can reach them all.
        String[] keys = { manager.precipitationsEnabledKey, manager.thunderEnabledKey, manager.particlesEnabledKey,
                manager.rainbowEnabledKey, manager.windParticlesEnabledKey, manager.shootingStarsEnabledKey,
                manager.contrailsEnabledKey, manager.easterEggsEnabledKey, manager.fogEnabledKey,
                manager.fireflyEnabledKey, manager.auroraEnabledKey, manager.auroraSpeedKey, manager.sceneIndexKey,
                manager.sunEnabledKey, manager.moonEnabledKey, manager.dimKey, context.getString(R.string.cloud_drift_key),
                manager.scrollEnableKey, context.getString(R.string.gyroParallaxKey), context.getString(R.string.swipeSensitivityKey) };
        // Replays each key as if that setting had just changed, so the renderers built above pick
        // up the stored values.
        for (String key : keys) {
            manager.onPreferenceChanged(key);
        }
        weatherReady = true;
        // Runs after weatherReady is set, and needsColorUpdate makes the next frame recompute
        // colours. sinceTick of 1 makes that frame run the clock update as well.
        manager.updatePrecipitationAndWind();
        manager.needsColorUpdate = true;
        sinceTick = 1.0F;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The size is stored even after release.
        this.width = width;
        this.height = height;
        // The viewport is set before the released check and scaled by renderScale. For example, a
        // scale of 0.75 on a 1440-pixel width gives 1080.
        GLES20.glViewport(0, 0, (int) (width * renderScale), (int) (height * renderScale));
        if (released) {
            return;
        }
        SceneManager manager = sceneManager;
        skyRenderer.onSurfaceChanged(width, height);
        starRenderer.onSurfaceChanged(width, height);
        // Stars are regenerated from the scene's seed only after the star renderer has learned the
        // new size.
        starRenderer.generateStars(manager.seed);
        auroraRenderer.onSurfaceChanged(width, height);
        glowEffect.onSurfaceChanged(width, height);
        sunRenderer.onSurfaceChanged(width, height);
        moonRenderer.onSurfaceChanged(width, height);
        easterEggRenderer.onSurfaceChanged(width, height);
        // Float division. A 1080 by 1920 surface gives 0.5625.
        shootingStarRenderer.aspectRatio = (float) width / height;
        thunderRenderer.onSurfaceChanged(width, height);
        contrailRenderer.onSurfaceChanged(width, height);
        rainbowRenderer.onSurfaceChanged(width, height);
        cloudLayerRenderer.onSurfaceChanged(width, height);
        cloudRenderer.onSurfaceChanged(width, height);
        // Landscape programs are made before setupScene lays out the layers for the scene mode and
        // seed. The resulting layerCount is then copied back to the manager.
        landscapeRenderer.initPrograms(context, width, height);
        landscapeRenderer.setupScene(manager.sceneMode, manager.seed);
        manager.layerCount = landscapeRenderer.layerCount;
        monolithRenderer.setupScene(width, height);
        fireflyRenderer.onSurfaceChanged(width, height);
        windRenderer.onSurfaceChanged(width, height);
        precipitationRenderer.onSurfaceChanged(width, height);
        particleRenderer.onSurfaceChanged(width, height);
        splashRenderer.onSurfaceChanged(width, height);
        manager.needsColorUpdate = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = System.nanoTime();
        // The first frame gets 0, and any gap over 0.1 s is clamped. After a 5 s pause, animations
        // therefore advance by 0.1 s, not 5.
        float dt = lastFrameNanos == 0L ? 0.0F : Math.min(0.1F, (now - lastFrameNanos) / 1.0E9F);
        lastFrameNanos = now;
        seconds += dt;
        // The clear runs before the released check, so a released scene shows black.
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (released) {
            // Runs on the GL thread inside a frame. Since released stays set, each later frame
            // also ends here.
            dropRenderers();
            return;
        }
        // State is brought up to date before any draw, so every renderer sees the same frame's
        // time and colours.
        updateScene(dt);
        SceneManager manager = sceneManager;
        // Drawn back to front: sky, stars and lights, sky objects, then clouds. The lightning
        // overlay sits over the clouds but under the landscape.
        skyRenderer.draw();
        starRenderer.update(manager);
        starRenderer.draw();
        auroraRenderer.draw(dt);
        glowEffect.draw(dt);
        sunRenderer.drawSun();
        moonRenderer.draw(dt);
        easterEggRenderer.draw(dt);
        shootingStarRenderer.updateAndDraw(dt);
        thunderRenderer.drawFrame();
        contrailRenderer.draw(dt);
        rainbowRenderer.draw(dt);
        cloudLayerRenderer.draw(dt);
        cloudRenderer.draw(dt);
        drawOverlay(1.0F, 1.0F, 1.0F, effects.lightningFlash * 0.5F);
        if (manager.sceneMode == 3) {
            // 1 by day and 0 by night. Through dawn or morning it follows dayProgress upward,
            // otherwise downward, so dayProgress 0.3 in the evening gives 0.7.
            float windowDayMix = manager.isDay ? 1.0F : manager.isNight ? 0.0F
                    : manager.isDawn || manager.isMorning ? manager.dayProgress : 1.0F - manager.dayProgress;
            // Scroll is passed as a share of the width, with the width floored at 1 so a zero
            // width never divides by zero.
            monolithRenderer.draw(manager.scrollX / Math.max(1, width), skyRenderer.skyTexture, seconds, windowDayMix);
        } else {
            WallpaperRenderer landscape = landscapeRenderer;
            if (landscape.treeRenderer != null) {
                landscape.treeRenderer.time += dt;
            }
            // Each landscape layer is drawn in turn from index 0, with the sky texture, sun,
            // aurora and moon light, and wind direction.
            for (int layer = 0; layer < landscape.layerCount; layer++) {
                landscape.drawLayers(layer, manager.scrollX, skyRenderer.skyTexture, sunRenderer.getPositionVector(),
                        manager.themeColors.colorData, auroraRenderer.lightData, moonRenderer.getMoonPosition(),
                        moonRenderer.lightData, windState.dirX(), manager);
            }
        }
        fireflyRenderer.update(dt);
        fireflyRenderer.draw();
        windRenderer.draw(dt, windState);
        precipitationRenderer.updateWeather(manager);
        precipitationRenderer.drawFrame();
        particleRenderer.draw(dt);
        splashRenderer.draw(dt);
        // The dim overlay comes last, so it darkens everything, particles included.
        drawOverlay(dimOverlay[0], dimOverlay[1], dimOverlay[2], dimOverlay[3]);
    }

    /**
     * Brings SceneManager up to date: the flags the settings set, then the clock and everything
     * that follows from it once a second. While a random time is set, the shown hour glides to it.
     */
    public final void updateScene(float dt) {
        SceneManager manager = sceneManager;
        // Horizontal scroll combines finger drag and gyro tilt; vertical scroll comes from tilt
        // alone.
        manager.scrollX = manager.dragOffset + manager.gyroTiltX;
        manager.scrollY = manager.gyroTiltY;
        // Each flag is cleared before its work runs, and scene and cloud changes also ask for new
        // colours.
        if (manager.sceneChanged) {
            manager.sceneChanged = false;
            manager.refresh();
            manager.needsColorUpdate = true;
        }
        if (manager.needsCloudUpdate) {
            manager.needsCloudUpdate = false;
            manager.updateWeather(false);
            manager.needsColorUpdate = true;
        }
        if (manager.needsWindUpdate) {
            manager.needsWindUpdate = false;
            manager.updatePrecipitationAndWind();
        }
        sinceTick += dt;
        // A glide runs while randomTimeTarget is set. The target itself is not read here, only the
        // start and delta.
        boolean gliding = randomTimeTarget != null;
        if (gliding) {
            randomTimeProgress = Math.min(1.0F, randomTimeProgress + dt / RANDOM_TIME_SECONDS);
            // Smoothstep easing, 3p² − 2p³. A progress of 0.25 gives 0.15625 and 0.5 gives 0.5, so
            // the hour starts and ends slowly.
            float eased = randomTimeProgress * randomTimeProgress * (3.0F - 2.0F * randomTimeProgress);
            randomTimeCurrent = randomTimeStart + randomTimeDelta * eased;
            // Wraps into 0..24. A start of 22 with a delta of 5 reaches 27, which is shown as 3.
            manager.cachedTime = randomTimeCurrent % 24.0F;
        }
        // During a glide the clock update runs every frame; otherwise it runs once sinceTick
        // reaches 1 s.
        if (gliding || sinceTick >= 1.0F) {
            sinceTick = 0.0F;
            manager.updateTimeAndPalettes();
            manager.updateEffects();
            manager.needsColorUpdate = true;
            if (gliding && randomTimeProgress >= 1.0F) {
                // The target hour is stored now (updatePhaseTimes), so the clock reads it from there.
                randomTimeTarget = null;
                manager.cachedTime = -1.0F;
            }
        }
        if (manager.needsColorUpdate || manager.needsRedraw) {
            // The hdr setting is stored as a percent, so 100 gives 1.0. It is read again on every
            // colour update, so a change shows without a new surface.
            landscapeRenderer.hdr = prefs.getInt(context.getString(R.string.hdr_key), 100) * 0.01F;
            manager.updateColors();
            manager.computeUiColors();
            manager.needsColorUpdate = false;
            manager.needsRedraw = false;
        }
    }

    /** A full-screen quad of one colour over what is drawn; nothing when clear. */
    public final void drawOverlay(float red, float green, float blue, float alpha) {
        // Alpha of 0 or less draws nothing, and alpha above 1 is clamped to 1 below.
        if (alpha <= 0.0F) {
            return;
        }
        CryptoUtils.useBlended(overlayProgram, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUniform4f(overlayColorLoc, red, green, blue, Math.min(1.0F, alpha));
        CryptoUtils.drawQuad(overlayPositionLoc, overlayQuad);
    }

    /** Sky colour stops from SceneManager: three RGBA colours and their positions (end, mid, start). */
    public final void setSkyColors(float[] rgba, float[] fadeLevels) {
        SkyRenderer sky = skyRenderer;
        // Before the first surface creation there is no sky renderer, and these colours are
        // dropped.
        if (sky != null) {
            // Cloned so later writes to the caller's array do not reach the sky.
            sky.gradientColors = rgba.clone();
            sky.endStop = fadeLevels[0];
            sky.midStop = fadeLevels[1];
            sky.startStop = fadeLevels[2];
            sky.hasMidStop = true;
            sky.textureDirty = true;
        }
    }

    public final void setDimAmount(float amount) {
        // Sets alpha only. Values above 1 are clamped when drawn, and 0 or less hides the dim.
        dimOverlay[3] = amount;
    }

    public final float[] getHorizonColor() {
        // Null before the sky renderer exists and after release.
        return skyRenderer != null ? skyRenderer.skyColor : null;
    }

    /** Landscape layer heights in pixels, back layer first; empty without layers. */
    public final float[] getHeightValues() {
        // Checks both the renderer and its array for null, so after release callers get EMPTY.
        float[] heights = landscapeRenderer != null ? landscapeRenderer.layerHeights : null;
        return heights != null ? heights : EMPTY;
    }

    /**
     * Per landscape layer, the share of the view height above the layer's top edge (0..1), which
     * with the layer's height places the sun's horizon; empty without layers.
     */
    public final float[] getThresholds() {
        float[] depths = landscapeRenderer != null ? landscapeRenderer.layerDepthY : null;
        if (depths == null) {
            return EMPTY;
        }
        float[] shares = new float[depths.length];
        for (int i = 0; i < depths.length; i++) {
            // A depth of 0.3 gives 0.7. Depths outside 0..1 are clamped, so 1.2 gives 0.
            shares[i] = Math.max(0.0F, Math.min(1.0F, 1.0F - depths[i]));
        }
        return shares;
    }

    /** Share of the surface size drawn into, applied at the next surface change. */
    public final void setRenderScale(float scale) {
        // Read only by onSurfaceChanged, so the viewport changes at the next surface change.
        renderScale = scale;
    }

    /** From the next frame on only the clear colour is drawn, and the renderers are let go. */
    public final void releaseResources() {
        // Only sets the flag; the next onDrawFrame does the nulling on the GL thread.
        released = true;
    }

    /** Runs on the GL thread, so no frame is drawing while the renderers go. */
    public final void dropRenderers() {
        // After this, the GL callbacks must stop at their released checks, since every renderer
        // reference below is null.
        skyRenderer = null;
        starRenderer = null;
        auroraRenderer = null;
        glowEffect = null;
        sunRenderer = null;
        moonRenderer = null;
        easterEggRenderer = null;
        shootingStarRenderer = null;
        thunderRenderer = null;
        contrailRenderer = null;
        rainbowRenderer = null;
        cloudLayerRenderer = null;
        cloudRenderer = null;
        landscapeRenderer = null;
        monolithRenderer = null;
        fireflyRenderer = null;
        windRenderer = null;
        precipitationRenderer = null;
        particleRenderer = null;
        splashRenderer = null;
    }
}
