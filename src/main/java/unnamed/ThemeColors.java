/*
 * Stores the colours and cached state used to draw a scene. Per-season top, twilight and accent
 * colours are read once from Android colour resources in the constructor. Current day, twilight
 * and night colours and mix factors sit in mutable fields. Fixed-size buffers hold per-layer and
 * fog colours, with a pending copy beside each current one. The last* fields keep previous inputs
 * and each starts at -1, while ease is a standalone helper that remaps progress.
 */
package unnamed;

import android.content.Context;

import com.talvozo.chillwallpaperproject.R;

/**
 * Holds scene drawing state and the seasonal colours of the mountain and hill scenes.
 */
public final class ThemeColors {
    /**
     * Non-final, unlike the seasonal colours below, and left at 0 by the constructor.
     */
    public int dayTopColor;
    public int dayBottomColor;
    public int twilightTopColor;
    public int twilightBottomColor;
    public int accentColor;
    public int nightTopColor;

    public boolean lastDawn, lastMorning;
    public boolean lastDay, lastEvening, lastDusk, lastNight;

    /**
     * Only the reference is volatile: a thread that reads colorData after a new array is assigned
     * sees that array, but writes into elements of an array that is already published get no
     * volatile ordering.
     */
    public volatile float[] colorData;
    public          float[] pendingColorData;

    public float   seasonBlend,    seasonOverlay;
    public float   nightBottomMix, dayTopMix;

    public final int[][] layerColors;
    public final int[][] pendingLayerColors;
    public final int[] fogColors;
    public final int[] pendingFogColors;
    public final int[] baseColors;
    public final int[] topArgb;
    public final int[] bottomArgb;

    public int nightBottomColor;
    public float dayBottomMix;
    public float nightTopMix;
    public float lastCloudCover;
    public float lastDayProgress;
    public int   lastLayerCount;
    public int   lastColor0;
    public int   lastColor1;
    public int   lastColor2;
    public float lastSeasonProgress;
    public float lastContrast;

    public int lastSeasonIndex;
    public int lastWeatherCode;
    public int lastSceneMode;

    public final int springTopColor;
    public final int summerTopColor;
    public final int autumnTopColor;
    public final int winterTopColor;

    public final int springTwilightColor;
    public final int summerTwilightColor;
    public final int autumnTwilightColor;
    public final int winterTwilightColor;

    public final int springAccentColor;
    public final int summerAccentColor;
    public final int autumnAccentColor;
    /**
     * plainTopColor is read from a dunes colour resource, not from a mountain or hills one.
     */
    public final int plainTopColor;

    /**
     * The alt* set repeats the four seasonal top and twilight colours from a second, hills
     * resource group, and has no accent colours.
     */
    public final int altSpringTopColor;
    public final int altSummerTopColor;
    public final int altAutumnTopColor;
    public final int altWinterTopColor;

    public final int altSpringTwilightColor;
    public final int altSummerTwilightColor;
    public final int altAutumnTwilightColor;
    public final int altWinterTwilightColor;

    public ThemeColors(Context context) {
        // Both buffers hold 128 floats, so the current and pending copies are always the same
        // size.
        this.colorData = new float[128];
        this.pendingColorData   = new float[128];

        // 16 layers of two colours each, the same 16-entry count as the fog arrays below.
        this.layerColors   = new int[16][2];
        this.pendingLayerColors = new int[16][2];
        
        fogColors = new int[16];
        pendingFogColors = new int[16];
        baseColors = new int[3];
        topArgb = new int[4];
        bottomArgb = new int[4];
        this.dayBottomMix = 0.0f;
        this.nightTopMix = 0.0f;
        this.lastCloudCover = -1.0f;
        this.lastDayProgress = -1.0f;
        this.lastLayerCount   = -1;
        this.lastColor0  = -1;
        this.lastColor1    = -1;
        this.lastColor2 = -1;
        this.lastSeasonProgress = -1.0f;
        this.lastContrast = -1.0f;
        this.lastSeasonIndex   = -1;
        this.lastWeatherCode = -1;
        this.lastSceneMode    = -1;

        // Called only for what getInstance does with the context; its return value is dropped.
        ThemeColors2.getInstance(context);

        // Context.getColor needs API level 23 or later; each of these 20 reads resolves a colour
        // resource once, at construction.
        springTopColor = context.getColor(R.color.mountainsColorSpring);
        summerTopColor = context.getColor(R.color.mountainsColorSummer);
        autumnTopColor = context.getColor(R.color.mountainsColorAutumn);
        winterTopColor = context.getColor(R.color.mountainsColorWinter);

        springTwilightColor = context.getColor(R.color.mountainsSunsetSpring);
        summerTwilightColor = context.getColor(R.color.mountainsSunsetSummer);
        autumnTwilightColor = context.getColor(R.color.mountainsSunsetAutumn);
        winterTwilightColor = context.getColor(R.color.mountainsSunsetWinter);

        springAccentColor          = context.getColor(R.color.fujiSakuraColor);
        summerAccentColor  = context.getColor(R.color.mountainSummerTreeColor);
        autumnAccentColor  = context.getColor(R.color.mountainAutumnTreeColor);
        plainTopColor         = context.getColor(R.color.dunesColorSummer);

        altSpringTopColor = context.getColor(R.color.chillHillsColorSpring);
        altSummerTopColor = context.getColor(R.color.chillHillsColorSummer);
        altAutumnTopColor = context.getColor(R.color.chillHillsColorAutumn);
        altWinterTopColor = context.getColor(R.color.chillHillsColorWinter);

        altSpringTwilightColor = context.getColor(R.color.chillHillsSunsetSpring);
        altSummerTwilightColor = context.getColor(R.color.chillHillsSunsetSummer);
        altAutumnTwilightColor = context.getColor(R.color.chillHillsSunsetAutumn);
        altWinterTwilightColor = context.getColor(R.color.chillHillsSunsetWinter);
    }

    /**
     * Maps progress in [start, 1] linearly onto [0, 1] and returns 0 below start; for example,
     * start 0.5 and progress 0.75 give 0.25 / 0.5 = 0.5.
     */
    public static float ease(float progress, float start) {
        if (progress < start) return 0.0f;
        // There is no clamping, so progress above 1 gives more than 1. start must be below 1,
        // because at 1 the divisor is zero and progress 1 gives NaN.
        return (progress - start) / (1.0f - start);
    }

}
