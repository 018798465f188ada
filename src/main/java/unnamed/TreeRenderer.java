package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * The forests of the mountain scenes. WallpaperRenderer builds its program, buffers and atlases
 * and draws it layer by layer; SceneManager sets the tree amount and the per-layer tint colours.
 * Arrays indexed by layer hold the 5 mountain layers.
 */
public final class TreeRenderer extends CryptoUtils {
    public int program;
    public int positionLoc, texCoordLoc, colorTypeLoc, layerVLoc, mvpLoc;
    public int screenResLoc, lightPosLoc, hdrLoc, fogDensityLoc, sunColorLoc, sunHazeLoc, skyGradientLoc;
    public int layerIndexLoc, layerCountLoc, timeLoc, treeAmountLoc, layerIdLoc, windStrengthLoc, swayAmpLoc;
    public int burstDataLoc, colorTopLoc, colorBotLoc, auroraLoc, moonDataLoc, moonPosLoc;
    public int treeSpecialColorLoc, baseColorLoc, treeTexture0Loc, treeTexture1Loc, seasonMixLoc;
    public int[] vertexBuffers, indexBuffers, layerTreeCounts;
    // Atlas 0 holds the summer sprites, atlas 1 the winter ones.
    public final int[] treeTextures = new int[2];
    public final float[] aspectRatios = new float[8];
    public final float[] layerWidths = new float[5];
    public final float[] modelMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];
    public float[] projectionMatrix;
    public int currentLayer = -1;
    public int layerCount;
    public int foregroundTexture;
    public int treeAmount = 100;
    public float time;
    public float smoothedWind, smoothedSway;
    public float sunHaze;
    public final float[] sunColor = new float[3];
    public final float[] burstStrength = new float[5];
    public final float[] burstSpeed = new float[5];
    public final float[] burstPhase = new float[5];
    public final float[][] treeSpecialColors = new float[5][4];
    public final float[] baseColor = {1.0F, 1.0F, 1.0F, 1.0F};
    public final int[] argbBuffer = new int[4];

    /**
     * Draws the drawables side by side into one atlas, each in a cell 1/8 of its width (the u range
     * setupScene gives sprite i), and uploads it into textureId.
     */
    public static void loadTextureAtlas(Context context, int[] drawableIds, int textureId) {
        int cell = 256;
        Bitmap atlas = Bitmap.createBitmap(cell * 8, cell * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(atlas);
        for (int i = 0; i < drawableIds.length && i < 8; i++) {
            Drawable drawable = WeatherCodes.getDrawable(context, drawableIds[i]);
            if (drawable != null) {
                drawable.setBounds(i * cell, 0, (i + 1) * cell, cell * 2);
                drawable.draw(canvas);
            }
        }
        uploadTexture(textureId, atlas);
        atlas.recycle();
    }
}
