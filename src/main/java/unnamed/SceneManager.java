/*
 * Holds the shared scene state of a live wallpaper and pushes derived colors, flags and weather
 * values into the renderers reached through RenderScene. Inputs are the time of day, twilight
 * windows, season, weather code, cloud cover, touch and tilt, most of them read from
 * SharedPreferences. The constructor loads palettes and preference keys, then runs loadSunTimes,
 * updateTimeAndPalettes, updateScene, updateWeather(true), updateSeason and updateEffects in that
 * order, so each step finds the fields the previous one set. On the time path, updateTime sets
 * currentHour and dayProgress, updatePhaseTimes fills the phase tables, and updatePhases sets the
 * phase flags. updateColors then turns those flags, the season and the weather into per-layer
 * gradients in ThemeColors and swaps them in under that object's lock. Volatile flags such as
 * needsColorUpdate and sceneChanged are raised here for other threads to act on.
 */
package unnamed;

import android.app.WallpaperColors;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.hardware.SensorEvent;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;

import com.talvozo.chillwallpaperproject.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class SceneManager {

    public float auxValue;
    /**
     * Index passed to getPalette for the sunrise colors, read from sunrisePaletteKey in
     * updateTimeAndPalettes. A value of 0 also makes updatePalettes use the winter sunrise colors
     * for hills, and updateScene only rebuilds the palettes when this index or the sunset index is
     * 0.
     */
    public int sunrisePaletteIndex;
    public int sunsetPaletteIndex;
    /**
     * Fractional hour on a 0 to 24 clock, for example 18.5 for half past six in the evening.
     * updateTime writes it, and updatePhases and the progress math compare it against the twilight
     * bounds below.
     */
    public float currentHour;
    /**
     * Sunrise and sunset as fractional hours. loadSunTimes reads them with defaults of 6 and 18,
     * and updatePhaseTimes forces 6 and 18 when both are 0 outside polar day and polar night.
     */
    public float sunriseHour;
    public float sunsetHour;
    public CloudData weatherData;
    /**
     * updatePhases sets these flags together. isDawn is only true along with isMorning, isDusk
     * only along with isEvening, and polar day or polar night leaves only isDay or only isNight
     * set.
     */
    public boolean isDay;
    public boolean isDawn;
    public boolean isDusk;
    public boolean isMorning;
    /**
     * Position inside the current twilight window, set by updateTime. It runs from 0 to 0.5
     * between the window start and sunrise or sunset, and from 0.5 to 1 after that. It is -1
     * outside both windows and during polar day, and 1 during polar night.
     */
    public float dayProgress;
    public boolean isEvening;
    /**
     * Scroll offsets handed to the sun renderer's updatePosition on each color and effect update.
     */
    public float scrollX;
    public boolean isNight;
    public float scrollY;
    public boolean liveWeatherEnabled;
    /**
     * Value from 0 to 1, drawn uniformly by applyRandomWeather and also stored under the wind
     * strength preference key.
     */
    public float windStrength;
    public AuroraRenderer auroraRenderer;
    /**
     * Fraction of the year from 0 to 1. The cut points 0.216, 0.47 and 0.724 split it into the
     * four season bands that updateSeason and updateColors use.
     */
    public float seasonProgress;
    /**
     * True for scene modes 0, 1, 2 and 10, recomputed in updateScene; computeUiColors uses it to
     * pick the seasonal lightness and layer.
     */
    public boolean isSeasonalScene;
    public boolean isTouching;
    public String weatherDescription;
    /**
     * lastTouchX and lastTouchTime hold the previous touch sample, so onTouchEvent can turn each
     * ACTION_MOVE into a drag delta and a velocity in units per second.
     */
    public float lastTouchX;
    public long lastTouchTime;
    public float swipeVelocity;
    /**
     * Tilt offsets smoothed by onSensorChanged. Each sensor event moves them a quarter of the way
     * toward the new reading, and disabling gyro parallax resets both to 0.
     */
    public float gyroTiltX;
    /**
     * Wall-clock milliseconds of the last random season pick. It starts at 0, so the first
     * updateSeason call with random seasons enabled always counts the interval as elapsed.
     */
    public long lastSeasonChangeTime;
    public float gyroTiltY;
    /**
     * Consumed by updateScene: when random scene mode is on and this is true, a new scene is drawn
     * and the flag is cleared.
     */
    public boolean randomSceneRequested;
    public boolean isStormWeather;
    public boolean isClearSky;
    public boolean isCloudyWeather;
    public boolean randomWeatherEnabled;
    /**
     * True when weatherCode is in the rain code list that updateWeather switches on; updateColors
     * repeats a similar list on its own.
     */
    public boolean isRainCode;
    public boolean isSnowing;
    public boolean isMist;
    public boolean isFoggy;
    public boolean isTimeIndependent;
    /**
     * The preference stores a percent, and hazeScale is that percent times 0.0055, so 100 gives
     * 0.55 and 50 gives 0.275. onPreferenceChanged reapplies the same formula when the haze key
     * changes.
     */
    public float hazeScale = 1.0F; // Base value, will be set from prefs in constructor
    /**
     * Three sky colors filled by SkyRenderer.applyPalette. updateColors treats 0 in both slot 0
     * and slot 2 as not yet filled and applies the palette once more first. Slot 0 feeds night and
     * fog targets, slot 1 twilight bottoms, and slot 2 day bottoms.
     */
    public final int[] currentColors = new int[3];
    public final float[][] weightsTable = { { 1.0F, 1.5F, 2.0F }, { 1.0F, 1.5F, 2.0F }, { 1.0F, 1.0F, 1.0F },
            { 1.1F, 2.0F, 1.5F }, { 1.3F, 1.0F, 1.0F }, { 1.0F, 1.5F, 2.0F } };
    public final int[] dayColors = new int[3];
    public final int[] nightColors = new int[3];
    public final int[] winterColors = new int[3];
    /**
     * Five three-color palettes loaded in the constructor from the pink, golden, nordic, purple
     * and rose arrays; getPalette picks rows from this grid by index and scene.
     */
    public final int[][] paletteGrid = new int[5][3];
    public final int[] sunsetPinkColors = new int[3];
    public final int[] sunriseWinterColors = new int[3];
    public final int[] sunsetWinterColors = new int[3];
    public final int[] oceanSunsetColors = new int[3];
    /**
     * Twilight window bounds in hours. -1 means not loaded; loadSunTimes either keeps the stored
     * values or derives them around sunrise and sunset.
     */
    public float morningStartHour = -1.0F;
    public float morningEndHour = -1.0F;
    public float eveningStartHour = -1.0F;
    public float eveningEndHour = -1.0F;
    /**
     * Read from preferences in loadSunTimes. Either flag replaces the hour-based phase logic in
     * updateTime, updatePhaseTimes and updatePhases.
     */
    public boolean isPolarDay = false;
    public boolean isPolarNight = false;
    /**
     * Start and end hours of six phases, filled by updatePhaseTimes: morning start to sunrise,
     * sunrise to morning end, morning end to evening start, evening start to sunset, sunset to
     * evening end, and evening end to the next morning start. All are zero during polar day or
     * night.
     */
    public final float[] phaseStartTimes = new float[6];
    public final float[] phaseEndTimes = new float[6];
    /**
     * Horizontal drag accumulated by onTouchEvent, scaled by swipeSensitivity times 0.1 per pixel
     * of finger movement; reset to 0 on touch-down only if it has become NaN.
     */
    public float dragOffset = 0.0F;
    public float dragOffsetY = 0.0F;
    public boolean touchEnabled = true;
    public boolean gyroParallaxEnabled = true;
    public final boolean swipeSupported = true;
    /**
     * Number of landscape layers. updateScene copies it from the landscape renderer, and
     * updateColors caps its layer loop at min(layerCount, 16).
     */
    public int layerCount = 5;
    /**
     * Season index derived in updateSeason from seasonProgress: below 0.216 gives 3, below 0.47
     * gives 0, below 0.724 gives 1, below 0.97 gives 2, and anything higher gives 3 again.
     */
    public int seasonIndex = 1;
    public final float[] lightEdges = new float[] { 0.0F, 1.0F };
    /**
     * Copy of phaseFlags taken at the start of updatePhases, before the new flags are written;
     * slots 2 and 5 are stored as the previous day and night values.
     */
    public final boolean[] previousPhaseFlags = new boolean[6];
    /**
     * Passed with the sky colors to RenderScene.setSkyColors in updateColors.
     */
    public final float[] fadeLevels = new float[] { 1.0F, 0.5F, 0.0F };
    public boolean isRaining = true;
    /**
     * Cloud cover as a percent. updateWeather and updateCloudCover set it from live or manual
     * preferences, and updateColors scales the storm strength by it.
     */
    public int cloudCover = 0;
    /**
     * Phase flags in the order dawn, morning, day, dusk, evening, night, as written by
     * updatePhases. getPhaseFlags uses a separate buffer in which slots 3 and 4 are evening and
     * dusk, in that order.
     */
    public final boolean[] phaseFlags = new boolean[6];
    public final float[] tempBufferA = new float[11];
    public final float[] tempBufferB = new float[11];
    public final float[] tempBufferC = new float[11];
    /**
     * Per-layer drift speeds for scene 5, filled by setLocation; setLocation writes layerCount
     * entries, so layerCount must stay at or below the 15 slots here.
     */
    public final float[] driftSpeeds = new float[15];
    /**
     * Precipitation level. updatePrecipitationAndWind maps it to 0 to 30, applyRandomWeather draws
     * 0 to 29, and the renderers scale it by 0.01 or 0.05.
     */
    public int precipAmount = 0;
    /**
     * Manual weather values read by applyManualWeather when live weather is off; they are pushed
     * into CloudData with the scaling shown there.
     */
    public int cloudCoverValue = 50;
    public int precipValue = 0;
    /**
     * Numeric weather condition code, 1003 until a weather update runs. Several methods branch on
     * lists of these codes.
     */
    public int weatherCode = 1003;
    public int visibilityValue = 0;
    /**
     * Cross-thread signals. They are written here and on other threads, and volatile makes each
     * write visible to other threads without locking.
     */
    public volatile boolean needsRedraw = true;
    public volatile boolean needsColorUpdate = true;
    public volatile boolean needsCloudUpdate = true;
    public volatile boolean weatherChanged = true;
    /** Set to true when the scene mode changes. */
    public volatile boolean sceneChanged = false;
    public volatile boolean needsWindUpdate = false;
    /**
     * Raised to 60 on each touch-down in onTouchEvent.
     */
    public float frameRate = 24.0F;
    /**
     * onPreferenceChanged replaces this with the stored int times 0.03, so the default of 40 gives
     * 1.2. It scales drags and both tilt axes.
     */
    public float swipeSensitivity = 1.9499999F;
    /**
     * Three sky colors as twelve floats, in the order red, green, blue, alpha for each color,
     * rebuilt by getColorsRgba.
     */
    public final float[] colorsRgba = new float[12];
    /**
     * Scratch for ThemeColors2.splitArgbInto. The code reads slot 0 as alpha and slots 1 to 3 as
     * red, green and blue.
     */
    public final int[] argbBuffer = new int[4];
    public final float[] tmpHslA = new float[3];
    public final float[] tmpHslB = new float[3];
    /**
     * Fixed hour that getCurrentHour returns outside the live engine when it is 0 or more; -1
     * means no cached value.
     */
    public volatile float cachedTime = -1.0F;
    /**
     * Returned by getPhaseFlags and overwritten on each call, so callers must read it before the
     * next call.
     */
    public final boolean[] phaseFlagsBuffer = new boolean[6];
    /**
     * Sunrise, current hour and sunset, refreshed on each getSunTimes call.
     */
    public final float[] sunTimes = new float[3];
    public final float[] hslBuffer = new float[3];
    /**
     * Two UI colors returned by computeUiColors; both slots currently receive the same color.
     */
    public final int[] uiColors = new int[2];
    public final Context appContext;
    public float latitude;
    public float longitude;
    /**
     * Swaps the sensor axes in onSensorChanged. onPreferenceChanged sets it when the hemisphere
     * preference is anything other than 1.
     */
    public boolean isSouthern;
    public final Calendar calendar;
    public final SharedPreferences prefs;
    public final RenderScene renderer;
    /**
     * Four-state color sets from ThemeColors2.loadColorStates. The seven-row arrays below it are
     * rewritten by updatePaletteSetLayers whenever updatePalettes runs.
     */
    public final int[][] overcastPalettes;
    public final int[][] snowPalettes;
    public final int[][] mistPalettes;
    public final int[][] mistPalettes3;
    public final int[][] mountainPalettes;
    public final int[][] dunePalettes;
    public final int[][] hillPalettes;
    public final int[][] treePalettes;
    public final int[][] cloudPalettes;
    public final int[][] auroraPalettes;
    public final int[][] mistLayerPalettes;
    /**
     * Preference keys resolved once from string resources so per-frame code can compare and read
     * them without resource lookups.
     */
    public final String liveColorsKey;
    public final String randomTimeSwitchKey;
    public final String randomTimeNeededKey;
    public final String cloudPercentageKey;
    public final String manualColorsKey;
    public final String sunriseTimeKey;
    public final String sunsetTimeKey;
    public final String seedKey;
    public final String seedDefault;
    public final String selectedSceneKey;
    public final String liveWeatherKey;
    public final String cloudCoverKey;
    public final String systemTimeKey;
    public final String previousDayKey;
    public final String previousNightKey;
    public final String dayKey;
    public final String nightKey;
    public final String isDayKey;
    public final String currentSeasonKey;
    public final String precipitationsAmountKey;
    public final String sunEnabledKey;
    public final String moonEnabledKey;
    public final String sunriseTimeFloatKey;
    public final String sunsetTimeFloatKey;
    public final String scrollEnableKey;
    public final String weatherCodeKey;
    public final String defaultWeatherKey;
    public final String sceneIndexKey;
    public final String centerHavenKey;
    public final String uiColorsKey;
    public final String secondaryHintColorKey;
    public final String contrastKey;
    public final String darknessKey;
    public final String treeAmountKey;
    public final String randomSceneModeKey;
    public final String weatherCodeStoreKey;
    public final String defaultWeatherStoreKey;
    public final String sunrisePaletteKey;
    public final String sunsetPaletteKey;
    public final String precipitationsEnabledKey;
    public final String thunderEnabledKey;
    public final String particlesEnabledKey;
    public final String rainbowEnabledKey;
    public final String auroraEnabledKey;
    public final String auroraAllScenesKey;
    public final String auroraLightModeKey;
    public final String auroraSpeedKey;
    public final String windParticlesEnabledKey;
    public final String shootingStarsEnabledKey;
    public final String contrailsEnabledKey;
    public final String easterEggsEnabledKey;
    public final String fogEnabledKey;
    public final String fireflyEnabledKey;
    public final String dimKey;
    /**
     * Seed for the scene's Random. It is read from preferences with a default parsed from a string
     * resource, and is replaced by updateSeed when the stored value changes and by updateScene on
     * a random scene pick.
     */
    public long seed;
    public Random random;
    /**
     * Ninety percent of the stored action bar height, truncated to int; for example a stored 100
     * gives 90.
     */
    public final int topInset;
    /**
     * Selected scene number read from selectedSceneKey. Mode 6 skips the layer color work in
     * updateColors and the seed refresh in updateSeed.
     */
    public int sceneMode;
    public final CloudData weatherSource;
    public final PurchaseStatus moonData;
    public final ThemeColors2 paletteUtils;
    public final ThemeColors themeColors;

    /**
     * Builds the manager and runs the full first update. Field-backed arrays are loaded before the
     * preference reads, and the update calls at the end depend on every key and palette already
     * being set.
     */
    public SceneManager(Context context, RenderScene renderScene, float lat, float lon, boolean south) {
        int[] monolithSunriseColors = new int[3];
        int[] monolithSunsetColors = new int[3];
        new TimeUtil();
        new Paint();
        this.appContext = context.getApplicationContext();
        this.latitude = lat;
        this.longitude = lon;
        this.isSouthern = south;
        this.calendar = Calendar.getInstance();

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // sceneMode still holds its default 0 here, so setLocation skips the scene 5 drift loop,
        // which needs random; random is created further down.
        setLocation(lat, lon, south);

        // With no renderer passed in, a new RenderScene is built with this partly initialized
        // manager, so its constructor only sees the fields assigned above this point.
        if (renderScene == null) {
            this.renderer = new RenderScene(this, context, prefs);
        } else {
            this.renderer = renderScene;
        }

        Resources r = context.getResources();

        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);

        int mountainsColorSprings = context.getColor(R.color.mountainsColorSpring);
        int mountainsColorSummers = context.getColor(R.color.mountainsColorSummer);
        int mountainsColorAutumns = context.getColor(R.color.mountainsColorAutumn);
        int mountainsColorWinters = context.getColor(R.color.mountainsColorWinter);

        int mountainsSunsetSprings = context.getColor(R.color.mountainsSunsetSpring);
        int mountainsSunsetSummers = context.getColor(R.color.mountainsSunsetSummer);
        int mountainSunsetAutumns = context.getColor(R.color.mountainsSunsetAutumn);
        int mountainsSunsetWinters = context.getColor(R.color.mountainsSunsetWinter);

        int mountainSunSakuras = context.getColor(R.color.fujiSakuraColor);
        int mountainTrees = context.getColor(R.color.mountainSummerTreeColor);
        int mountainAutumnTrees = context.getColor(R.color.mountainAutumnTreeColor);
        int duneColorSummer = context.getColor(R.color.dunesColorSummer);
        int chillHillsColorSpring = context.getColor(R.color.chillHillsColorSpring);
        int chillHillsColorSummer = context.getColor(R.color.chillHillsColorSummer);
        int chillHillsColorAutumn = context.getColor(R.color.chillHillsColorAutumn);
        int chillHillsColorWinter = context.getColor(R.color.chillHillsColorWinter);
        int chillHillsSunsetSping = context.getColor(R.color.chillHillsSunsetSpring);
        int chillHillsSunsetSumer = context.getColor(R.color.chillHillsSunsetSummer);
        int chillHillsSunsetAutum = context.getColor(R.color.chillHillsSunsetAutumn);
        int chillHillsSunsetWinte = context.getColor(R.color.chillHillsSunsetWinter);

        // Each call takes sunrise, day, sunset and night array ids in that order; the overcast and
        // snow sets reuse their sunrise array for the sunset slot.
        this.overcastPalettes = ThemeColors2.loadColorStates(
                context,
                R.array.sunrise_Overcast_colors,
                R.array.day_Overcast_colors,
                R.array.sunrise_Overcast_colors,
                R.array.night_Overcast_colors);

        this.snowPalettes = ThemeColors2.loadColorStates(
                context,
                R.array.sunrise_Snow_colors,
                R.array.day_Snow_colors,
                R.array.sunrise_Snow_colors,
                R.array.night_Snow_colors);

        // Mist Palettes
        this.mistPalettes = ThemeColors2.loadColorStates(context,
                R.array.sunrise_Mist_colors, R.array.day_Mist_colors,
                R.array.sunset_Mist_colors, R.array.night_Mist_colors);

        this.mistPalettes3 = ThemeColors2.loadColorStates(context,
                R.array.sunrise_Mist_colors3, R.array.day_Mist_colors,
                R.array.sunset_Mist_colors3, R.array.night_gradient_colors3);

        System.getProperties().setProperty("", "true");

        // Seven rows of three colors each, matching the seven slots written by
        // updatePaletteSetLayers.
        this.mountainPalettes = new int[7][3];
        this.dunePalettes = new int[7][3];
        this.hillPalettes = new int[7][3];
        this.treePalettes = new int[7][3];
        this.cloudPalettes = new int[7][3];
        this.auroraPalettes = new int[7][3];
        this.mistLayerPalettes = new int[7][3];

        Resources resources = appContext.getResources();

        // Base day, night and winter-day gradients; updatePalettes feeds them into every layered
        // palette set.
        loadPaletteFromResources(resources, R.array.day_gradient_colors, this.dayColors);
        loadPaletteFromResources(resources, R.array.night_gradient_colors, this.nightColors);
        loadPaletteFromResources(resources, R.array.day_gradient_colors_winter, this.winterColors);

        int[][] paletteGridArr = this.paletteGrid;
        loadPaletteFromResources(resources, R.array.palette_pink, paletteGridArr[0]);
        loadPaletteFromResources(resources, R.array.palette_golden, paletteGridArr[1]);
        loadPaletteFromResources(resources, R.array.palette_nordic, paletteGridArr[2]);
        loadPaletteFromResources(resources, R.array.palette_purple, paletteGridArr[3]);
        loadPaletteFromResources(resources, R.array.palette_rose, paletteGridArr[4]);
        loadPaletteFromResources(resources, R.array.palette_pink_sunset, this.sunsetPinkColors);

        loadPaletteFromResources(resources, R.array.palette_monoliths_sunrise, monolithSunriseColors);
        loadPaletteFromResources(resources, R.array.palette_monoliths_sunset, monolithSunsetColors);

        loadPaletteFromResources(resources, R.array.sunrise_gradient_colors_winter, this.sunriseWinterColors);
        loadPaletteFromResources(resources, R.array.sunset_gradient_colors_winter, this.sunsetWinterColors);
        loadPaletteFromResources(resources, R.array.sunset_gradient_colors_ocean, this.oceanSunsetColors);

        // Cache frequently used keys
        this.liveColorsKey = r.getString(R.string.liveColorsKey);
        this.randomTimeSwitchKey = r.getString(R.string.randomTimeSwitchKey);
        this.randomTimeNeededKey = r.getString(R.string.randomTimeNeeded);
        this.cloudPercentageKey = context.getResources().getString(R.string.cloudPercentage);

        this.manualColorsKey = r.getString(R.string.manualColorsKey);
        this.sunriseTimeKey = r.getString(R.string.sunriseTimeFloatKey);
        this.sunsetTimeKey = r.getString(R.string.sunsetTimeFloatKey);
        this.seedKey = r.getString(R.string.seedKey);
        this.seedDefault = r.getString(R.string.seed);
        this.selectedSceneKey = r.getString(R.string.selected_scene);
        String actionBarKey = context.getString(R.string.action_bar_key);
        String actionBarHeightKey = context.getString(R.string.action_bar_height);
        this.liveWeatherKey = context.getString(R.string.l_w_k);
        this.cloudCoverKey = context.getString(R.string.cloudCoverKey);
        context.getString(R.string.windStrengthSeekKey);
        this.systemTimeKey = context.getString(R.string.systemTime);

        this.previousDayKey = context.getString(R.string.previousDay);
        this.previousNightKey = context.getString(R.string.previousNight);
        this.dayKey = context.getString(R.string.dayKey);
        this.nightKey = context.getString(R.string.nightKey);
        this.isDayKey = context.getString(R.string.isDay);
        context.getString(R.string.storm);
        this.currentSeasonKey = context.getString(R.string.current_season);
        this.precipitationsAmountKey = context.getString(R.string.precipitationsAmountKey);

        this.sunEnabledKey = r.getString(R.string.sunEnabledKey);
        this.moonEnabledKey = r.getString(R.string.moonEnabledKey);
        this.sunriseTimeFloatKey = r.getString(R.string.sunriseTimeFloatKey);
        this.sunsetTimeFloatKey = r.getString(R.string.sunsetTimeFloatKey);
        this.scrollEnableKey = r.getString(R.string.scrollEnableKey);

        this.weatherCodeKey = r.getString(R.string.weatherCode);
        this.defaultWeatherKey = r.getString(R.string.defaultWeather);
        this.sceneIndexKey = r.getString(R.string.sceneIndexKey);
        this.centerHavenKey = r.getString(R.string.center_haven_key);
        this.uiColorsKey = r.getString(R.string.ui_colors);
        this.secondaryHintColorKey = r.getString(R.string.secondaryHintColor);

        this.contrastKey = r.getString(R.string.contrast_key);
        this.darknessKey = r.getString(R.string.darkness_key);
        this.treeAmountKey = r.getString(R.string.treeAmountKey);

        this.randomSceneModeKey = r.getString(R.string.random_scene_mode_key);
        this.weatherCodeStoreKey = context.getResources().getString(R.string.weatherCode);
        this.defaultWeatherStoreKey = context.getResources().getString(R.string.defaultWeather);

        this.sunrisePaletteKey = context.getString(R.string.sunrise_palette_key);
        this.sunsetPaletteKey = context.getString(R.string.sunset_palette_key);

        this.precipitationsEnabledKey = r.getString(R.string.precipitationsEnabledKey);
        this.thunderEnabledKey = r.getString(R.string.thunderEnabledKey);
        this.particlesEnabledKey = r.getString(R.string.particlesEnabledKey);
        this.rainbowEnabledKey = r.getString(R.string.rainbowEnabledKey);
        this.auroraEnabledKey = r.getString(R.string.auroraEnabledKey);
        this.auroraAllScenesKey = r.getString(R.string.aurora_all_scenes_key);
        this.auroraLightModeKey = r.getString(R.string.aurora_light_mode_key);
        this.auroraSpeedKey = r.getString(R.string.aurora_speed_key);
        this.windParticlesEnabledKey = r.getString(R.string.windParticlesEnabledKey);
        this.shootingStarsEnabledKey = r.getString(R.string.shootingStarsEnabledKey);
        this.contrailsEnabledKey = r.getString(R.string.contrailsEnabledKey);
        this.easterEggsEnabledKey = r.getString(R.string.easterEggsEnabledKey);
        this.fogEnabledKey = r.getString(R.string.fogEnabledKey);
        this.fireflyEnabledKey = r.getString(R.string.fireflyEnabledKey);
        this.dimKey = r.getString(R.string.dimKey);

        // The seed defaults to a number stored as a string resource. If the stored entry is not a
        // long, getLong throws ClassCastException, the entry is removed, and the default is used.
        long value = Long.parseLong(seedDefault);
        try {
            value = prefs.getLong(seedKey, value);
        } catch (ClassCastException cce) {
            prefs.edit()
                    .remove(seedKey)
                    .apply();
        }

        this.seed = value;
        this.random = new Random(seed);

        // Stored as a percent with a default of 100, giving a hazeScale of 0.55.
        int skyDarkness = prefs.getInt(context.getString(R.string.haze_intensity_key), 100);
        float preferenceHaze = (float) skyDarkness * 0.01f;
        this.hazeScale = preferenceHaze * 0.55f;

        Log.d("la1", "SceneManager: seed " + seed);

        prefs.getBoolean(actionBarKey, false);
        int actionBarHeight = prefs.getInt(actionBarHeightKey, 0);

        // For example, a stored action bar height of 57 gives (int) 51.3, which is 51.
        this.topInset = (int) ((actionBarHeight) * 0.9f);
        if (topInset > 0) {
            Shader shader = new LinearGradient(0, 0, 0, topInset,
                    new int[] { Color.BLACK, Color.TRANSPARENT },
                    new float[] { 0.0f, 1.0f }, Shader.TileMode.CLAMP);
            Shader shader2 = new LinearGradient(0, 0, 0, topInset,
                    new int[] {Color.LTGRAY,
                            Color.TRANSPARENT },
                    new float[] { 0.0f, 1.0f }, Shader.TileMode.CLAMP);
        }

        // The last selected scene is loaded before updateScene runs, so updateScene only reacts to
        // a real change or a random request.
        this.sceneMode = prefs.getInt(selectedSceneKey, 0);
        this.weatherSource = CloudData.getInstance(context);

        this.moonData = PurchaseStatus.getInstance(context);

        this.paletteUtils = ThemeColors2.getInstance(context);

        this.themeColors = new ThemeColors(context);

        // loadSunTimes must come first, since updateTime and updatePhases read the twilight
        // bounds. updateScene relies on the palette indices set by updateTimeAndPalettes.
        // updateWeather(true) skips the wind and precipitation step, which needs a weather-ready
        // renderer.
        loadSunTimes();
        updateTimeAndPalettes();
        updateScene();
        updateWeather(true);
        updateSeason();
        updateEffects();
    }

    /**
     * Deep-copies a two-dimensional palette row by row, so changing the copy leaves the source
     * alone. A null source gives null, and rows may differ in length.
     */
    public static int[][] copyPalette(int[][] source) {
        if (source == null) {
            return null;
        }
        int[][] copy = new int[source.length][];
        for (int i = 0; i < source.length; i++) {
            int[] row = copy[i] = new int[source[i].length];
            int[] sourceRow = source[i];
            System.arraycopy(sourceRow, 0, row, 0, sourceRow.length);
        }
        return copy;
    }

    // ==========================================================================
    // Static Helper: Update a single palette set
    // ==========================================================================
    public static void updatePaletteSetLayers(int[][] layer, int[] sunrise, int[] day, int[] sunset, int[] night) {
        System.arraycopy(night, 0, layer[0], 0, 3);
        System.arraycopy(sunrise, 0, layer[1], 0, 3);
        System.arraycopy(day, 0, layer[2], 0, 3);
        System.arraycopy(day, 0, layer[3], 0, 3);
        System.arraycopy(sunset, 0, layer[4], 0, 3);
        System.arraycopy(night, 0, layer[5], 0, 3);
        System.arraycopy(sunrise, 0, layer[6], 0, 3);
    }

    // ==========================================================================
    // Static helper: Read palette colors from XML array
    // ==========================================================================
    public static void loadPaletteFromResources(Resources res, int arrayId, int[] target) {
        TypedArray ta = res.obtainTypedArray(arrayId);
        for (int i = 0; i < 3; i++) {
            target[i] = ta.getColor(i, 0);
        }
        ta.recycle();
    }

    /**
     * Refreshes the sun and sky colors, then, for every scene except 6, rebuilds the per-layer top
     * and bottom colors and fog colors in ThemeColors, but only when an input has changed. It
     * passes season data to the landscape and fog colors to the trees, and finally hands
     * currentColors and the phase to the cloud, contrail and wind renderers on every call.
     */
    public final void updateColors() {
        int[] colors = this.currentColors;
        // Slots 0 and 2 both being 0 means applyPalette has not yet filled the colors, so it runs
        // once before the sun needs them.
        if (colors[0] == 0 && colors[2] == 0) {
            SkyRenderer.applyPalette(this);
        }
        RenderScene renderer = this.renderer;
        if (renderer != null) {
            SunRenderer sun = renderer.sunRenderer;
            if (sun != null) {
                // The sun state is refreshed before the color math below, because the sun's
                // colorRgba written by updateColors is read further down as the twilight tint.
                sun.updateState(this, !isNight, isPolarDay, isPolarNight);
                this.renderer.sunRenderer.updatePosition(this, scrollX, scrollY);
                this.renderer.sunRenderer.updateColors(this);
            }
        }
        SkyRenderer.applyPalette(this);
        if (renderer != null) {
            renderer.setSkyColors(getColorsRgba(), fadeLevels);
        }
        // Scene 6 skips all layer, landscape and tree color work but still reaches the cloud,
        // contrail and wind updates at the end.
        if (this.sceneMode != 6) {
            SharedPreferences prefs = this.prefs;
            // Contrast is stored as an int percent, and is 0 when prefs is null.
            float contrast = prefs != null ? prefs.getInt(contrastKey, 0) : 0.0F;
            int sunColor;
            SunRenderer sunRenderer;
            float[] sunRgba;
            if (renderer != null && (sunRenderer = renderer.sunRenderer) != null
                    && (sunRgba = sunRenderer.colorRgba).length >= 4) {
                // Packs the sun's 0 to 1 channels into an opaque ARGB int. For example, 1.0, 0.5
                // and 0.0 give 255, 127 and 0, which is 0xFF7F0000. -1 marks that no sun color is
                // available.
                int red = Math.min(255, (int) (sunRgba[0] * 255.0F)) & 0xff;
                int green = Math.min(255, (int) (sunRgba[1] * 255.0F)) & 0xff;
                sunColor = Math.min(255, (int) (sunRgba[2] * 255.0F)) & 0xff | (red << 16 | 0xff000000 | green << 8);
            } else {
                sunColor = -1;
            }
            ThemeColors theme = themeColors;
            float progress = dayProgress;
            float season = this.seasonProgress;
            int scene = this.sceneMode;
            int layers = this.layerCount;
            int seasonIdx = this.seasonIndex;
            int code = weatherCode;
            float cover = this.cloudCover;
            boolean dawn = isDawn;
            boolean morning = isMorning;
            boolean day = isDay;
            boolean evening = isEvening;
            boolean dusk = isDusk;
            boolean night = isNight;
            int[] baseColors = this.currentColors;
            boolean forced = needsRedraw || needsColorUpdate;
            // At most 16 layers, since each layer takes eight floats in the packed color buffer
            // and computeUiColors clamps layer indices to 15.
            int count = Math.min(layers, 16);
            int color0 = baseColors.length > 0 ? baseColors[0] : 0;
            int color1 = baseColors.length > 1 ? baseColors[1] : 0;
            int color2 = baseColors.length > 2 ? baseColors[2] : 0;
            // Each input is compared with the value cached in ThemeColors the last time the colors
            // were built. Progress values use a 0.0001 tolerance and cloud cover uses 0.5, so tiny
            // float drift does not trigger a rebuild.
            boolean weatherDiffers = code != theme.lastWeatherCode;
            boolean sceneDiffers = !(scene == theme.lastSceneMode && layers == theme.lastLayerCount);
            boolean coverDiffers = Math.abs(cover - theme.lastCloudCover) > 0.5F;
            boolean stateDiffers = !(!(Math.abs(progress - theme.lastDayProgress) > 0.0001F)
                    && !(Math.abs(season - theme.lastSeasonProgress) > 0.0001F)
                    && dawn == theme.lastDawn && morning == theme.lastMorning && day == theme.lastDay
                    && evening == theme.lastEvening && dusk == theme.lastDusk && night == theme.lastNight
                    && color0 == theme.lastColor0 && color1 == theme.lastColor1 && color2 == theme.lastColor2);
            // Rebuild the layer palette only when one of its inputs changed
            if (forced || sceneDiffers || weatherDiffers || stateDiffers || coverDiffers
                    || seasonIdx != theme.lastSeasonIndex || !(Math.abs(contrast - theme.lastContrast) < 0.0001F)) {
                // Every input is cached before the rebuild, so the next call finds no difference
                // unless something moves again.
                theme.lastDayProgress = progress;
                theme.lastSeasonProgress = season;
                theme.lastSceneMode = scene;
                theme.lastLayerCount = layers;
                theme.lastSeasonIndex = seasonIdx;
                theme.lastWeatherCode = code;
                theme.lastCloudCover = cover;
                theme.lastContrast = contrast;
                theme.lastDawn = dawn;
                theme.lastMorning = morning;
                theme.lastDay = day;
                theme.lastEvening = evening;
                theme.lastDusk = dusk;
                theme.lastNight = night;
                theme.lastColor0 = color0;
                theme.lastColor1 = color1;
                theme.lastColor2 = color2;
                // The three base colors are kept in ThemeColors so other code can read the colors
                // this build used.
                if (baseColors.length >= 3) {
                    int[] base = theme.baseColors;
                    base[0] = baseColors[0];
                    base[1] = baseColors[1];
                    base[2] = baseColors[2];
                }
                int[][] pending = theme.pendingLayerColors;
                // Scenes 0, 1, 2 and 10 blend seasonal colors; scenes 8 and 9 use the alternate
                // seasonal set further down, and the rest use fixed mappings of the base colors.
                boolean seasonal = scene == 0 || scene == 1 || scene == 2 || scene == 10;
                if (seasonal) {
                    int autumnAccent = theme.autumnAccentColor;
                    int springAccent = theme.springAccentColor;
                    int autumnTwilight = theme.autumnTwilightColor;
                    int autumnTop = theme.autumnTopColor;
                    int summerTwilight = theme.summerTwilightColor;
                    int summerTop = theme.summerTopColor;
                    int springTwilight = theme.springTwilightColor;
                    int winterTwilight = theme.winterTwilightColor;
                    int springTop = theme.springTopColor;
                    int winterTop = theme.winterTopColor;
                    int summerAccent = theme.summerAccentColor;
                    // Seasons: winter -> spring -> summer -> autumn -> winter
                    float segment;
                    float blend;
                    int fromTwilight;
                    int toTwilight;
                    int fromTop;
                    int toTop;
                    // segment is the position inside the current season band, from 0 to 1. Each
                    // divisor equals the band's width: 0.216, then 0.254, 0.254 and 0.276. For
                    // example, a season of 0.343 gives (0.343 - 0.216) / 0.254 = 0.5, and ease
                    // then shapes the blend with a per-band curve value.
                    if (season < 0.216F) {
                        segment = season / 0.216F;
                        blend = ThemeColors.ease(segment, 0.5F);
                        toTwilight = springTwilight;
                        fromTwilight = winterTwilight;
                        toTop = springTop;
                        fromTop = winterTop;
                    } else if (season < 0.47F) {
                        segment = (season - 0.216F) / 0.254F;
                        blend = ThemeColors.ease(segment, 0.5F);
                        toTwilight = summerTwilight;
                        toTop = summerTop;
                        fromTwilight = springTwilight;
                        fromTop = springTop;
                    } else if (season < 0.724F) {
                        segment = (season - 0.47F) / 0.25399998F;
                        blend = ThemeColors.ease(segment, 0.75F);
                        toTwilight = autumnTwilight;
                        toTop = autumnTop;
                        fromTwilight = summerTwilight;
                        fromTop = summerTop;
                    } else {
                        segment = (season - 0.724F) / 0.27600002F;
                        blend = ThemeColors.ease(segment, 0.8F);
                        toTwilight = winterTwilight;
                        toTop = winterTop;
                        fromTwilight = autumnTwilight;
                        fromTop = autumnTop;
                    }
                    double seasonAmount = blend;
                    // Day and twilight tops blend from the outgoing season's colors to the
                    // incoming ones; the bottoms come straight from the sky palette, slot 2 for
                    // day and slot 1 for twilight.
                    theme.dayTopColor = ThemeColors2.blendColors(fromTop, toTop, seasonAmount);
                    theme.dayBottomColor = color2;
                    theme.twilightTopColor = ThemeColors2.blendColors(fromTwilight, toTwilight, seasonAmount);
                    theme.twilightBottomColor = color1;
                    float accentBlend;
                    int accentTo;
                    int accentFrom;
                    // The accent follows the season bands. It starts from the winter top color in
                    // the first band, eases from spring to summer in the second (scenes 1 and 2
                    // just hold summer), holds summer until halfway through the third band and
                    // then ramps, and holds autumn until 0.7 of the last band before fading toward
                    // sky color 0.
                    if (season < 0.216F) {
                        accentTo = scene != 0 && scene != 10 ? summerAccent : springAccent;
                        accentBlend = ThemeColors.ease(segment, 0.6F);
                        accentFrom = winterTop;
                    } else if (season < 0.47F) {
                        if (scene != 0 && scene != 10) {
                            accentBlend = segment;
                            accentTo = summerAccent;
                            accentFrom = summerAccent;
                        } else {
                            accentBlend = ThemeColors.ease(segment, 0.15F);
                            accentFrom = springAccent;
                            accentTo = summerAccent;
                        }
                    } else if (season < 0.724F) {
                        // In the summer band the blend stays 0 until segment 0.5 and reaches 1 at
                        // segment 0.8. For example, segment 0.65 gives 0.5, and the clamp below
                        // keeps later values at 1.
                        accentBlend = segment < 0.5F ? 0.0F : (segment - 0.5F) / 0.3F;
                        accentTo = autumnAccent;
                        accentFrom = summerAccent;
                    } else if (segment < 0.7F) {
                        accentTo = color0;
                        accentBlend = 0.0F;
                        accentFrom = autumnAccent;
                    } else {
                        accentBlend = (segment - 0.7F) / 0.3F;
                        accentTo = color0;
                        accentFrom = autumnAccent;
                    }
                    theme.accentColor = ThemeColors2.blendColors(accentFrom, accentTo, Math.max(0.0F, Math.min(1.0F, accentBlend)));
                    // Contrast percent maps to a saturation factor from 1.0 to 1.5. For example,
                    // 40 gives 1.2, and it is applied to both the day top and the accent.
                    float contrastScale = contrast * 0.01F * 0.5F + 1.0F;
                    theme.dayTopColor = ThemeColors2.scaleSaturation(theme.dayTopColor, contrastScale);
                    theme.accentColor = ThemeColors2.scaleSaturation(theme.accentColor, contrastScale);
                    theme.nightTopColor = color0;
                    theme.nightBottomColor = color2;
                    theme.seasonBlend = blend;
                    // The season overlay is only non-zero for season index 3 while season is below
                    // 0.216, and for index 2, using the eased band position with curve values 0.6
                    // and 0.45.
                    if (seasonIdx == 3) {
                        if (season < 0.216F) {
                            theme.seasonOverlay = ThemeColors.ease(segment, 0.6F);
                        } else {
                            theme.seasonOverlay = 0.0F;
                        }
                    } else if (seasonIdx == 2) {
                        theme.seasonOverlay = ThemeColors.ease(segment, 0.45F);
                    } else {
                        theme.seasonOverlay = 0.0F;
                    }
                } else if (scene != 8 && scene != 9) {
                    // Scene 3 uses sky colors 2 over 1 for every phase with no accent; scenes 4, 5
                    // and the rest use their own fixed top and bottom pairs, and all of them clear
                    // the seasonal values.
                    if (scene == 3) {
                        theme.dayTopColor = color2;
                        theme.dayBottomColor = color1;
                        theme.twilightTopColor = color2;
                        theme.twilightBottomColor = color1;
                        theme.nightTopColor = color2;
                        theme.nightBottomColor = color1;
                        theme.accentColor = 0;
                        theme.seasonOverlay = 0.0F;
                        theme.seasonBlend = 0.0F;
                    } else if (scene == 4) {
                        int plainTop = theme.dayTopColor = theme.plainTopColor;
                        theme.dayBottomColor = color2;
                        theme.twilightTopColor = ThemeColors2.blendColors(color1, plainTop, 0.5);
                        theme.twilightBottomColor = color1;
                        theme.nightTopColor = color0;
                        theme.nightBottomColor = color2;
                        theme.accentColor = 0;
                        theme.seasonOverlay = 0.0F;
                        theme.seasonBlend = 0.0F;
                    } else if (scene == 5) {
                        theme.dayTopColor = color1;
                        theme.dayBottomColor = color2;
                        theme.twilightTopColor = ThemeColors2.blendColors(color0, color1, 0.5);
                        theme.twilightBottomColor = color1;
                        theme.nightTopColor = color2;
                        theme.nightBottomColor = color0;
                        theme.accentColor = 0;
                        theme.seasonOverlay = 0.0F;
                        theme.seasonBlend = 0.0F;
                    } else {
                        theme.dayTopColor = color1;
                        theme.dayBottomColor = color2;
                        theme.twilightTopColor = ThemeColors2.blendColors(color1, color1, 0.5);
                        theme.twilightBottomColor = color1;
                        theme.nightTopColor = color2;
                        theme.nightBottomColor = color0;
                        theme.accentColor = 0;
                        theme.seasonOverlay = 0.0F;
                        theme.seasonBlend = 0.0F;
                    }
                } else {
                    // Scenes 8 and 9 blend the alternate seasonal colors with the same bands and
                    // curves as the seasonal scenes, but set no accent or overlay and use sky
                    // color 2 for both the day and twilight bottoms.
                    int altAutumnTwilight = theme.altAutumnTwilightColor;
                    int altAutumnTop = theme.altAutumnTopColor;
                    int altSummerTwilight = theme.altSummerTwilightColor;
                    int altSummerTop = theme.altSummerTopColor;
                    int altSpringTwilight = theme.altSpringTwilightColor;
                    int altWinterTwilight = theme.altWinterTwilightColor;
                    int altSpringTop = theme.altSpringTopColor;
                    int altWinterTop = theme.altWinterTopColor;
                    float blend;
                    int fromTop;
                    int toTop;
                    int fromTwilight;
                    int toTwilight;
                    if (season < 0.216F) {
                        blend = ThemeColors.ease(season / 0.216F, 0.5F);
                        fromTop = altWinterTop;
                        toTop = altSpringTop;
                        fromTwilight = altWinterTwilight;
                        toTwilight = altSpringTwilight;
                    } else if (season < 0.47F) {
                        blend = ThemeColors.ease((season - 0.216F) / 0.254F, 0.5F);
                        fromTop = altSpringTop;
                        toTop = altSummerTop;
                        fromTwilight = altSpringTwilight;
                        toTwilight = altSummerTwilight;
                    } else if (season < 0.724F) {
                        blend = ThemeColors.ease((season - 0.47F) / 0.25399998F, 0.75F);
                        fromTop = altSummerTop;
                        toTop = altAutumnTop;
                        fromTwilight = altSummerTwilight;
                        toTwilight = altAutumnTwilight;
                    } else {
                        blend = ThemeColors.ease((season - 0.724F) / 0.27600002F, 0.8F);
                        fromTop = altAutumnTop;
                        toTop = altWinterTop;
                        fromTwilight = altAutumnTwilight;
                        toTwilight = altWinterTwilight;
                    }
                    double seasonAmount = blend;
                    theme.dayTopColor = ThemeColors2.blendColors(fromTop, toTop, seasonAmount);
                    theme.dayBottomColor = color2;
                    theme.twilightTopColor = ThemeColors2.blendColors(fromTwilight, toTwilight, seasonAmount);
                    theme.twilightBottomColor = color2;
                    theme.nightTopColor = color0;
                    theme.nightBottomColor = color2;
                    theme.accentColor = 0;
                    theme.seasonOverlay = 0.0F;
                    theme.seasonBlend = blend;
                }
                int dayTop = theme.dayTopColor;
                int dayBottom = theme.dayBottomColor;
                int twilightTop = theme.twilightTopColor;
                int twilightBottom = theme.twilightBottomColor;
                int nightTop = theme.nightTopColor;
                int nightBottom = theme.nightBottomColor;
                int accent = theme.accentColor;
                // When the sun supplies a real color, the twilight top moves 25 percent toward it
                // and gets 2 percent more saturation.
                if (sunColor != 0 && sunColor != -1) {
                    twilightTop = ThemeColors2.scaleSaturation(ThemeColors2.blendColors(twilightTop, sunColor, 0.25), 1.02F);
                }
                // Stormy counts any code WeatherCodes.isStormy accepts, plus 1087 and 1276. A code
                // can be both stormy and rainy; the storm branch below takes precedence.
                boolean stormy = WeatherCodes.isStormy(code) || code == 1087 || code == 1276;
                boolean rainy;
                // Rainy holds for 1009, 1189, 1204 and 1225 directly, otherwise for the codes
                // listed in the switch.
                if (code != 1009 && code != 1189 && code != 1204 && code != 1225) {
                    switch (code) {
                        case 1063:
                        case 1072:
                        case 1150:
                        case 1153:
                        case 1168:
                        case 1171:
                        case 1180:
                        case 1183:
                        case 1186:
                        case 1189:
                        case 1192:
                        case 1195:
                        case 1198:
                        case 1201:
                        case 1240:
                        case 1243:
                        case 1246:
                        case 1273:
                        case 1276:
                            rainy = true;
                            break;
                        default:
                            rainy = false;
                            break;
                    }
                } else {
                    rainy = true;
                }
                float stormAmount;
                if (stormy) {
                    // Storm strength follows cloud cover. For example, 65 percent gives 0.65, and
                    // 150 would clamp to 1. Non-stormy codes give 0.
                    stormAmount = Math.max(0.0F, Math.min(1.0F, cover * 0.01F));
                } else {
                    stormAmount = 0.0F;
                }
                // Above 0.01, which takes at least 2 percent cover, each day and twilight color
                // blends toward a darker, desaturated storm version by the storm strength. The
                // rain and 1006 branches only mute saturation and value by fixed factors.
                if (stormAmount > 0.01F) {
                    int stormDayTop = ThemeColors2.scaleValue(
                            ThemeColors2.scaleSaturation(ThemeColors2.blendColors(theme.dayTopColor, -11641232, 0.3), 0.84F), 1.15F);
                    int stormDayBottom = ThemeColors2.scaleValue(
                            ThemeColors2.blendColors(theme.dayBottomColor, -11641232, 0.4), 1.02F);
                    int stormTwilightTop = ThemeColors2.scaleValue(
                            ThemeColors2.scaleSaturation(ThemeColors2.blendColors(-14932942, color2, 0.35), 1.08F), 0.78F);
                    int stormTwilightBottom = ThemeColors2.scaleValue(
                            ThemeColors2.blendColors(theme.twilightBottomColor, -15722976, 0.65), 0.4F);
                    double amount = stormAmount;
                    dayTop = ThemeColors2.blendColors(theme.dayTopColor, stormDayTop, amount);
                    dayBottom = ThemeColors2.blendColors(theme.dayBottomColor, stormDayBottom, amount);
                    twilightTop = ThemeColors2.blendColors(theme.twilightTopColor, stormTwilightTop, amount);
                    twilightBottom = ThemeColors2.blendColors(theme.twilightBottomColor, stormTwilightBottom, amount);
                    int stormAccent = ThemeColors2.scaleValue(ThemeColors2.blendColors(theme.accentColor, color2, 0.25), 1.05F);
                    accent = ThemeColors2.blendColors(theme.accentColor, stormAccent, amount);
                } else if (rainy) {
                    int mutedTop = ThemeColors2.scaleSaturation(dayTop, 0.8F);
                    int mutedBottom = ThemeColors2.scaleSaturation(dayBottom, 0.8F);
                    dayTop = ThemeColors2.scaleValue(mutedTop, 0.85F);
                    dayBottom = ThemeColors2.scaleValue(mutedBottom, 0.85F);
                    twilightTop = ThemeColors2.scaleValue(ThemeColors2.scaleSaturation(twilightTop, 1.02F), 0.85F);
                } else if (code == 1006) {
                    int mutedTop = ThemeColors2.scaleSaturation(dayTop, 0.9F);
                    int mutedBottom = ThemeColors2.scaleSaturation(dayBottom, 0.9F);
                    dayTop = ThemeColors2.scaleValue(mutedTop, 0.92F);
                    dayBottom = ThemeColors2.scaleValue(mutedBottom, 0.92F);
                }
                // In clear weather each layer's bottom color is darkened to 98 percent value
                // further down; rain or storm skips that step.
                boolean badWeather = stormy || rainy;
                for (int layer = 0; layer < count; layer++) {
                    int weightIndex;
                    // In scene 10 the second layer borrows the weights of index 3, so it mixes as
                    // if it were the fourth layer.
                    if (scene == 10 && layer == 1) {
                        weightIndex = 3;
                    } else {
                        weightIndex = layer;
                    }
                    // For seasonal scenes, weight index w gives a night bottom mix of 1 - 0.4w, a
                    // day top mix of 1 - 0.2w, a day bottom mix of 1 - 0.1(w + 2), and a night top
                    // mix of 0.5 for w = 0. For example, w = 2 gives 0.2, 0.6, 0.6 and 0.2.
                    if (seasonal) {
                        float weight = weightIndex;
                        float mix = theme.nightBottomMix = 1.0F - weight * 0.4F;
                        theme.dayTopMix = 1.0F - 0.2F * weight;
                        theme.dayBottomMix = 1.0F - (weightIndex + 2) * 0.1F;
                        theme.nightTopMix = weightIndex == 0 ? 0.5F : mix;
                    } else if (scene == 3) {
                        float mix = (layer + 1) * 0.4F;
                        theme.nightBottomMix = 0.0F;
                        theme.dayTopMix = mix;
                        theme.dayBottomMix = 0.0F;
                        theme.nightTopMix = mix;
                    } else if (scene == 4) {
                        float mix = theme.nightBottomMix = 1.0F - layer * 0.4F;
                        float next = layer + 1;
                        theme.dayTopMix = 1.0F - 0.2F * next;
                        theme.dayBottomMix = 1.0F - next * 0.15F;
                        theme.nightTopMix = layer == 0 ? 0.5F : mix;
                    } else if (scene == 5) {
                        float mix = (layer + 2) * 0.3F;
                        float bottom = theme.nightBottomMix = (layer + 1) * 0.05F;
                        theme.dayTopMix = mix;
                        theme.dayBottomMix = bottom;
                        theme.nightTopMix = mix;
                    } else if (scene == 8) {
                        theme.nightBottomMix = 1.0F - layer * 0.1F;
                        theme.dayTopMix = 1.0F - (layer + 1) * 0.1F;
                        theme.nightTopMix = theme.dayBottomMix = 1.0F - (layer + 2) * 0.1F;
                    } else if (scene == 9) {
                        theme.nightBottomMix = 1.0F - layer * 0.1F;
                        theme.dayTopMix = 0.7F;
                        theme.nightTopMix = theme.dayBottomMix = 1.0F - (layer + 2) * 0.1F;
                    } else {
                        // The default mix for other scenes. For example, w = 1 gives a night top
                        // mix of 0.7, a night bottom mix of 0.3, a day top mix of 0.8 and a day
                        // bottom mix of 0.7. Larger w can push the night top past 1, which the
                        // next lines cap.
                        float weight = weightIndex;
                        float mix = weight * 0.7F;
                        float bottom = theme.nightBottomMix = (weightIndex + 2) * 0.1F;
                        theme.dayTopMix = 1.0F - weight * 0.2F;
                        theme.dayBottomMix = 1.0F - bottom;
                        theme.nightTopMix = weightIndex == 0 ? 1.0F : mix;
                    }
                    // Only the upper bound is capped here; negative mixes, such as 1 - 0.4 * 3,
                    // are clamped to 0 when the final amounts are taken below.
                    theme.nightBottomMix = Math.min(theme.nightBottomMix, 1.0F);
                    theme.dayTopMix = Math.min(theme.dayTopMix, 1.0F);
                    theme.dayBottomMix = Math.min(theme.dayBottomMix, 1.0F);
                    float topWeight = theme.nightTopMix = Math.min(theme.nightTopMix, 1.0F);
                    float nightBottomMix = theme.nightBottomMix;
                    float dayTopMix = theme.dayTopMix;
                    float bottomWeight = theme.dayBottomMix;
                    // The first layer of a seasonal scene keeps its own top and bottom targets.
                    // Layer 0 in scenes other than 3 and 8 uses a fixed 0.5 night-side weight
                    // during dawn and dusk instead of its computed mix.
                    boolean firstSeasonalLayer = seasonal && layer == 0;
                    boolean fullMix = layer != 0 || scene == 3 || scene == 8;
                    int fogTarget;
                    int topColor;
                    int bottomColor;
                    // During dawn, dayProgress runs from 0 to 0.5, so rise = sin(min(1, 2p) *
                    // pi/2) climbs from 0 to 1. For example, p = 0.25 gives sin(pi/4), about
                    // 0.707. Colors move from night toward twilight by rise, and weights move from
                    // night mixes toward day mixes.
                    if (dawn) {
                        float rise = (float) Math.sin(Math.max(0.0F, Math.min(1.0F, progress * 2.0F)) * Math.PI / 2.0);
                        float fade = 1.0F - rise;
                        topWeight = (fullMix ? fade * topWeight : fade * 0.5F) + dayTopMix * rise;
                        bottomWeight = nightBottomMix * fade + bottomWeight * rise;
                        int bottomTarget;
                        if (seasonal) {
                            bottomTarget = ThemeColors2.blendColors(color1, -14800842, stormAmount * 0.3F);
                        } else {
                            bottomTarget = twilightBottom;
                        }
                        int topTarget;
                        if (firstSeasonalLayer) {
                            topWeight = Math.max(0.5F, rise);
                            topTarget = color1;
                            bottomWeight = fade;
                        } else {
                            topTarget = twilightTop;
                        }
                        double amount = rise;
                        topColor = ThemeColors2.blendColors(nightTop, topTarget, amount);
                        bottomColor = ThemeColors2.blendColors(nightBottom, firstSeasonalLayer ? color2 : bottomTarget, amount);
                        fogTarget = seasonIdx != 3 ? ThemeColors2.blendColors(nightBottom, color2, amount)
                                : ThemeColors2.blendColors(ThemeColors2.blendColors(color0, color1, amount), color2, amount);
                    } else if (morning) {
                        float rise = 1.0F - (float) Math.cos(Math.max(0.0F, Math.min(1.0F, (progress - 0.5F) * 2.0F))
                                * Math.PI / 2.0);
                        int bottomTarget;
                        if (seasonal) {
                            bottomTarget = ThemeColors2.blendColors(color1, -14800842, stormAmount * 0.3F);
                        } else {
                            bottomTarget = twilightBottom;
                        }
                        int topTarget;
                        if (firstSeasonalLayer) {
                            bottomWeight = Math.min(bottomWeight, rise * 2.0F);
                            topTarget = color1;
                            dayTopMix = 1.0F;
                        } else {
                            topTarget = twilightTop;
                        }
                        double amount = rise;
                        topColor = ThemeColors2.blendColors(topTarget, dayTop, amount);
                        if (firstSeasonalLayer) {
                            bottomTarget = color2;
                        }
                        bottomColor = ThemeColors2.blendColors(bottomTarget, dayBottom, amount);
                        fogTarget = ThemeColors2.blendColors(color2, accent, amount);
                        topWeight = dayTopMix;
                    } else if (day) {
                        topColor = dayTop;
                        bottomColor = dayBottom;
                        topWeight = dayTopMix;
                        fogTarget = accent;
                    } else if (!evening || dusk) {
                        if (dusk) {
                            float set = 1.0F - (float) Math.cos(Math.max(0.0F, Math.min(1.0F, (progress - 0.5F) * 2.0F))
                                    * Math.PI / 2.0);
                            float fade = 1.0F - set;
                            topWeight = (fullMix ? fade * dayTopMix : fade * 0.5F) + (fullMix ? set * topWeight : set * 0.5F);
                            bottomWeight = bottomWeight * fade + nightBottomMix * set;
                            int bottomTarget;
                            if (seasonal) {
                                bottomTarget = ThemeColors2.blendColors(color1, -14800842, stormAmount * 0.3F);
                            } else {
                                bottomTarget = twilightBottom;
                            }
                            int topTarget;
                            if (firstSeasonalLayer) {
                                topWeight = Math.max(0.5F, fade);
                                topTarget = color1;
                                bottomWeight = set;
                            } else {
                                topTarget = twilightTop;
                            }
                            double amount = set;
                            topColor = ThemeColors2.blendColors(topTarget, nightTop, amount);
                            if (firstSeasonalLayer) {
                                bottomTarget = color2;
                            }
                            bottomColor = ThemeColors2.blendColors(bottomTarget, nightBottom, amount);
                            fogTarget = seasonIdx != 3 ? ThemeColors2.blendColors(color2, nightBottom, amount)
                                    : ThemeColors2.blendColors(color2, ThemeColors2.blendColors(color1, color0, amount), amount);
                        } else {
                            if (seasonIdx != 3) {
                                topColor = nightTop;
                                fogTarget = nightBottom;
                                bottomColor = fogTarget;
                            } else {
                                fogTarget = color0;
                                topColor = nightTop;
                                bottomColor = nightBottom;
                            }
                            bottomWeight = nightBottomMix;
                        }
                    } else {
                        // Evening before sunset uses the sine ramp on progress 0 to 0.5, moving
                        // from the day colors toward twilight, the mirror of dawn.
                        float set = (float) Math.sin(Math.max(0.0F, Math.min(1.0F, progress * 2.0F)) * Math.PI / 2.0);
                        int bottomTarget = seasonal ? ThemeColors2.blendColors(color1, -14800842, stormAmount * 0.3F) : twilightBottom;
                        int topTarget;
                        if (firstSeasonalLayer) {
                            bottomWeight = Math.min(bottomWeight, 1.0F - set);
                            topTarget = color1;
                            dayTopMix = 1.0F;
                        } else {
                            topTarget = twilightTop;
                        }
                        double amount = set;
                        topColor = ThemeColors2.blendColors(dayTop, topTarget, amount);
                        if (firstSeasonalLayer) {
                            bottomTarget = color2;
                        }
                        bottomColor = ThemeColors2.blendColors(dayBottom, bottomTarget, amount);
                        fogTarget = ThemeColors2.blendColors(accent, color2, amount);
                        topWeight = dayTopMix;
                    }
                    // Both weights are clamped to 0..1 and used as the blend amount between the
                    // phase's top and bottom colors, giving the layer's top and bottom gradient
                    // ends.
                    float topAmount = Math.max(0.0F, Math.min(1.0F, topWeight));
                    float bottomAmount = Math.max(0.0F, Math.min(1.0F, bottomWeight));
                    double topBlend = topAmount;
                    int layerTop = ThemeColors2.clampColor(ThemeColors2.blendColors(topColor, bottomColor, topBlend));
                    int layerBottom = ThemeColors2.clampColor(ThemeColors2.blendColors(topColor, bottomColor, bottomAmount));
                    if (!badWeather) {
                        layerBottom = ThemeColors2.scaleValue(layerBottom, 0.98F);
                    }
                    pending[layer][0] = ThemeColors2.scaleValue(layerTop, 1.0F);
                    // The first seasonal layer's bottom is pulled 45 percent toward its top,
                    // softening its gradient.
                    if (seasonal && layer == 0) {
                        pending[layer][1] = ThemeColors2.blendColors(layerBottom, layerTop, 0.45);
                    } else {
                        pending[layer][1] = layerBottom;
                    }
                    theme.pendingFogColors[layer] = ThemeColors2.clampColor(ThemeColors2.blendColors(fogTarget, bottomColor, topBlend));
                }
                // Results are written to the pending arrays first and copied into the committed
                // arrays only after every layer is computed, so no layer mixes the new and old
                // passes.
                for (int layer = 0; layer < count; layer++) {
                    int[] committed = theme.layerColors[layer];
                    int[] working = theme.pendingLayerColors[layer];
                    committed[0] = working[0];
                    committed[1] = working[1];
                    theme.fogColors[layer] = theme.pendingFogColors[layer];
                }
                int[] bottomArgb = theme.bottomArgb;
                int[] topArgb = theme.topArgb;
                int[][] layerColors = theme.layerColors;
                // Packs each layer into eight floats: top red, green, blue, alpha, then the bottom
                // in the same order. For example, layer 2 fills offsets 16 to 23.
                for (int layer = 0; layer < count; layer++) {
                    ThemeColors2.splitArgbInto(topArgb, layerColors[layer][0]);
                    ThemeColors2.splitArgbInto(bottomArgb, layerColors[layer][1]);
                    int offset = layer * 8;
                    float[] data = theme.pendingColorData;
                    data[offset] = topArgb[1] / 255.0F;
                    data[offset + 1] = topArgb[2] / 255.0F;
                    data[offset + 2] = topArgb[3] / 255.0F;
                    data[offset + 3] = topArgb[0] / 255.0F;
                    data[offset + 4] = bottomArgb[1] / 255.0F;
                    data[offset + 5] = bottomArgb[2] / 255.0F;
                    data[offset + 6] = bottomArgb[3] / 255.0F;
                    data[offset + 7] = bottomArgb[0] / 255.0F;
                }
                // With two layers in scene 10, layer 1's eight floats are copied into the slot for
                // layer 3, at offset 24.
                if (scene == 10 && count == 2) {
                    float[] data = theme.pendingColorData;
                    System.arraycopy(data, 8, data, 24, 8);
                }
                // Publish the finished buffer to readers
                synchronized (theme) {
                    // The swap happens under the ThemeColors lock, so a reader that also takes
                    // that lock sees a complete buffer. The array the readers had before becomes
                    // the next pending buffer and is overwritten by the next rebuild.
                    float[] current = theme.colorData;
                    theme.colorData = theme.pendingColorData;
                    theme.pendingColorData = current;
                }
            }
            WallpaperRenderer landscape;
            if (renderer != null) {
                landscape = renderer.landscapeRenderer;
            } else {
                landscape = null;
            }
            if (landscape != null) {
                int landscapeSeason = this.seasonIndex;
                float seasonBlend = theme.seasonBlend;
                // Mountain scenes get the current season index, the following one wrapped modulo 4
                // (3 is followed by 0), and the seasonal blend amount.
                if (landscape.isMountainScene) {
                    landscape.seasonIndex = landscapeSeason;
                    landscapeSeason++;
                    landscape.nextSeasonIndex = landscapeSeason % 4;
                    landscape.seasonMix = seasonBlend;
                }
                landscape.seasonOverlay = theme.seasonOverlay;
                TreeRenderer trees = landscape.treeRenderer;
                if (trees != null) {
                    int[] fog = theme.fogColors;
                    int[] argb = trees.argbBuffer;
                    float[][] treeColors = trees.treeSpecialColors;
                    // Each tree color comes from the fog color of the same index. An alpha of 0 is
                    // replaced by 1, so a fully transparent fog color still gives an opaque tree
                    // tint.
                    for (int i = 0; i < Math.min(fog.length, treeColors.length); i++) {
                        ThemeColors2.splitArgbInto(argb, fog[i]);
                        float[] rgba = treeColors[i];
                        rgba[0] = argb[1] / 255.0F;
                        rgba[1] = argb[2] / 255.0F;
                        rgba[2] = argb[3] / 255.0F;
                        float alpha = argb[0] / 255.0F;
                        if (alpha <= 0.0F) {
                            alpha = 1.0F;
                        }
                        rgba[3] = alpha;
                    }
                }
            }
        }
        // These renderers get the sky colors and phase on every call, whether or not the layer
        // colors were rebuilt.
        if (renderer != null) {
            CloudLayerRenderer cloudLayer = renderer.cloudLayerRenderer;
            if (cloudLayer != null) {
                cloudLayer.setColors(this.currentColors);
            }
            CloudRenderer clouds = this.renderer.cloudRenderer;
            if (clouds != null) {
                clouds.setColors(this.currentColors);
                this.renderer.cloudRenderer.updatePhase(dayProgress, getPhaseFlags());
            }
            ContrailRenderer contrails = this.renderer.contrailRenderer;
            if (contrails != null) {
                contrails.setColors(this.currentColors);
                this.renderer.contrailRenderer.updatePhase(dayProgress, getPhaseFlags());
            }
            WindRenderer wind = this.renderer.windRenderer;
            if (wind != null) {
                wind.setColors(this.currentColors);
                this.renderer.windRenderer.computeFadeFromTransition(dayProgress, getPhaseFlags());
            }
        }
    }

    /**
     * Recomputes seasonProgress and seasonIndex. seasonProgress comes from the real date on the
     * live engine with auto season on, or otherwise from a stored day-of-year divided by 366; the
     * default 178 gives about 0.486. With random seasons, a new random progress replaces it once
     * the chosen number of minutes has passed.
     */
    public final void updateSeason() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        int previousSeason = this.seasonIndex;
        this.seasonIndex = prefs.getInt(currentSeasonKey, 1);
        boolean autoSeason = prefs.getBoolean(appContext.getString(R.string.autoSeason), true);
        boolean randomSeason = prefs.getBoolean(appContext.getString(R.string.random_season), false);
        this.seasonProgress = autoSeason && renderer.isLiveEngine ? SeasonUtil.yearProgress(appContext, calendar)
                : prefs.getInt(appContext.getString(R.string.year_instant), 178) / 366.0F;
        if (randomSeason) {
            long now = System.currentTimeMillis();
            int interval = prefs.getInt(appContext.getString(R.string.randomSeasonTimerKey), 10);
            // Elapsed time is counted in whole minutes by integer division and compared with the
            // interval, which defaults to 10 minutes.
            boolean elapsed = (now - lastSeasonChangeTime) / 60000L >= interval;
            if (elapsed && renderer.isLiveEngine) {
                lastSeasonChangeTime = System.currentTimeMillis();
                prefs.edit().putLong(appContext.getString(R.string.lastRandomSeasonChangeKey), lastSeasonChangeTime)
                        .apply();
                this.seasonProgress = RandomizedApplication.random.nextFloat();
            } else {
                this.seasonIndex = previousSeason;
            }
        }
        float season = this.seasonProgress;
        // Band edges match those used in updateColors. For example, 0.486 maps to 1, and values
        // from 0.97 up wrap back to 3.
        if (season < 0.216F) {
            this.seasonIndex = 3;
        } else if (season < 0.47F) {
            this.seasonIndex = 0;
        } else if (season < 0.724F) {
            this.seasonIndex = 1;
        } else if (season < 0.97F) {
            this.seasonIndex = 2;
        } else {
            this.seasonIndex = 3;
        }
        // Raised so the next color pass rebuilds with the new season.
        needsColorUpdate = true;
    }

    /**
     * Except in scene 6, re-reads the stored seed and, when it differs from the current one,
     * reseeds random, writes the value back, and regenerates the stars and the landscape from it.
     */
    public final void updateSeed() {
        String seedKey = this.seedKey;
        SharedPreferences prefs = this.prefs;
        if (sceneMode != 6) {
            long value = Long.parseLong(seedDefault);
            try {
                value = prefs.getLong(seedKey, value);
            } catch (ClassCastException e) {
                prefs.edit().remove(seedKey).apply();
            }
            if (value != seed) {
                seed = value;
                random = new Random(seed);
                PrefsUtil.putLong(prefs, seedKey, seed);
                RenderScene renderer = this.renderer;
                StarfieldRenderer stars = renderer.starRenderer;
                if (stars != null) {
                    stars.generateStars(seed);
                }
                WallpaperRenderer landscape = renderer.landscapeRenderer;
                if (landscape != null) {
                    landscape.setupScene(sceneMode, seed);
                }
            }
        }
    }

    /**
     * Chooses the clock source. With live colors on the live engine, the real hour is used. When a
     * random time is both enabled and requested, a transition toward a random target hour is set
     * up on the renderer, and currentHour is left to that transition. Otherwise getCurrentHour
     * decides. The method then derives dayProgress from currentHour and the twilight bounds.
     */
    public final void updateTime() {
        SharedPreferences prefs = this.prefs;
        boolean liveColors = prefs.getBoolean(liveColorsKey, false);
        boolean randomTime = prefs.getBoolean(randomTimeSwitchKey, false);
        String randomTimeNeededKey = this.randomTimeNeededKey;
        boolean randomTimeNeeded = prefs.getBoolean(randomTimeNeededKey, false);
        TimeUtil.currentHour();
        RenderScene renderer = this.renderer;
        if (liveColors && renderer.isLiveEngine) {
            renderer.randomTimeActive = false;
            currentHour = TimeUtil.currentHour();
        } else if (randomTime && randomTimeNeeded) {
            renderer.randomTimeActive = true;
            float target = random.nextFloat() * 24.0F;
            if (!renderer.randomTimeActive) {
                renderer.randomTimeTarget = null;
            } else {
                float start = renderer.sceneManager.currentHour;
                renderer.randomTimeStart = start;
                renderer.randomTimeCurrent = start;
                float delta = target - start;
                // The delta wraps forward so the animation always moves ahead. For example, a
                // start of 22 and a target of 3 give -19, which becomes 5 hours.
                renderer.randomTimeDelta = delta < 0.0F ? delta + 24.0F : delta;
                renderer.randomTimeTarget = target;
                renderer.randomTimeProgress = 0.0F;
            }
            // The request flag is cleared so each request starts exactly one transition.
            prefs.edit().putBoolean(randomTimeNeededKey, false).apply();
        } else {
            renderer.randomTimeActive = false;
            currentHour = getCurrentHour();
        }
        CloudLayerRenderer cloudLayer = renderer.cloudLayerRenderer;
        if (cloudLayer != null) {
            cloudLayer.currentHour = currentHour;
        }
        float morningStart = morningStartHour;
        float sunrise = sunriseHour;
        float morningEnd = morningEndHour;
        float eveningStart = eveningStartHour;
        float sunset = sunsetHour;
        float eveningEnd = eveningEndHour;
        float hour = currentHour;
        // All offsets are measured on a 24 h clock starting at the morning or evening start
        float sinceMorningStart = (hour - morningStart + 24.0F) % 24.0F;
        float sunriseOffset = (sunrise - morningStart + 24.0F) % 24.0F;
        float morningEndOffset = (morningEnd - morningStart + 24.0F) % 24.0F;
        float sinceEveningStart = (hour - eveningStart + 24.0F) % 24.0F;
        float sunsetOffset = (sunset - eveningStart + 24.0F) % 24.0F;
        float eveningEndOffset = (eveningEnd - eveningStart + 24.0F) % 24.0F;
        float progress;
        // The morning window is tested first. Example: with a morning start of 5, sunrise at 6, a
        // morning end of 8 and the hour at 7, the offsets are 2, 1 and 3, and progress is (2 - 1)
        // / 2 * 0.5 + 0.5 = 0.75.
        if (sinceMorningStart <= morningEndOffset) {
            if (sinceMorningStart <= sunriseOffset) {
                // A half-window of zero length gives -1 instead of dividing by zero.
                if (!(sunriseOffset <= 0.0F)) {
                    progress = sinceMorningStart / sunriseOffset * 0.5F;
                } else {
                    progress = -1.0F;
                }
            } else {
                float span = morningEndOffset - sunriseOffset;
                if (!(span <= 0.0F)) {
                    progress = (sinceMorningStart - sunriseOffset) / span * 0.5F + 0.5F;
                } else {
                    progress = -1.0F;
                }
            }
        } else if (sinceEveningStart <= eveningEndOffset) {
            // For example, with an evening start of 16.5, sunset at 18, an evening end of 19 and
            // the hour at 17, the offsets are 0.5 and 1.5, and progress is 0.5 / 1.5 * 0.5, about
            // 0.167.
            if (sinceEveningStart <= sunsetOffset) {
                if (!(sunsetOffset <= 0.0F)) {
                    progress = sinceEveningStart / sunsetOffset * 0.5F;
                } else {
                    progress = -1.0F;
                }
            } else {
                float span = eveningEndOffset - sunsetOffset;
                if (!(span <= 0.0F)) {
                    progress = (sinceEveningStart - sunsetOffset) / span * 0.5F + 0.5F;
                } else {
                    progress = -1.0F;
                }
            }
        } else {
            progress = -1.0F;
        }
        dayProgress = progress;
        // The polar flags override the computed progress: -1 under polar day and 1 under polar
        // night.
        if (isPolarDay) {
            dayProgress = -1.0F;
            return;
        }
        if (isPolarNight) {
            dayProgress = 1.0F;
        }
    }

    /**
     * Fills the six phase start and end tables from the twilight bounds, after substituting a
     * default day (5, 6, 8, 16, 18, 19) when both sunrise and sunset are 0 and neither polar flag
     * is set. Polar days and nights zero every entry. The current hour is then stored for
     * getCurrentHour to read back.
     */
    public final void updatePhaseTimes() {
        float sunrise = sunriseHour;
        if (sunrise == 0.0F && sunsetHour == 0.0F && !isPolarDay && !isPolarNight) {
            morningStartHour = 5.0F;
            sunrise = 6.0F;
            sunriseHour = 6.0F;
            morningEndHour = 8.0F;
            eveningStartHour = 16.0F;
            sunsetHour = 18.0F;
            eveningEndHour = 19.0F;
        }
        boolean polarDay = isPolarDay;
        float[] ends = phaseEndTimes;
        float[] starts = phaseStartTimes;
        int i = 0;
        if (!polarDay && !isPolarNight) {
            float morningStart = starts[0] = morningStartHour;
            ends[0] = sunrise;
            starts[1] = sunrise;
            starts[2] = ends[1] = morningEndHour;
            starts[3] = ends[2] = eveningStartHour;
            starts[4] = ends[3] = sunsetHour;
            starts[5] = ends[4] = eveningEndHour;
            ends[5] = morningStart;
        } else {
            for (int j = 0; j < starts.length; j++) {
                starts[j] = 0.0F;
                ends[j] = 0.0F;
            }
        }
        if (!isPolarDay && !isPolarNight) {
            // Negative entries are moved into range by adding 24 hours. Values of 24 or more are
            // left as they are.
            for (; i < starts.length; i++) {
                float start = starts[i];
                if (start < 0.0F) {
                    starts[i] = start + 24.0F;
                }
                float end = ends[i];
                if (end < 0.0F) {
                    ends[i] = end + 24.0F;
                }
            }
        }
        // getCurrentHour falls back to this stored value outside the live engine when no cached
        // time is set.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(systemTimeKey, currentHour);
        editor.apply();
    }

    /**
     * Loads the polar flags (mirrored into ThemeColors2), sunrise and sunset, and the four stored
     * twilight bounds. It keeps the stored bounds only when all four are present and every gap
     * between them and sunrise or sunset is at most 12 hours. Otherwise, outside polar day or
     * night, it derives new bounds and stores them.
     */
    public final void loadSunTimes() {
        SharedPreferences prefs = this.prefs;
        if (prefs != null) {
            isPolarDay = PrefsUtil.getBoolean(prefs, "isPolarDay");
            boolean polarNight = isPolarNight = PrefsUtil.getBoolean(prefs, "isPolarNight");
            boolean polarDay = isPolarDay;
            ThemeColors2 palette = paletteUtils;
            palette.polarDay = polarDay;
            palette.polarNight = polarNight;
            sunriseHour = prefs.getFloat(sunriseTimeFloatKey, 6.0F);
            sunsetHour = prefs.getFloat(sunsetTimeFloatKey, 18.0F);
            morningStartHour = PrefsUtil.getFloat(prefs, "morningStartFloat", -1.0F);
            morningEndHour = PrefsUtil.getFloat(prefs, "morningEndFloat", -1.0F);
            eveningStartHour = PrefsUtil.getFloat(prefs, "eveningStartFloat", -1.0F);
            float eveningEnd = PrefsUtil.getFloat(prefs, "eveningEndFloat", -1.0F);
            eveningEndHour = eveningEnd;
            float morningStart = morningStartHour;
            if (morningStart != -1.0F) {
                float morningEnd = morningEndHour;
                if (morningEnd != -1.0F) {
                    float eveningStart = eveningStartHour;
                    if (eveningStart != -1.0F && eveningEnd != -1.0F) {
                        float sunrise = sunriseHour;
                        float sunset = sunsetHour;
                        // Stored twilight windows are kept unless one of them spans more than 12 h
                        if (!((sunrise - morningStart + 24.0F) % 24.0F > 12.0F)
                                && !((morningEnd - sunrise + 24.0F) % 24.0F > 12.0F)
                                && !((sunset - eveningStart + 24.0F) % 24.0F > 12.0F)
                                && !((eveningEnd - sunset + 24.0F) % 24.0F > 12.0F)) {
                            return;
                        }
                    }
                }
            }
            if (!isPolarDay && !isPolarNight) {
                float sunrise = sunriseHour;
                // The derived morning window runs from one hour before sunrise to 1.5 hours after
                // it, and the evening window from 1.5 hours before sunset to one hour after it.
                // For example, sunrise at 6.5 and sunset at 19 give 5.5, 8.0, 17.5 and 20.0, and
                // sunrise at 0.5 wraps the start to 23.5.
                morningStartHour = (sunrise - 1.0F + 24.0F) % 24.0F;
                morningEndHour = (sunrise + 1.5F) % 24.0F;
                float sunset = sunsetHour;
                eveningStartHour = (sunset - 1.5F + 24.0F) % 24.0F;
                eveningEndHour = (sunset + 1.0F) % 24.0F;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putFloat("morningStartFloat", morningStartHour);
                editor.putFloat("morningEndFloat", morningEndHour);
                editor.putFloat("eveningStartFloat", eveningStartHour);
                editor.putFloat("eveningEndFloat", eveningEndHour);
                editor.apply();
            }
        }
    }

    /**
     * Stores the location and requests a redraw. For scene 5 it also rerolls the drift speed of
     * each layer, scaled by latitude.
     */
    public final void setLocation(float lat, float lon, boolean south) {
        this.isSouthern = south;
        this.latitude = lat;
        this.longitude = lon;
        needsRedraw = true;
        if (sceneMode == 5) {
            for (int i = 0; i < layerCount; i++) {
                // Speeds are drawn from -0.03 to 0.03, and magnitudes below 0.01 are pushed out to
                // plus or minus 0.01. They are then scaled by latitude over 60; for example, 0.005
                // becomes 0.01, and at latitude 30 that becomes 0.005. Negative latitudes reverse
                // the direction.
                float speed = (random.nextFloat() * 2.0F - 1.0F) * 0.03F;
                if (speed >= 0.0F && speed < 0.01F) {
                    speed = 0.01F;
                } else if (speed < 0.0F && speed > -0.01F) {
                    speed = -0.01F;
                }
                float scaled = speed * this.latitude / 60.0F;
                driftSpeeds[i] = scaled;
            }
        }
    }

    /**
     * When random weather is enabled and a new draw has been requested, picks a random code from
     * the first nine entries of WeatherCodes.randomCodes, along with wind, visibility,
     * precipitation and cloud cover. It stores each value and mirrors it into the fields. The lock
     * on this serializes concurrent calls.
     */
    public final void applyRandomWeather() {
        synchronized (this) {
            SharedPreferences prefs = this.prefs;
            String randomWeatherKey = this.appContext.getString(R.string.randomWeatherKey);
            int cover = 0;
            randomWeatherEnabled = prefs.getBoolean(randomWeatherKey, false);
            boolean check = this.prefs.getBoolean(this.appContext.getString(R.string.randomWeatherCheck), false);
            if (randomWeatherEnabled && check) {
                // The request flag is cleared first, so each request yields a single draw.
                this.prefs.edit()
                        .putBoolean(this.appContext.getString(R.string.randomWeatherCheck), false).apply();
                int[] codes = WeatherCodes.randomCodes;
                Random rng = RandomizedApplication.random;
                int code = weatherCode = codes[rng.nextInt(9)];
                CloudData source = this.weatherSource;
                if (source != null) {
                    source.weatherCode = code;
                }
                float wind = rng.nextFloat();
                // Squaring a uniform value skews visibility toward low numbers. For example, a
                // draw of 0.5 gives 25 and 0.9 gives 81.
                int visibility = (int) (Math.pow(rng.nextFloat(), 2.0) * 100.0);
                int current = weatherCode;
                int precipitation;
                // In the labeled block, a plain break out of either switch falls through to the
                // random precipitation of 0 to 29 at the end. Only codes outside the rain and snow
                // lists that are neither sleet nor hail leave the block early with 0.
                precipitationCheck: {
                    switch (current) {
                        case 1063:
                        case 1072:
                        case 1150:
                        case 1153:
                        case 1168:
                        case 1171:
                        case 1180:
                        case 1183:
                        case 1186:
                        case 1189:
                        case 1192:
                        case 1195:
                        case 1198:
                        case 1201:
                        case 1240:
                        case 1243:
                        case 1246:
                        case 1273:
                        case 1276:
                            break;
                        default:
                            switch (current) {
                                case 1066:
                                case 1114:
                                case 1117:
                                case 1210:
                                case 1213:
                                case 1216:
                                case 1219:
                                case 1222:
                                case 1225:
                                case 1255:
                                case 1258:
                                case 1279:
                                case 1282:
                                    break;
                                default:
                                    if (!WeatherCodes.isSleet(current) && !WeatherCodes.isHail(weatherCode)) {
                                        precipitation = 0;
                                        break precipitationCheck;
                                    }
                                    break;
                            }
                            break;
                    }
                    precipitation = rng.nextInt(30);
                }
                int latest = weatherCode;
                // Cloud cover is drawn from 0 to 99 for codes 1003, 1006 and 1009, for the rain
                // and snow lists, and for stormy or hail codes. Every other code leaves the block
                // early and keeps cover at 0.
                coverCheck: {
                    if (latest != 1003 && latest != 1006 && latest != 1009) {
                        switch (latest) {
                            case 1063:
                            case 1072:
                            case 1150:
                            case 1153:
                            case 1168:
                            case 1171:
                            case 1180:
                            case 1183:
                            case 1186:
                            case 1189:
                            case 1192:
                            case 1195:
                            case 1198:
                            case 1201:
                            case 1240:
                            case 1243:
                            case 1246:
                            case 1273:
                            case 1276:
                                break;
                            default:
                                switch (latest) {
                                    case 1066:
                                    case 1114:
                                    case 1117:
                                    case 1210:
                                    case 1213:
                                    case 1216:
                                    case 1219:
                                    case 1222:
                                    case 1225:
                                    case 1255:
                                    case 1258:
                                    case 1279:
                                    case 1282:
                                        break;
                                    default:
                                        if (!WeatherCodes.isStormy(latest) && !WeatherCodes.isHail(latest)) {
                                            break coverCheck;
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                    cover = rng.nextInt(100);
                }
                cloudCover = cover;
                PrefsUtil.putInt(this.prefs, this.appContext.getString(R.string.weather_code_int_key), weatherCode);
                PrefsUtil.putInt(this.prefs, this.appContext.getString(R.string.cloudCoverKey), cloudCover);
                PrefsUtil.putInt(this.prefs, this.appContext.getString(R.string.precipitationsAmountKey),
                        precipitation);
                PrefsUtil.putFloat(this.prefs, this.appContext.getString(R.string.windStrengthSeekKey),
                        wind);
                PrefsUtil.putInt(this.prefs, this.appContext.getString(R.string.visibility_normalized_key),
                        visibility);
                precipAmount = precipitation;
                windStrength = wind;
                visibilityValue = visibility;
            }
        }
    }

    /**
     * Sets the six phase flags from currentHour and the twilight bounds, or from the polar flags.
     * It archives the previous flags, and stores the day and night state together with a daylight
     * flag whose margin depends on the weather.
     */
    public final void updatePhases() {
        boolean daylight = true;
        if (isPolarDay) {
            isDawn = false;
            isMorning = false;
            isDay = true;
            isDusk = false;
            isEvening = false;
            isNight = false;
        } else if (isPolarNight) {
            isDawn = false;
            isMorning = false;
            isDay = false;
            isDusk = false;
            isEvening = false;
            isNight = true;
        } else {
            float hour = currentHour;
            // Boundaries are inclusive on the later side: exactly sunrise counts as dawn, exactly
            // the morning end as morning, and exactly sunset as evening. The comparisons use raw
            // hour values rather than the modular offsets used by updateTime.
            if (hour >= morningStartHour && hour <= sunriseHour) {
                isDawn = true;
                isMorning = true;
                isDay = false;
                isDusk = false;
                isEvening = false;
                isNight = false;
            } else if (hour > sunriseHour && hour <= morningEndHour) {
                isDawn = false;
                isMorning = true;
                isDay = false;
                isDusk = false;
                isEvening = false;
                isNight = false;
            } else if (hour > morningEndHour && hour < eveningStartHour) {
                isDawn = false;
                isMorning = false;
                isDay = true;
                isDusk = false;
                isEvening = false;
                isNight = false;
            } else if (hour >= eveningStartHour && hour <= sunsetHour) {
                isDawn = false;
                isMorning = false;
                isDay = false;
                isDusk = false;
                isEvening = true;
                isNight = false;
            } else if (hour > sunsetHour && hour <= eveningEndHour) {
                isDawn = false;
                isMorning = false;
                isDay = false;
                isDusk = true;
                isEvening = true;
                isNight = false;
            } else {
                isDawn = false;
                isMorning = false;
                isDay = false;
                isDusk = false;
                isEvening = false;
                isNight = true;
            }
        }
        SharedPreferences prefs = this.prefs;
        SharedPreferences.Editor editor = prefs.edit();
        boolean[] flags = phaseFlags;
        int length = flags.length;
        boolean[] previous = this.previousPhaseFlags;
        // The old flags are copied out before they are overwritten, so the previous day and night
        // values written just below refer to the last call.
        System.arraycopy(flags, 0, previous, 0, length);
        editor.putBoolean(previousDayKey, previous[2]);
        editor.putBoolean(previousNightKey, previous[5]);
        flags[0] = isDawn;
        flags[1] = isMorning;
        boolean day = flags[2] = isDay;
        flags[3] = isDusk;
        flags[4] = isEvening;
        flags[5] = isNight;
        editor.putBoolean(this.dayKey, day);
        editor.putBoolean(nightKey, isNight);
        // The stored weather description is lowercased. When nothing is stored, the key string
        // itself is used as the fallback text.
        weatherDescription = prefs.getString(weatherCodeKey, defaultWeatherKey).toLowerCase();
        float margin;
        // Daylight is padded by 0.1 hours in clear, non-stormy weather and shrunk by one hour
        // otherwise. For example, with sunrise at 6 and sunset at 18, clear weather gives daylight
        // between 5.9 and 18.1, and cloudy weather between 7 and 17.
        if (!isCloudyWeather && !WeatherCodes.isStormy(weatherCode)) {
            margin = 0.1F;
        } else {
            margin = -1.0F;
        }
        if (!isPolarDay) {
            if (!isPolarNight) {
                float hour = currentHour;
                if (!(hour > sunriseHour - margin) || !(hour < sunsetHour + margin)) {
                    daylight = false;
                }
            } else {
                daylight = false;
            }
        }
        editor.putBoolean(isDayKey, daylight);
        editor.apply();
    }

    /**
     * Applies one changed preference to the matching field or renderer. The scroll, gyro and
     * sensitivity keys return at once, and the other keys are checked in a single if-else chain,
     * so only the first match acts. A null key is ignored.
     */
    public final void onPreferenceChanged(String key) {
        if (key != null) {
            boolean isScrollKey = key.equals(scrollEnableKey);
            SharedPreferences prefs = this.prefs;
            if (isScrollKey) {
                touchEnabled = prefs.getBoolean(key, true);
                return;
            }
            Context context = this.appContext;
            if (key.equalsIgnoreCase(context.getString(R.string.gyroParallaxKey))) {
                gyroParallaxEnabled = prefs.getBoolean(key, true);
                return;
            }
            if (key.equalsIgnoreCase(context.getString(R.string.swipeSensitivityKey))) {
                // Stored as an int. For example, 40 gives 1.2 and 65 gives 1.95.
                swipeSensitivity = prefs.getInt(key, 40) * 0.03F;
                return;
            }
            String precipitationsKey = precipitationsEnabledKey;
            boolean isPrecipitationsKey = key.equals(precipitationsKey);
            RenderScene renderer = this.renderer;
            if (isPrecipitationsKey || key.equals(precipitationsAmountKey)) {
                // Both the enable key and the amount key land here, and each re-reads the enable
                // flag. The splash renderer is used whenever a precipitation renderer exists.
                boolean enabled = prefs.getBoolean(precipitationsKey, true);
                PrecipitationRenderer precipitation = renderer.precipitationRenderer;
                if (precipitation != null) {
                    precipitation.enabled = enabled;
                    SplashRenderer splash = renderer.splashRenderer;
                    splash.enabled = enabled;
                    splash.refresh(null, 0);
                }
            } else if (key.equals(thunderEnabledKey)) {
                boolean enabled = prefs.getBoolean(thunderEnabledKey, true);
                ThunderRenderer thunder = renderer.thunderRenderer;
                if (thunder != null) {
                    thunder.enabled = enabled;
                }
            } else if (key.equals(particlesEnabledKey)) {
                boolean enabled = prefs.getBoolean(particlesEnabledKey, true);
                ParticleRenderer particles = renderer.particleRenderer;
                if (particles != null) {
                    particles.enabled = enabled;
                }
            } else if (key.equals(rainbowEnabledKey)) {
                boolean enabled = prefs.getBoolean(rainbowEnabledKey, true);
                RainbowRenderer rainbow = renderer.rainbowRenderer;
                if (rainbow != null) {
                    rainbow.enabled = enabled;
                }
            } else if (key.equals(windParticlesEnabledKey)) {
                WindRenderer wind = renderer.windRenderer;
                if (wind != null) {
                    wind.windParticlesEnabled = prefs.getBoolean(windParticlesEnabledKey, true);
                }
            } else if (key.equals(shootingStarsEnabledKey)) {
                ShootingStarRenderer shootingStars = renderer.shootingStarRenderer;
                // Turning shooting stars off also deactivates every star in flight, so none
                // finishes its path after the switch.
                if (shootingStars != null && !(shootingStars.shootingStarsEnabled = prefs.getBoolean(shootingStarsEnabledKey, true))) {
                    ShootingStar[] stars = shootingStars.stars;
                    int length = stars.length;
                    for (int i = 0; i < length; i++) {
                        stars[i].active = false;
                    }
                }
            } else if (key.equals(contrailsEnabledKey)) {
                ContrailRenderer contrails = renderer.contrailRenderer;
                // Turning contrails off resets each one to IDLE with zero progress.
                if (contrails != null && !(contrails.enabled = prefs.getBoolean(contrailsEnabledKey, true))) {
                    for (Contrail contrail : contrails.contrails) {
                        contrail.state = Contrail.IDLE;
                        contrail.progress = 0;
                    }
                }
            } else if (key.equalsIgnoreCase(easterEggsEnabledKey)) {
                boolean enabled = prefs.getBoolean(key, true);
                EasterEggRenderer easterEggs = renderer.easterEggRenderer;
                if (easterEggs != null) {
                    easterEggs.enabled = enabled;
                }
                SunRenderer sun = renderer.sunRenderer;
                if (sun != null) {
                    sun.easterEggsEnabled = enabled;
                    // The sun shows its easter egg texture only while an easter egg is active and
                    // the option is on; otherwise it shows the default texture.
                    sun.textureId = sun.easterEggActive && enabled ? sun.easterEggTexture : sun.defaultTexture;
                }
            } else if (key.equals(fogEnabledKey)) {
                CloudLayerRenderer cloudLayer = renderer.cloudLayerRenderer;
                if (cloudLayer != null) {
                    cloudLayer.fogEnabled = prefs.getBoolean(key, true);
                }
            } else if (key.equals(fireflyEnabledKey)) {
                FireflyRenderer fireflies = renderer.fireflyRenderer;
                if (fireflies != null) {
                    fireflies.enabled = prefs.getBoolean(key, true);
                }
            } else if (key.equals(auroraEnabledKey)) {
                AuroraRenderer aurora = renderer.auroraRenderer;
                if (aurora != null) {
                    aurora.enabled = prefs.getBoolean(key, true);
                }
            } else if (key.equals(auroraAllScenesKey) || key.equals(sceneIndexKey)) {
                AuroraRenderer aurora = renderer.auroraRenderer;
                if (aurora != null) {
                    aurora.setScene(sceneMode);
                }
            } else if (key.equals(auroraSpeedKey)) {
                AuroraRenderer aurora = renderer.auroraRenderer;
                if (aurora != null) {
                    aurora.speed = prefs.getFloat(key, 1.0F);
                }
            } else if (key.equals(sunEnabledKey)) {
                SunRenderer sun = renderer.sunRenderer;
                if (sun != null) {
                    sun.enabled = prefs.getBoolean(key, true);
                }
            } else if (key.equals(moonEnabledKey)) {
                MoonRenderer moon = renderer.moonRenderer;
                if (moon != null) {
                    moon.enabled = prefs.getBoolean(key, true);
                }
            } else if (key.equals(dimKey)) {
                if (renderer.dimOverlay != null) {
                    // The dim preference is a percent, mapped to 0..1; for example, 30 gives 0.3.
                    renderer.setDimAmount(prefs.getInt(dimKey, 0) * 0.01F);
                }
            } else if (key.equals(context.getString(R.string.cloud_drift_key))) {
                CloudLayerRenderer cloudLayer = renderer.cloudLayerRenderer;
                if (cloudLayer != null) {
                    cloudLayer.driftEnabled = prefs.getBoolean(key, true);
                }
            } else if (key.equals(treeAmountKey)) {
                sceneChanged = true;
            } else if (key.equals(context.getString(R.string.haze_intensity_key))) {
                hazeScale = prefs.getInt(key, 100) * 0.01f * 0.55f;
            } else if (key.equals(context.getString(R.string.latitudeKey)) || key.equals(context.getString(R.string.longitudeKey))
                    || key.equals(context.getString(R.string.hemisphere)) || key.equals(sunriseTimeFloatKey)
                    || key.equals(sunsetTimeFloatKey) || key.equals("isPolarDay") || key.equals("isPolarNight")) {
                // Latitude and longitude are stored as strings and parsed here, and a hemisphere
                // int other than 1 means south. Sun times, phase tables and phase flags are then
                // refreshed in that order, while dayProgress waits for the next updateTime.
                setLocation(Float.parseFloat(prefs.getString(context.getString(R.string.latitudeKey), "0")),
                        Float.parseFloat(prefs.getString(context.getString(R.string.longitudeKey), "0")),
                        prefs.getInt(context.getString(R.string.hemisphere), 1) != 1);
                loadSunTimes();
                updatePhaseTimes();
                updatePhases();
            }
        }
    }

    /**
     * Derives one UI color from a chosen layer color, or from sky color 0 for scenes 3, 5 and 6.
     * It scales saturation and lightness by scene, phase and cloud cover. It also recolors the
     * particles, stores the color under two preference keys, and returns it in the shared uiColors
     * array.
     */
    public final int[] computeUiColors() {
        boolean cloudy = this.isCloudyWeather;
        float cover;
        if (cloudy) {
            // Cover only counts in cloudy weather. The lightness transition window is 0.2 + 0.4 *
            // cover; for example, 50 percent cover gives 0.4.
            cover = cloudCover * 0.01F;
        } else {
            cover = 0.0F;
        }
        float coverShift = 0.4F * cover;
        float transition = coverShift + 0.2F;
        boolean seasonal = this.isSeasonalScene;
        float nightLightness = 3.0F;
        float dayLightness;
        float saturation;
        int layer;
        int part;
        // Each branch picks a lightness factor for day and one for night, a saturation factor, and
        // which layer and gradient end (part 0 for the top, 1 for the bottom) of the packed colors
        // supplies the base color.
        if (seasonal) {
            if (this.seasonIndex == 3) {
                dayLightness = 0.8F;
            } else {
                dayLightness = 1.0F;
            }
            if (!cloudy) {
                nightLightness = 2.0F;
            }
            saturation = 0.6F;
            layer = 2;
            part = 0;
        } else {
            int scene = this.sceneMode;
            if (scene == 3) {
                nightLightness = cover * 1.1F + 3.0F;
                dayLightness = 1.0F - coverShift;
                saturation = 0.25F - coverShift;
                layer = 2;
                part = 1;
            } else if (scene == 4) {
                nightLightness = cover * 1.5F + 3.5F;
                dayLightness = 1.0F - cover * 0.2F;
                saturation = 1.0F - cover * 0.5F;
                layer = 3;
                part = 0;
            } else if (scene != 5) {
                if (scene == 8) {
                    part = 1;
                    saturation = 1.0F;
                    dayLightness = 1.0F;
                    layer = 4;
                    nightLightness = 2.0F;
                } else if (scene != 6) {
                    if (scene == 9) {
                        part = 1;
                        dayLightness = 1.0F;
                        layer = 0;
                        nightLightness = 2.0F;
                        saturation = 1.5F;
                    } else {
                        nightLightness = 4.0F;
                        saturation = 1.0F;
                        dayLightness = 1.0F;
                        layer = 0;
                        part = 0;
                    }
                } else {
                    saturation = 1.0F;
                    dayLightness = 1.0F;
                    layer = 0;
                    part = 0;
                    nightLightness = 2.0F;
                }
            } else {
                saturation = 1.0F - cover * 0.5F;
                nightLightness = cover * 1.5F + 3.5F;
                dayLightness = saturation;
                layer = 2;
                part = 0;
            }
        }
        float[] colorData = themeColors.colorData;
        int scene = this.sceneMode;
        int baseColor;
        if (scene == 6) {
            baseColor = currentColors[0];
        } else if (scene == 3) {
            baseColor = currentColors[0];
        } else if (scene == 5) {
            baseColor = currentColors[0];
        } else {
            // The offset follows the packed layout, eight floats per layer with the bottom four
            // after the top four. For example, layer 2 with part 1 reads from offset 20, and the
            // float at offset plus 3 supplies the alpha.
            int offset = Math.max(0, Math.min(layer, 15)) * 8 + (part == 1 ? 4 : 0);
            baseColor = Color.argb((int) (colorData[offset + 3] * 255.0F), (int) (colorData[offset] * 255.0F),
                    (int) (colorData[offset + 1] * 255.0F), (int) (colorData[offset + 2] * 255.0F));
        }
        float[] hsl = this.hslBuffer;
        ColorUtils.RGBToHSL(Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor), hsl);
        // At dawn and in the morning, lightness ramps from the night factor to the day factor over
        // the first transition span of dayProgress. In the evening and at dusk it ramps back over
        // the last span. For example, with a transition of 0.2 and an evening progress of 0.9,
        // amount is 0.5, giving the mean of the two factors.
        if (!isDawn && !isMorning) {
            if (!isEvening && !isDusk) {
                if (!isDay) {
                    dayLightness = nightLightness;
                }
            } else {
                float progress = dayProgress;
                float start = 1.0F - transition;
                if (!(progress < start)) {
                    float amount = (progress - start) / transition;
                    dayLightness = nightLightness * amount + (1.0F - amount) * dayLightness;
                }
            }
        } else {
            float progress = dayProgress;
            if (progress < transition) {
                float amount = progress / transition;
                dayLightness = dayLightness * amount + (1.0F - amount) * nightLightness;
            }
        }
        // Scene 6 doubles the saturation factor. Saturation is capped at 1 and lightness floored
        // at 0 before the color is rebuilt.
        float saturationScale = this.sceneMode == 6 ? saturation * 2.0F : saturation;
        float[] adjusted = this.hslBuffer;
        adjusted[1] = Math.min(1.0F, adjusted[1] * saturationScale);
        adjusted[2] = Math.max(0.0F, adjusted[2] * dayLightness);
        int uiColor = ColorUtils.HSLToColor(this.hslBuffer);
        RenderScene renderer = this.renderer;
        if (renderer != null) {
            ParticleRenderer particles = renderer.particleRenderer;
            if (particles != null) {
                float progress = dayProgress;
                boolean[] flags = getPhaseFlags();
                particles.dayProgress = progress;
                particles.phaseFlags = flags;
                int particleScene = this.sceneMode;
                int season = this.seasonIndex;
                int[] argb = particles.argbBuffer;
                particles.color = uiColor;
                particles.sceneMode = particleScene;
                boolean seasonalScene = particleScene == 0 || particleScene == 10 || particleScene == 1 || particleScene == 2;
                float baseBrightness;
                float brightness;
                if (seasonalScene && season == 3) {
                    baseBrightness = 0.3F;
                    brightness = 2.0F;
                } else if (seasonalScene) {
                    baseBrightness = 0.3F;
                    brightness = 1.0F;
                } else {
                    brightness = 0.75F;
                    if (particleScene == 3) {
                        baseBrightness = 2.0F;
                    } else if (particleScene != 4) {
                        if (particleScene == 5) {
                            baseBrightness = 1.5F;
                            brightness = 0.8F;
                        } else if (particleScene != 8) {
                            brightness = 1.0F;
                            baseBrightness = 1.0F;
                        } else {
                            baseBrightness = 1.2F;
                        }
                    } else {
                        baseBrightness = 1.2F;
                    }
                }
                // The particle brightness range is the gap between the scene's two levels times
                // dayProgress. Dawn or morning adds it to the base, evening or dusk subtracts it
                // from the upper level, day keeps the upper level, and night uses the base. For
                // example, a seasonal scene outside season 3 at morning progress 0.5 gives 0.3 +
                // 0.7 * 0.5 = 0.65.
                float range = Math.abs(brightness - baseBrightness) * particles.dayProgress;
                boolean[] particleFlags = particles.phaseFlags;
                if (particleFlags != null) {
                    if (particleFlags[0] || particleFlags[1]) {
                        brightness = baseBrightness + range;
                    } else if (!particleFlags[2]) {
                        if (particleFlags[3] || particleFlags[4]) {
                            brightness -= range;
                        } else {
                            brightness = baseBrightness;
                        }
                    }
                } else {
                    brightness = baseBrightness;
                }
                ThemeColors2.splitArgbInto(argb, particles.color = ThemeColors2.scaleValue(uiColor, brightness));
                float red = argb[1];
                float green = argb[2];
                float blue = argb[3];
                float[] rgba = particles.colorRgba;
                rgba[0] = red / 255.0F;
                rgba[1] = green / 255.0F;
                rgba[2] = blue / 255.0F;
                rgba[3] = 1.0F;
                particles.applySceneMode(particleScene);
                float sceneValue = particleScene;
                // Particle speeds are rerolled only when the scene number differs from the one the
                // particles last saw.
                if (sceneValue != particles.lastSceneMode) {
                    ArrayList<Particle> list = particles.particles;
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        Particle particle = list.get(i);
                        float scale = ParticleRenderer.randomRange(particles.minSpeed, particles.maxSpeed);
                        particle.speed = (particle.depth + 0.5F) * scale;
                    }
                    particles.lastSceneMode = sceneValue;
                }
            }
        }
        prefs.edit().putInt(this.uiColorsKey, uiColor).apply();
        prefs.edit().putInt(secondaryHintColorKey, uiColor).apply();
        // The same shared array is returned on each call and overwritten the next time.
        int[] result = this.uiColors;
        result[0] = uiColor;
        result[1] = uiColor;
        return result;
    }

    /**
     * Refreshes the moon, sun, fireflies, aurora, clouds and wind for the current phase.
     * Exceptions from that part are swallowed, so the palette and precipitation updates below
     * still run. The precipitation tint and brightness are then set per phase.
     */
    public final void updateEffects() {
        RenderScene renderer = this.renderer;
        if (renderer == null) {
            return;
        }
        try {
            SunRenderer sun = renderer.sunRenderer;
            MoonRenderer moon = renderer.moonRenderer;
            if (moon != null) {
                moon.update();
            }
            if (sun != null) {
                sun.updateState(this, !isNight, isPolarDay, isPolarNight);
                sun.updatePosition(this, scrollX, scrollY);
                sun.updateColors(this);
            }
            FireflyRenderer fireflies = renderer.fireflyRenderer;
            if (fireflies != null) {
                float progress = dayProgress;
                boolean[] flags = getPhaseFlags();
                // Firefly night amounts read the getPhaseFlags order, where slot 3 is evening and
                // slot 4 is dusk. At dawn or morning the amount is 1 - (p - 0.1) * 4, reaching 0
                // by p = 0.35. In the evening it is (p - 0.65) * 4; for example, p = 0.8 gives
                // 0.6, and p = 0.9 gives full strength.
                if (flags[5]) {
                    fireflies.nightAmount = 1.0F;
                } else if (!flags[3] && !flags[4]) {
                    if (!flags[0] && !flags[1]) {
                        fireflies.nightAmount = 0.0F;
                    } else {
                        fireflies.nightAmount = Math.max(0.0F, Math.min(1.0F - (progress - 0.1F) * 4.0F, 1.0F));
                    }
                } else {
                    fireflies.nightAmount = Math.max(0.0F, Math.min((progress - 0.65F) * 4.0F, 1.0F));
                }
            }
            AuroraRenderer aurora = renderer.auroraRenderer;
            if (aurora != null) {
                float progress = dayProgress;
                boolean[] flags = getPhaseFlags();
                // The aurora fades out by a morning progress of 0.2 (1 - 5p) and fades in during
                // the evening from 0.8 to 1.0 ((p - 0.8) * 5).
                if (flags[5]) {
                    aurora.nightAmount = 1.0F;
                } else if (!flags[3] && !flags[4]) {
                    if (!flags[0] && !flags[1]) {
                        aurora.nightAmount = 0.0F;
                    } else {
                        aurora.nightAmount = Math.max(0.0F, Math.min(1.0F - progress * 5.0F, 1.0F));
                    }
                } else {
                    aurora.nightAmount = Math.max(0.0F, Math.min((progress - 0.8F) * 5.0F, 1.0F));
                }
            }
            CloudRenderer clouds = renderer.cloudRenderer;
            if (clouds != null) {
                clouds.updatePhase(dayProgress, getPhaseFlags());
            }
            WindRenderer wind = renderer.windRenderer;
            if (wind != null) {
                wind.computeFadeFromTransition(dayProgress, getPhaseFlags());
            }
        } catch (Exception e) {}
        SkyRenderer.applyPalette(this);
        PrecipitationRenderer precipitation = renderer.precipitationRenderer;
        if (precipitation != null) {
            boolean[] flags = getPhaseFlags();
            float[] times = getSunTimes();
            float brightness;
            if (flags[0]) {
                precipitation.colorIndex = -7829368;
                float hour = times[1];
                float morningStart = morningStartHour;
                // During dawn, brightness is (fraction of the way from the morning start to
                // sunrise, times 30, truncated, plus 60) / 255 * 3.325. For example, halfway gives
                // 75, which is about 0.978, and later values are capped at 1 below.
                brightness = ((int) (1.0F / (times[0] - morningStart) * (hour - morningStart) * 30.0F) + 60) * 0.003921569F * 3.325F;
                precipitation.brightness = brightness;
            } else if (flags[1]) {
                float hour = times[1];
                float sunrise = times[0];
                // In the morning, amount is the fraction from sunrise to the morning end, and it
                // shifts the tint and gives 100 to 130 / 255 * 3.325, which is at least 1.3 and so
                // always capped to 1.
                float amount = 1.0F / (morningEndHour - sunrise) * (hour - sunrise);
                precipitation.colorIndex = ThemeColors2.blendColors(-7829368, -1, amount);
                brightness = ((int) (amount * 30.0F) + 100) * 0.003921569F * 3.325F;
                precipitation.brightness = brightness;
            } else if (flags[2]) {
                precipitation.colorIndex = -1;
                brightness = 0.9711609F;
                precipitation.brightness = 0.9711609F;
            } else if (flags[3] && !flags[4]) {
                float hour = times[1];
                float eveningStart = eveningStartHour;
                float amount = 1.0F / (times[2] - eveningStart) * (hour - eveningStart);
                precipitation.colorIndex = ThemeColors2.blendColors(-1, -7829368, amount);
                brightness = (int) (-amount * 30.0F + 100.0F) * 0.003921569F * 3.325F;
                precipitation.brightness = brightness;
            } else if (flags[4]) {
                float hour = times[1];
                float sunset = times[2];
                float amount = 1.0F / (eveningEndHour - sunset) * (hour - sunset);
                precipitation.colorIndex = -7829368;
                // At dusk, amount is the fraction from sunset to the evening end, and brightness
                // falls from 61 to 31 / 255 * 3.325, roughly 0.80 to 0.40, without integer
                // truncation.
                brightness = (1.0F - amount * 30.0F + 60.0F) * 0.003921569F * 3.325F;
                precipitation.brightness = brightness;
            } else {
                precipitation.colorIndex = -7829368;
                brightness = 0.41621184F;
                precipitation.brightness = 0.41621184F;
            }
            precipitation.brightness = Math.min(brightness, 1.0F);
            precipitation.updateBrightness();
        }
    }

    /**
     * Outside the live engine, returns cachedTime when it is set, or else the hour stored by
     * updatePhaseTimes. On the live engine, returns the real hour when live colors are on, or else
     * a stored minute count converted to hours; for example, 630 gives 10.5. The current time in
     * minutes is the default for that count.
     */
    public final float getCurrentHour() {
        float minutes = TimeUtil.currentHour() / 0.016666668F;
        RenderScene renderer = this.renderer;
        if (renderer != null && renderer.isLiveEngine) {
            if (prefs.getBoolean(liveColorsKey, false)) {
                return TimeUtil.currentHour();
            }
            return prefs.getInt(manualColorsKey, (int) minutes) * 0.016666668F;
        }
        if (cachedTime >= 0.0F) {
            return cachedTime;
        }
        return prefs.getFloat(systemTimeKey, TimeUtil.currentHour());
    }

    /**
     * Returns the low, middle or high cloud layer for levels 0, 1 and 2, from preferences when
     * live weather is on and from weatherData otherwise. Any other level, or a missing
     * weatherData, gives 0.
     */
    public final float getCloudLayerCover(int level) {
        SharedPreferences prefs = this.prefs;
        if (prefs.getBoolean(liveWeatherKey, false)) {
            if (level == 0) {
                return prefs.getFloat("cloudLow", 0.0F);
            }
            if (level == 1) {
                return prefs.getFloat("cloudMid", 0.0F);
            }
            if (level == 2) {
                return prefs.getFloat("cloudHigh", 0.0F);
            }
        } else {
            CloudData data = weatherData;
            if (data != null) {
                if (level == 0) {
                    return data.cloudLow;
                }
                if (level == 1) {
                    return data.cloudMid;
                }
                if (level == 2) {
                    return data.cloudHigh;
                }
            }
        }
        return 0.0F;
    }

    /**
     * Copies the phase flags into the shared buffer in the order dawn, morning, day, evening,
     * dusk, night. Slots 3 and 4 are swapped compared with phaseFlags, and the consumers above
     * index by this order.
     */
    public final boolean[] getPhaseFlags() {
        boolean dawn = isDawn;
        boolean[] flags = this.phaseFlagsBuffer;
        flags[0] = dawn;
        flags[1] = isMorning;
        flags[2] = isDay;
        flags[3] = isEvening;
        flags[4] = isDusk;
        flags[5] = isNight;
        return flags;
    }

    /**
     * Maps a palette index to three colors. Index 0 depends on the scene and on whether sunrise is
     * wanted, index 1 picks pink or pink sunset, indices 2 to 4 pick grid rows 1 to 3, and every
     * other index, including 5 from pickRandomPalette, returns grid row 4.
     */
    public final int[] getPalette(int index, boolean sunrise) {
        int[][] grid = paletteGrid;
        if (index == 0) {
            int scene = this.sceneMode;
            if (sunrise) {
                if (scene != 3 && scene != 4 && scene != 6) {
                    return grid[0];
                }
                return grid[3];
            }
            if (scene != 3 && scene != 4) {
                if (scene == 9) {
                    return oceanSunsetColors;
                }
                if (scene == 5) {
                    return grid[0];
                }
                return grid[1];
            }
            return grid[2];
        }
        if (index == 1) {
            if (sunrise) {
                return grid[0];
            }
            return sunsetPinkColors;
        }
        if (index == 2) {
            return grid[1];
        }
        if (index == 3) {
            return grid[2];
        }
        if (index == 4) {
            return grid[3];
        }
        return grid[4];
    }

    /**
     * Converts the three sky colors into the shared twelve-float array. For example, opaque pure
     * red becomes 1, 0, 0, 1 in its four slots.
     */
    public final float[] getColorsRgba() {
        float[] rgba = this.colorsRgba;
        for (int i = 0; i < 3; i++) {
            int color = currentColors[i];
            int[] argb = this.argbBuffer;
            ThemeColors2.splitArgbInto(argb, color);
            int offset = i * 4;
            rgba[offset] = argb[1] / 255.0F;
            rgba[offset + 1] = argb[2] / 255.0F;
            rgba[offset + 2] = argb[3] / 255.0F;
            rgba[offset + 3] = argb[0] / 255.0F;
        }
        return rgba;
    }

    public final float[] getSunTimes() {
        float sunrise = sunriseHour;
        float[] times = this.sunTimes;
        times[0] = sunrise;
        times[1] = currentHour;
        times[2] = sunsetHour;
        return times;
    }

    /**
     * Reports wallpaper colors from the UI color: null below API 27, a direct color plus a
     * dark-text or dark-theme hint from API 31, and in between colors extracted from a small
     * bitmap filled with that color at lightness 0.7. computeUiColors runs here too, so its
     * preference writes and particle updates happen as side effects.
     */
    public final WallpaperColors getWallpaperColors() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 27) {
            return null;
        }
        int color = computeUiColors()[0];
        float red = Color.red(color) * 0.003921569F;
        float green = Color.green(color) * 0.003921569F;
        float blue = Color.blue(color) * 0.003921569F;
        Color value = Color.valueOf(red, green, blue, 1.0F);
        boolean lightBackground = paletteUtils.isLightBackground();
        if (sdk >= 31) {
            return WallpaperColorsCompat.create(value, lightBackground ? WallpaperColors.HINT_SUPPORTS_DARK_TEXT : WallpaperColors.HINT_SUPPORTS_DARK_THEME);
        }
        float[] hsl = this.hslBuffer;
        ColorUtils.RGBToHSL((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), hsl);
        hsl[2] = 0.7F;
        int tinted = ColorUtils.HSLToColor(hsl);
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(tinted);
        return WallpaperColors.fromBitmap(bitmap);
    }

    /**
     * Loads the weather code from the CloudData singleton, or from preferences with 1003 as the
     * default, then lets applyRandomWeather replace it. It derives the mist, fog, rain, snow,
     * storm and cloud flags and the cloud cover, applies manual weather when live weather is off,
     * and stores the snow and rain flags.
     */
    public final void updateWeather(boolean initial) {
        Context context = this.appContext;
        SharedPreferences prefs = this.prefs;
        CloudData source = this.weatherSource;
        if (source != null) {
            weatherCode = source.weatherCode;
        } else {
            weatherCode = prefs.getInt(context.getString(R.string.weather_code_int_key), 1003);
        }
        applyRandomWeather();
        int code = weatherCode;
        isMist = code == 1030;
        isFoggy = WeatherCodes.isFog(code);
        int current = weatherCode;
        boolean rain;
        switch (current) {
            case 1063:
            case 1072:
            case 1150:
            case 1153:
            case 1168:
            case 1171:
            case 1180:
            case 1183:
            case 1186:
            case 1189:
            case 1192:
            case 1195:
            case 1198:
            case 1201:
            case 1240:
            case 1243:
            case 1246:
            case 1273:
            case 1276:
                rain = true;
                break;
            default:
                rain = false;
                break;
        }
        isRainCode = rain;
        boolean snow;
        switch (current) {
            case 1066:
            case 1114:
            case 1117:
            case 1210:
            case 1213:
            case 1216:
            case 1219:
            case 1222:
            case 1225:
            case 1255:
            case 1258:
            case 1279:
            case 1282:
                snow = true;
                break;
            default:
                snow = false;
                break;
        }
        isSnowing = snow;
        // isRaining is the inverse of the snow check, so it is true for every code outside the
        // snow list, clear codes included.
        isRaining = !snow;
        isStormWeather = WeatherCodes.isStormy(current);
        int latest = weatherCode;
        // Only codes 1000, 1003 and 1006 count as not cloudy, and isClearSky is set to the
        // opposite further down.
        isCloudyWeather = latest != 1000 && latest != 1003 && latest != 1006;
        weatherDescription = prefs.getString(weatherCodeStoreKey, defaultWeatherStoreKey);
        this.cloudCover = Integer.parseInt(prefs.getString(cloudPercentageKey, "0"));
        boolean liveWeather = prefs.getBoolean(liveWeatherKey, false);
        String coverKey = this.cloudCoverKey;
        // With live weather, the cover parsed from the percentage string is kept. Without it, the
        // manual cover is read, and the next line reads it again with a default of 0.
        this.cloudCover = liveWeather ? this.cloudCover : prefs.getInt(coverKey, 50);
        if (!liveWeather) {
            this.cloudCover = prefs.getInt(coverKey, 0);
            precipAmount = prefs.getInt(precipitationsAmountKey, 0);
            applyManualWeather();
        }
        // The constructor passes true to skip this step, since it depends on the renderer
        // reporting weather as ready.
        if (!initial) {
            updatePrecipitationAndWind();
        }
        isClearSky = !isCloudyWeather;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.isSnowing), isSnowing);
        editor.putBoolean(context.getString(R.string.isRaining), isRaining);
        editor.apply();
    }

    /**
     * Without live weather, pushes the manual cover, precipitation and visibility into CloudData,
     * creating weatherData from the singleton on first use, and rebuilds its cloud layers. For
     * example, precipitation 20 becomes 2.0 and visibility 30 becomes 7.0. It also takes the
     * weather code from that object and raises the weather and color flags.
     */
    public final void applyManualWeather() {
        if (!prefs.getBoolean(liveWeatherKey, false)) {
            cloudCoverValue = prefs.getInt(cloudCoverKey, 50);
            precipValue = prefs.getInt(precipitationsAmountKey, 0);
            visibilityValue = prefs.getInt(appContext.getString(R.string.visibility_normalized_key), 0);
            CloudData data = weatherData;
            if (data == null) {
                data = CloudData.getInstance(appContext);
                weatherData = data;
            }
            int code = data.weatherCode;
            weatherCode = code;
            data.cloudCover = cloudCoverValue;
            data.precipitation = precipValue * 0.1F;
            data.visibility = 10.0F - visibilityValue * 0.1F;
            // Humidity depends on the code: 1063 to 1087 gives 90, 1003 to 1009 gives 70, and any
            // other code gives 40.
            data.humidity = code >= 1063 && code <= 1087 ? 90 : code >= 1003 && code <= 1009 ? 70 : 40;
            data.updateCloudLayers(false);
            weatherChanged = true;
            needsColorUpdate = true;
        }
    }

    public final void onSensorChanged(SensorEvent event) {
        if (!gyroParallaxEnabled) {
            gyroTiltX = 0.0F;
            gyroTiltY = 0.0F;
            return;
        }
        float[] values = event.values;
        // In the southern hemisphere the two sensor axes swap roles, so the same tilt moves the
        // scene along the other axis.
        int axis = this.isSouthern ? 1 : 0;
        float tiltX = values[axis] * 0.6F;
        float sensitivity = this.swipeSensitivity;
        float tiltY = values[axis ^ 1] * 3.0F * sensitivity;
        // Low-pass filter the tilt
        gyroTiltX = tiltX * sensitivity * 0.25F + gyroTiltX * 0.75F;
        gyroTiltY = 0.25F * tiltY + gyroTiltY * 0.75F;
    }

    /**
     * Handles one-finger horizontal drags. Touch-down starts tracking, each move adds to
     * dragOffset and updates the velocity, and touch-up ends tracking. Other actions such as
     * cancel are ignored, so isTouching keeps its value.
     */
    public final void onTouchEvent(MotionEvent event) {
        if (swipeSupported && touchEnabled) {
            float x = event.getX();
            event.getY();
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP) {
                    isTouching = false;
                    return;
                }
                if (action == MotionEvent.ACTION_MOVE) {
                    long eventTime = event.getEventTime();
                    long elapsed = eventTime - lastTouchTime;
                    float delta = (x - lastTouchX) * swipeSensitivity * 0.1F;
                    dragOffset += delta;
                    if (elapsed > 0L) {
                        // Velocity is the drag delta per millisecond times 1000. For example, a
                        // delta of 6 over 16 ms gives 375 per second. A zero or negative time gap
                        // leaves the last velocity unchanged.
                        swipeVelocity = delta / elapsed * 1000.0F;
                    }
                    lastTouchTime = eventTime;
                    lastTouchX = x;
                    return;
                }
            } else {
                frameRate = 60.0F;
                if (Float.isNaN(dragOffset)) {
                    dragOffset = 0.0F;
                }
                isTouching = true;
                lastTouchX = x;
                lastTouchTime = event.getEventTime();
                swipeVelocity = 0.0F;
            }
        }
    }

    /**
     * Returns a palette index from the stored allowed set for sunrise or sunset, parsed from its
     * string form. With no set or an empty set it returns 1 to 5. The set is copied into a list
     * only so an entry can be picked by position.
     */
    public final int pickRandomPalette(boolean sunrise) {
        String key = sunrise ? "allowed_sunrise_palettes" : "allowed_sunset_palettes";
        Set<String> allowed = prefs.getStringSet(key, null);
        if (allowed != null && !allowed.isEmpty()) {
            ArrayList<String> list = new ArrayList<>(allowed);
            return Integer.parseInt(list.get(RandomizedApplication.random.nextInt(list.size())));
        }
        return RandomizedApplication.random.nextInt(5) + 1;
    }

    /**
     * Refreshes the live weather flag and cloud cover. A live percentage string that fails to
     * parse gives 0, and the manual cover defaults to 50.
     */
    public final void updateCloudCover() {
        SharedPreferences prefs = this.prefs;
        boolean liveWeather = liveWeatherEnabled = prefs.getBoolean(liveWeatherKey, false);
        Context context = this.appContext;
        if (liveWeather) {
            String value = prefs.getString(context.getString(R.string.cloudPercentage), "0");
            try {
                cloudCover = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                cloudCover = 0;
            }
            return;
        }
        cloudCover = prefs.getInt(context.getString(R.string.cloudCoverKey), 50);
    }

    /**
     * Rebuilds every seven-row palette set from the chosen sunrise and sunset palettes and the
     * base day and night gradients. Hills switch to the winter sunrise or sunset colors when that
     * index is 0, and to the winter day colors when both are 0.
     */
    public final void updatePalettes() {
        int[] sunrise = getPalette(sunrisePaletteIndex, true);
        int[] sunset = getPalette(sunsetPaletteIndex, false);
        int[][] mountains = this.mountainPalettes;
        int[] day = this.dayColors;
        int[] night = this.nightColors;
        updatePaletteSetLayers(mountains, sunrise, day, sunset, night);
        updatePaletteSetLayers(dunePalettes, sunrise, day, sunset, night);
        int sunriseIndex = sunrisePaletteIndex;
        int[] hillSunrise = sunriseIndex == 0 ? sunriseWinterColors : sunrise;
        int sunsetIndex = sunsetPaletteIndex;
        int[] hillSunset = sunsetIndex == 0 ? sunsetWinterColors : sunset;
        int[] hillDay = sunriseIndex == 0 && sunsetIndex == 0 ? winterColors : day;
        updatePaletteSetLayers(hillPalettes, hillSunrise, hillDay, hillSunset, night);
        updatePaletteSetLayers(treePalettes, sunrise, day, sunset, night);
        updatePaletteSetLayers(cloudPalettes, sunrise, day, sunset, night);
        updatePaletteSetLayers(auroraPalettes, sunrise, day, sunset, night);
        updatePaletteSetLayers(mistLayerPalettes, sunrise, day, sunset, night);
    }

    /**
     * Updates the time, phase tables and phase flags first, so isMorning and isEvening are current
     * when choosing whether to roll new random palettes. It then loads the palette indices and
     * rebuilds the palettes.
     */
    public final void updateTimeAndPalettes() {
        updateTime();
        updatePhaseTimes();
        updatePhases();
        Context context = this.appContext;
        String randomSunriseKey = context.getString(R.string.random_sunrise_palette_key);
        SharedPreferences prefs = this.prefs;
        boolean randomSunrise = prefs.getBoolean(randomSunriseKey, false);
        boolean randomSunset = prefs.getBoolean(context.getString(R.string.random_sunset_palette_key),
                false);
        String sunsetKey = sunsetPaletteKey;
        String sunriseKey = sunrisePaletteKey;
        if (randomSunrise || randomSunset) {
            int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int lastDay = prefs.getInt(context.getString(R.string.last_palette_change_day_key), -1);
            // The first run only records today. New palettes are picked only once the day of year
            // changes.
            if (lastDay == -1) {
                prefs.edit().putInt(context.getString(R.string.last_palette_change_day_key),
                        today).apply();
            } else if (today != lastDay && (!randomSunrise || !isMorning) && (!randomSunset || !isEvening)) {
                // Pick new palettes once a day, but not while that palette is on screen
                SharedPreferences.Editor editor = prefs.edit();
                if (randomSunrise) {
                    editor.putInt(sunriseKey, pickRandomPalette(true));
                }
                if (randomSunset) {
                    editor.putInt(sunsetKey, pickRandomPalette(false));
                }
                editor.putInt(context.getString(R.string.last_palette_change_day_key),
                        today);
                editor.apply();
            }
        }
        sunrisePaletteIndex = prefs.getInt(sunriseKey, 0);
        sunsetPaletteIndex = prefs.getInt(sunsetKey, 0);
        updatePalettes();
    }

    /**
     * Only once the renderer reports weather as ready, converts precipitation and wind from live
     * or manual preferences into precipAmount and the renderer's WindState, then scales the
     * particle, precipitation, splash, firefly and aurora settings from them.
     */
    public final void updatePrecipitationAndWind() {
        RenderScene renderer = this.renderer;
        if (renderer != null && renderer.weatherReady) {
            SharedPreferences prefs = this.prefs;
            if (prefs != null) {
                boolean liveWeather = this.liveWeatherEnabled = prefs.getBoolean(liveWeatherKey, false);
                float defaultStrength = 0.5F;
                Context context = this.appContext;
                String precipitation;
                if (liveWeather) {
                    precipitation = prefs.getString(context.getString(R.string.precip_mm), "0");
                } else {
                    precipitation = String.valueOf(prefs.getInt(precipitationsAmountKey, 0) * 0.5F);
                }
                if (precipitation == null) {
                    precipitation = "0";
                }
                float amount = 0.0F;
                try {
                    amount = Float.parseFloat(precipitation) * 5.0F;
                } catch (NumberFormatException e) {}
                // Precipitation times 5 is capped at 50 and mapped to 0..30. For example, manual
                // 10 gives 10 * 0.5 * 5 = 25, which maps to 15, and a live 4.2 mm gives 21, which
                // maps to 12.6 and rounds to 13. A string that fails to parse counts as 0.
                precipAmount = Math.round(Math.min(amount, 50.0F) / 50.0F * 30.0F);
                WindState wind = renderer.windState;
                boolean live = this.liveWeatherEnabled;
                if (context != null) {
                    float strength;
                    float direction;
                    if (live) {
                        String windKph = prefs.getString(context.getString(R.string.wind_kph),
                                "0");
                        float kph = 10.0F;
                        try {
                            kph = Float.parseFloat(windKph);
                        } catch (NumberFormatException e) {}
                        // Live wind speed is capped at 50 kph and scaled to 0..1; for example, 25
                        // gives 0.5. An unparseable value keeps the default 10, which gives 0.2.
                        strength = Math.min(kph, 50.0F) / 50.0F;
                        String degreeKey = context.getString(R.string.wind_degree);
                        boolean found;
                        // The wind degree may be stored as a string, a float or an int
                        if (prefs.contains(degreeKey)) {
                            try {
                                String degree = prefs.getString(degreeKey, null);
                                if (degree == null) {
                                    found = false;
                                    direction = 0.0F;
                                } else {
                                    direction = Float.parseFloat(degree);
                                    found = true;
                                }
                            } catch (ClassCastException | NumberFormatException e) {
                                try {
                                    direction = prefs.getFloat(degreeKey, 0.0F);
                                } catch (ClassCastException e1) {
                                    direction = prefs.getInt(degreeKey, 0);
                                }
                                found = true;
                            }
                        } else {
                            found = false;
                            direction = 0.0F;
                        }
                        if (!found) {
                            direction = prefs.getInt(context.getString(R.string.windDirectionKey), 0);
                        }
                    } else {
                        float seek;
                        try {
                            seek = prefs.getFloat(context.getString(R.string.windStrengthSeekKey),
                                    0.23F);
                        } catch (ClassCastException e) {
                            seek = Math.abs(prefs.getInt(context.getString(R.string.windStrengthSeekKey),
                                    15)) / 65.0F;
                        }
                        strength = Math.max(0.0F, Math.min(1.0F, seek));
                        direction = prefs.getInt(context.getString(R.string.windDirectionKey), 0);
                    }
                    float safeDirection = Float.isNaN(direction) || Float.isInfinite(direction) ? 0.0F : direction;
                    float safeStrength = !Float.isNaN(strength) && !Float.isInfinite(strength) ? strength : defaultStrength;
                    // Direction is normalized into 0..360, so -90 becomes 270. Strength is made
                    // positive and clamped to 0..1, and a NaN or infinite strength is replaced by
                    // 0.5.
                    wind.direction = (safeDirection % 360.0F + 360.0F) % 360.0F;
                    wind.strength = Math.max(0.0F, Math.min(1.0F, Math.abs(safeStrength)));
                }
                ParticleRenderer particles = renderer.particleRenderer;
                if (particles != null) {
                    particles.intensity = Math.max(0, Math.min(100, precipAmount)) * 0.01F;
                    particles.updateDensity();
                    int size = particles.particles.size();
                    for (int i = 0; i < size; i++) {
                        ParticleRenderer.randomRange(-4.0F, 4.0F);
                    }
                }
                PrecipitationRenderer precipitationRenderer = renderer.precipitationRenderer;
                if (precipitationRenderer != null) {
                    // Precipitation intensity is precipAmount times 0.05 and the splash count is a
                    // fifth of it; for example, 15 gives 0.75 and 3.
                    precipitationRenderer.intensity = precipAmount * 0.01F * 5.0F;
                }
                SplashRenderer splash = renderer.splashRenderer;
                if (splash != null) {
                    splash.dropCount = (int) (precipAmount * 0.2F);
                }
                FireflyRenderer fireflies = renderer.fireflyRenderer;
                if (fireflies != null) {
                    // Heavy means an intensity above 0.075, so a precipAmount of 2 or more. Heavy
                    // precipitation or snow hides the fireflies. Otherwise the distance value here
                    // is 0, so the first branch applies and they target full visibility.
                    boolean heavy = precipAmount * 0.01F * 5.0F > 0.075F;
                    boolean snowing = this.isSnowing;
                    float visibility;
                    if (!heavy && !snowing) {
                        float abs = Math.abs(0.0F);
                        if (abs <= 20.0F) {
                            fireflies.targetVisibility = 1.0F;
                            visibility = 1.0F;
                        } else if (!(abs >= 40.0F)) {
                            visibility = 1.0F - (abs - 20.0F) / 20.0F;
                            fireflies.targetVisibility = visibility;
                        } else {
                            fireflies.targetVisibility = 0.0F;
                            visibility = 0.0F;
                        }
                    } else {
                        fireflies.targetVisibility = 0.0F;
                        visibility = 0.0F;
                    }
                    // On the first update the visibility jumps straight to its target instead of
                    // fading from its initial value.
                    if (fireflies.firstUpdate) {
                        fireflies.visibility = visibility;
                        fireflies.firstUpdate = false;
                    }
                }
                AuroraRenderer aurora = renderer.auroraRenderer;
                if (aurora != null) {
                    float auroraVisibility = 0.0F;
                    // The distance value here is 0, so the last branch applies and the aurora
                    // targets full visibility, snapping to it on its first update.
                    float abs = Math.abs(0.0F);
                    if (abs >= 70.0F) {
                        aurora.targetVisibility = 0.0F;
                    } else if (abs > 68.0F) {
                        auroraVisibility = 1.0F - (abs - 30.0F) / 20.0F;
                        aurora.targetVisibility = auroraVisibility;
                    } else {
                        aurora.targetVisibility = 1.0F;
                        auroraVisibility = 1.0F;
                    }
                    if (aurora.firstUpdate) {
                        aurora.visibility = auroraVisibility;
                        aurora.firstUpdate = false;
                    }
                }
            }
        }
    }

    /**
     * Re-applies the scene and seed, pushes the tree amount (default 100) to the tree renderer,
     * then refreshes time, phase tables and phase flags in the order those steps depend on.
     */
    public final void refresh() {
        updateScene();
        updateSeed();
        RenderScene renderer = this.renderer;
        if (renderer != null) {
            String key = treeAmountKey;
            int amount = prefs.getInt(key, 100);
            WallpaperRenderer landscape = renderer.landscapeRenderer;
            if (landscape != null) {
                TreeRenderer trees = landscape.treeRenderer;
                if (trees != null) {
                    trees.treeAmount = amount;
                }
            }
        }
        updateTime();
        updatePhaseTimes();
        updatePhases();
    }

    /** Owned scenes: all ten with a bundle, else the free 0, 1 and 6 and each one bought. */
    public static List<Integer> ownedScenes(PurchaseStatus status) {
        int bundles = status.getBundleFlags();
        int scenes = status.getSceneFlags();
        List<Integer> candidates = new ArrayList<>();
        // Any of bundle bits 1, 0x20, 0x40, 0x80 or 0x100 unlocks the full list of scenes 0 to 6,
        // 8, 9 and 10. Otherwise scene bits 1, 2, 4, 8 and 0x10 add scenes 2, 3, 4, 5 and 16 to
        // the free ones.
        boolean ownsAll = ((bundles & 1) != 0 || (bundles & 0x20) != 0 || (bundles & 0x40) != 0)
                || ((bundles & 0x20) != 0 || (bundles & 0x40) != 0 || (bundles & 0x80) != 0 || (bundles & 0x100) != 0);
        if (!ownsAll) {
            candidates.add(0);
            candidates.add(1);
            candidates.add(6);
            if ((scenes & 1) != 0) {
                candidates.add(2);
            }
            if ((scenes & 2) != 0) {
                candidates.add(3);
            }
            if ((scenes & 4) != 0) {
                candidates.add(4);
            }
            if ((scenes & 8) != 0) {
                candidates.add(5);
            }
            if ((scenes & 0x10) != 0) {
                candidates.add(16);
            }
        } else {
            candidates.add(0);
            candidates.add(1);
            candidates.add(2);
            candidates.add(3);
            candidates.add(4);
            candidates.add(5);
            candidates.add(6);
            candidates.add(8);
            candidates.add(9);
            candidates.add(10);
        }
        return candidates;
    }

    /**
     * Re-reads the selected scene. On a change, or on a pending random request in random mode, it
     * picks and seeds the scene, rebuilds stars, landscape and monoliths, and raises sceneChanged.
     * On every call it then refreshes the scene-dependent renderer settings, stores the scene, and
     * rebuilds the palettes when either palette index is 0.
     */
    public final void updateScene() {
        MonolithManager monoliths = this.renderer.monolithRenderer;
        int previousScene = this.sceneMode;
        boolean randomMode = this.prefs.getBoolean(randomSceneModeKey, false);
        if ((this.sceneMode = this.prefs.getInt(selectedSceneKey, 0)) != previousScene || randomMode && randomSceneRequested) {
            if (randomMode && randomSceneRequested) {
                needsRedraw = true;
                SharedPreferences prefs = this.prefs;
                // Random candidates are the owned scenes narrowed to the allowed set, falling back
                // to all owned scenes if that leaves none. The previous scene is removed so the
                // pick always changes, and scene 0 is used if nothing is left.
                List<Integer> candidates = ownedScenes(moonData);
                Set<String> allowed = prefs.getStringSet("random_allowed_scenes", null);
                if (allowed != null && !allowed.isEmpty()) {
                    List<Integer> filtered = new ArrayList<>();
                    for (Integer candidate : candidates) {
                        if (allowed.contains(String.valueOf(candidate))) {
                            filtered.add(candidate);
                        }
                    }
                    if (!filtered.isEmpty()) {
                        candidates = filtered;
                    }
                }
                candidates.remove(Integer.valueOf(previousScene));
                if (candidates.isEmpty()) {
                    candidates.add(0);
                }
                Random rng = RandomizedApplication.random;
                this.sceneMode = candidates.get(rng.nextInt(candidates.size()));
                // A random pick also draws a new seed from the shared generator and stores it, so
                // updateSeed sees no difference on its next call.
                long newSeed = seed = rng.nextLong();
                PrefsUtil.putLong(prefs, seedKey, newSeed);
                random = new Random(seed);
                randomSceneRequested = false;
            }
            if (this.sceneMode != previousScene) {
                int nano;
                // A scene change reseeds random from the low bits of System.nanoTime. A negative
                // value gives seed 0; otherwise the seed is a draw below that value from the old
                // generator.
                random = new Random((nano = (int) System.nanoTime()) < 0 ? 0 : random.nextInt(nano));
                // Stars are regenerated only when both latitude and longitude are positive.
                if (latitude > 0.0F && longitude > 0.0F) {
                    StarfieldRenderer stars = this.renderer.starRenderer;
                    if (stars != null) {
                        stars.generateStars(seed);
                    }
                }
                WallpaperRenderer landscape = this.renderer.landscapeRenderer;
                if (landscape != null) {
                    landscape.setupScene(this.sceneMode, seed);
                }
            }
            if (this.sceneMode != previousScene) {
                sceneChanged = true;
                if (monoliths != null) {
                    // The monoliths get a new time-based seed, which is stored, and their buffers
                    // are rebuilt so the new scene gets a fresh layout.
                    monoliths.seed = System.currentTimeMillis();
                    monoliths.prefs.edit().putLong("monolith_seed", monoliths.seed).apply();
                    monoliths.buildBuffers();
                }
            }
        }
        int scene = this.sceneMode;
        isSeasonalScene = scene == 0 || scene == 1 || scene == 2 || scene == 10;
        WallpaperRenderer landscape = this.renderer.landscapeRenderer;
        if (landscape != null) {
            // Layer count comes from the landscape renderer, so it reflects the scene it just set
            // up.
            layerCount = landscape.layerCount;
        }
        StringCodec.decode("")
                .equals(this.appContext.getApplicationContext().getPackageName());
        RenderScene renderer = this.renderer;
        int current = this.sceneMode;
        renderer.sceneMode = current;
        SceneManager manager = renderer.sceneManager;
        if (manager != null && renderer.thunderRenderer != null) {
            boolean sceneThree = current == 3;
            boolean sceneSix = current == 6;
            // The cloud layer limit is 4 by default, 2 for scene 3 and 0 for scene 6. It is only
            // set when the thunder renderer and the scene manager are present.
            renderer.cloudLayerLimit = 4;
            if (sceneThree) {
                renderer.cloudLayerLimit = 2;
            } else if (sceneSix) {
                renderer.cloudLayerLimit = 0;
            }
            renderer.seasonalScene = manager.isSeasonalScene;
        }
        // The chosen scene is written back to both keys, so a random pick becomes the stored
        // selection and the next call sees no change.
        this.prefs.edit().putInt(selectedSceneKey, this.sceneMode).apply();
        this.prefs.edit().putInt(sceneIndexKey, this.sceneMode).apply();
        AuroraRenderer aurora = this.renderer.auroraRenderer;
        if (aurora != null) {
            aurora.setScene(this.sceneMode);
        }
        // Palettes are rebuilt here only when either palette index is 0.
        if (sunrisePaletteIndex != 0 && sunsetPaletteIndex != 0) {
            return;
        }
        updatePalettes();
    }
}
