package unnamed;

import android.content.Context;

import com.talvozo.chillwallpaperproject.R;

/**
 * Holds scene drawing state and the seasonal colours of the mountain and hill scenes.
 */
public final class ThemeColors {
    public int layerCount;
    public int seasonIndex;
    public int timeIndex;
    public int sceneIndex;
    public int surfaceWidth;
    public int surfaceHeight;

    public boolean needsRedrawA, needsRedrawB;
    public boolean needsRedrawC, needsRedrawD, needsRedrawE, needsRedrawF;

    public volatile float[] animatedValues;
    public          float[] targetValues;

    public float   animatedX,    animatedY;
    public float   animatedScale, animatedAlpha;

    public final int[][] dayColorTable;
    public final int[][] nightColorTable;
    public final int[] bufferA;
    public final int[] bufferB;
    public final int[] bufferC;
    public final int[] bufferD;
    public final int[] bufferE;

    public int columnCount;
    public float prevOffsetX;
    public float prevOffsetY;
    public float targetScaleX;
    public float targetScaleY;
    public int   leftIndex;
    public int   rightIndex;
    public int   topIndex;
    public int   bottomIndex;
    public float offsetX;
    public float offsetY;

    public int lastSeason;
    public int lastTimeOfDay;
    public int lastScene;

    public final int mountainsSpringColor;
    public final int mountainsSummerColor;
    public final int mountainsAutumnColor;
    public final int mountainsWinterColor;

    public final int mountainsSunsetSpringColor;
    public final int mountainsSunsetSummerColor;
    public final int mountainsSunsetAutumnColor;
    public final int mountainsSunsetWinterColor;

    public final int fujiSakuraColor;
    public final int mountainSummerTreeColor;
    public final int mountainAutumnTreeColor;
    public final int dunesSummerColor;

    public final int chillHillsSpringColor;
    public final int chillHillsSummerColor;
    public final int chillHillsAutumnColor;
    public final int chillHillsWinterColor;

    public final int chillHillsSunsetSpringColor;
    public final int chillHillsSunsetSummerColor;
    public final int chillHillsSunsetAutumnColor;
    public final int chillHillsSunsetWinterColor;

    public ThemeColors(Context context) {
        this.animatedValues = new float[128];
        this.targetValues   = new float[128];

        this.dayColorTable   = new int[16][2];
        this.nightColorTable = new int[16][2];
        
        bufferA = new int[16];
        bufferB = new int[16];
        bufferC = new int[3];
        bufferD = new int[4];
        bufferE = new int[4];
        this.prevOffsetX = 0.0f;
        this.prevOffsetY = 0.0f;
        this.targetScaleX = -1.0f;
        this.targetScaleY = -1.0f;
        this.leftIndex   = -1;
        this.rightIndex  = -1;
        this.topIndex    = -1;
        this.bottomIndex = -1;
        this.offsetX = -1.0f;
        this.offsetY = -1.0f;
        this.lastSeason   = -1;
        this.lastTimeOfDay = -1;
        this.lastScene    = -1;

        ThemeColors2.getInstance(context);

        mountainsSpringColor = context.getColor(R.color.mountainsColorSpring);
        mountainsSummerColor = context.getColor(R.color.mountainsColorSummer);
        mountainsAutumnColor = context.getColor(R.color.mountainsColorAutumn);
        mountainsWinterColor = context.getColor(R.color.mountainsColorWinter);

        mountainsSunsetSpringColor = context.getColor(R.color.mountainsSunsetSpring);
        mountainsSunsetSummerColor = context.getColor(R.color.mountainsSunsetSummer);
        mountainsSunsetAutumnColor = context.getColor(R.color.mountainsSunsetAutumn);
        mountainsSunsetWinterColor = context.getColor(R.color.mountainsSunsetWinter);

        fujiSakuraColor          = context.getColor(R.color.fujiSakuraColor);
        mountainSummerTreeColor  = context.getColor(R.color.mountainSummerTreeColor);
        mountainAutumnTreeColor  = context.getColor(R.color.mountainAutumnTreeColor);
        dunesSummerColor         = context.getColor(R.color.dunesColorSummer);

        chillHillsSpringColor = context.getColor(R.color.chillHillsColorSpring);
        chillHillsSummerColor = context.getColor(R.color.chillHillsColorSummer);
        chillHillsAutumnColor = context.getColor(R.color.chillHillsColorAutumn);
        chillHillsWinterColor = context.getColor(R.color.chillHillsColorWinter);

        chillHillsSunsetSpringColor = context.getColor(R.color.chillHillsSunsetSpring);
        chillHillsSunsetSummerColor = context.getColor(R.color.chillHillsSunsetSummer);
        chillHillsSunsetAutumnColor = context.getColor(R.color.chillHillsSunsetAutumn);
        chillHillsSunsetWinterColor = context.getColor(R.color.chillHillsSunsetWinter);
    }

    public static float normalizeProgress(float progress, float start) {
        if (progress < start) return 0.0f;
        return (progress - start) / (1.0f - start);
    }

}
