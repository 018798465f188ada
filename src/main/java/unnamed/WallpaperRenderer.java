package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.talvozo.chillwallpaperproject.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

/**
 * Holds the per-scene GL object names, layer geometry and shader locations shared by setupScene
 * and drawLayers. Every method that touches GLES20 must run on the GL thread.
 */
public final class WallpaperRenderer extends CryptoUtils {
    public final Context context;
    public final SharedPreferences prefs;
    /**
     * Scene type from the last setupScene call. Types 0, 1, 2 and 10 are mountain scenes, 4, 5 and
     * 8 are flat layered scenes, and 6 and 9 have no layers.
     */
    public int mode;
    /**
     * View size in pixels, stored by initPrograms. setupScene does nothing while either value is
     * zero or negative.
     */
    public float viewWidth;
    public float viewHeight;
    /**
     * Program for the flat scene types. The location fields below come from glGetAttribLocation
     * and glGetUniformLocation and are -1 when the linked program has no such name, which is why
     * the optional ones are checked against zero before use.
     */
    public int skyProgram;
    public int skyPosLoc;
    public int skyTexCoordLoc;
    public int skyLayerIdLoc;
    public int skyMvpLoc;
    public int skyGradientLoc;
    public int skyForegroundLoc;
    public int skyColorTopLoc;
    public int skyColorBotLoc;
    public int skyScreenResLoc;
    public int skyLightPosLoc;
    public int skyHdrLoc;
    public int skyMoonPosLoc;
    public int skyMoonDataLoc;
    public int skyFogDensityLoc;
    public int skySunColorLoc;
    public int skySunHazeLoc;
    public int skyAuroraLoc;
    /**
     * Program for the mountain scene types. It uses the same attribute and uniform names as the
     * sky program, plus three season uniforms for blending the textures of layer 0.
     */
    public int mountainProgram;
    public int mountainPosLoc;
    public int mountainTexCoordLoc;
    public int mountainLayerIdLoc;
    public int mountainMvpLoc;
    public int mountainGradientLoc;
    public int mountainForegroundLoc;
    public int mountainColorTopLoc;
    public int mountainColorBotLoc;
    public int mountainScreenResLoc;
    public int mountainLightPosLoc;
    public int mountainHdrLoc;
    public int mountainMoonPosLoc;
    public int mountainMoonDataLoc;
    public int mountainFogLoc;
    public int mountainSunColorLoc;
    public int mountainSunHazeLoc;
    public int mountainAuroraLoc;
    /**
     * Created in initPrograms. In scene 5 its star list is filled by setupScene and drawn on top
     * of the haven layer.
     */
    public StarField skyStars;
    public TreeRenderer treeRenderer;
    /**
     * Number of entries in the per-layer arrays below once setupScene has run: 2 for scene 10, 5
     * for the other mountain scenes and scene 4, 6 for scene 5, 9 for scene 8, and 0 for scenes 6
     * and 9.
     */
    public int layerCount;
    /**
     * Parallel per-layer arrays indexed by layer number. Widths and heights are the layer quad's
     * size in pixels, not the size of its bitmap, which is capped at 2048.
     */
    public int[] layerTextures = new int[0];
    public int[] layerVertexBuffers = new int[0];
    public int[] layerIndexBuffers = new int[0];
    public float[] layerWidths = new float[0];
    public float[] layerHeights = new float[0];
    /**
     * Vertical placement as a fraction of view height. drawLayers puts a layer's top edge at (1 -
     * depth) * viewHeight in a y-down projection, so a depth of 0.25 on a 2000 pixel view puts the
     * top at y = 1500.
     */
    public float[] layerDepthY = new float[0];
    /**
     * Horizontal parallax factor per flat layer, 0.35 + 0.15 * index. Layer 0 gets 0.35 and layer
     * 8 gets 1.55.
     */
    public float[] layerSpeeds = new float[0];
    /**
     * Orthographic projection with (0, 0) at the top-left and (viewWidth, viewHeight) at the
     * bottom-right, shared with the tree renderer while it draws.
     */
    public final float[] projectionMatrix = new float[16];
    /**
     * Scratch matrices reused by drawQuad on every draw.
     */
    public final float[] quadModelMatrix = new float[16];
    public final float[] quadMvpMatrix = new float[16];
    public boolean isMountainScene;
    /**
     * Recomputed at the start of every drawLayers call from the weather; the initial 0.24 only
     * matters before the first call.
     */
    public float fogDensity = 0.24F;
    /**
     * Linear RGB sun tint sent to all three programs and copied into the tree renderer. Values
     * above 1 are allowed.
     */
    public final float[] sunColor = new float[]{1.15F, 0.96F, 0.76F};
    /**
     * Screen x of the haven layer (layer 2 of scene 5), either centred or random, chosen in
     * setupScene.
     */
    public float havenCenterX;
    public float sunHazeWeight = 0.0F;
    public float scrollOffset = 0.0F;
    public float hdr = 1.0F;
    /**
     * Extra per-layer x offset for flat scenes. It has 10 slots, covering the largest layer count
     * of 9.
     */
    public final float[] layerScrollX = new float[10];
    /**
     * Set only for scene 5: a per-layer value drawn from the seed, between -0.015 and +0.015 times
     * viewWidth.
     */
    public final float[] layerScrollSpeed = new float[10];
    /**
     * Indices into the star field of the two lamp stars added in scene 5. They stay -1 in every
     * other scene.
     */
    public int starStartIndex = -1;
    public int starEndIndex = -1;
    public int mountainSeasonCurLoc;
    public int mountainSeasonNextLoc;
    public int mountainSeasonMixLoc;
    /**
     * The four textures of mountain layer 0, in the order spring, summer, autumn, winter.
     * seasonIndex picks the current one, and the next one is (seasonIndex + 1) % 4.
     */
    public int[] seasonTextures = new int[4];
    /**
     * Index of the season whose tree atlas is current; 3 selects the winter atlas, and any other
     * value selects summer.
     */
    public int seasonIndex = 0;
    public int nextSeasonIndex = 1;
    /**
     * Blend weight between the current and next season textures of mountain layer 0, sent as
     * u_SeasonMix.
     */
    public float seasonMix = 0.0F;
    /**
     * True only for scene 10, which has two mountain layers, and where drawLayers draws only
     * layers 0 and 1.
     */
    public boolean isFuji;
    /**
     * Blend weight between the two tree atlases; drawLayers sends it in place of seasonMix for the
     * trees.
     */
    public float seasonOverlay = 0.0F;
    /**
     * Amount subtracted from every mountain layer's x position, set at the end of mountain setup;
     * for example, it centres layer 0 in scenes 0 and 10.
     */
    public float groundOffset = 0.0F;
    /**
     * Per-layer value added to the x position of mountain layers in drawLayers. It is allocated
     * zero-filled for mountain scenes only, and the flat path never reads it.
     */
    public float[] layerBaseY;

    /**
     * Reused four-float copies of the aurora and moon data. drawLayers changes the fourth
     * component without touching the caller's arrays and without allocating each frame.
     */
    public final float[] auroraScratch = new float[4];
    public final float[] moonScratch = new float[4];

    /**
     * Only stores its arguments. No GL work happens here, so the object can be built before a
     * context exists.
     */
    public WallpaperRenderer(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    /**
     * Leaves the texture bound to the active unit. It uses trilinear minification over generated
     * mipmaps, repeats along S so scrolled layers wrap horizontally, and clamps T so the top and
     * bottom rows do not bleed into each other.
     */
    public static void uploadMipmappedTexture(int textureId, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
    }

    /**
     * Returns the deepest first-opaque row found among up to 30 evenly spaced columns, walking
     * each column down in steps of 5. A 1000 pixel wide bitmap is sampled at x = 0, 33, ..., 957.
     * A column whose first opaque pixel is at y = 120 while another starts at y = 340 yields 340.
     * Fully transparent columns add nothing, so an empty bitmap returns 0. Because of the step,
     * results are multiples of 5 and may lie up to 4 rows below the true edge.
     */
    public static int findHorizonRow(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Keeps at least one column for very narrow bitmaps. Width 1 gives min(30, max(1, 0)) = 1
        // sample with spacing 1.
        int sampleColumns = Math.min(30, Math.max(1, width / 2));
        int columnSpacing = width / sampleColumns;
        int highestHorizon = 0;

        for (int sample = 0; sample < sampleColumns; ++sample) {
            int x = sample * columnSpacing;
            if (x < width) {

                for (int y = 0; y < height; y += 5) {
                    if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                        if (y > highestHorizon) {
                            highestHorizon = y;
                        }
                        break;
                    }
                }
            }
        }
        return highestHorizon;
    }

    /**
     * Must run before drawQuad, because glDrawElements there reads the index buffer bound here at
     * offset 0. Each vertex is 5 floats (20 bytes): position at byte 0, texture coordinate at byte
     * 8 and layer id at byte 16. The attributes stay enabled until drawLayers disables them.
     */
    public final void bindVertexLayout(int layerIndex, int positionAttribute, int textureCoordinateAttribute, int layerAttribute) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.layerVertexBuffers[layerIndex]);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 5 * 4, 0);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        GLES20.glVertexAttribPointer(textureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 5 * 4, 2 * 4);
        GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);
        GLES20.glVertexAttribPointer(layerAttribute, 1, GLES20.GL_FLOAT, false, 5 * 4, 4 * 4);
        GLES20.glEnableVertexAttribArray(layerAttribute);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.layerIndexBuffers[layerIndex]);
    }

    /**
     * Needs the buffer names from glGenBuffers in setupScene and the final layer sizes, so it runs
     * after each layer's width and height are known. Each quad is in pixels, with its origin at
     * the layer's top-left.
     */
    public final void buildLayerBuffers() {
        if (this.layerVertexBuffers != null && this.layerIndexBuffers != null) {
            short[] quadIndices = new short[]{0, 1, 2, 1, 3, 2};

            float[] quadVertices;
            int layerIndex;
            for (layerIndex = 0; layerIndex < this.layerCount; ++layerIndex) {
                float quadWidth = this.layerWidths[layerIndex];
                float quadHeight = this.layerHeights[layerIndex];
                // Four vertices of (x, y, u, v, layer): (0,0) with uv (0,0), (0,h) with (0,1),
                // (w,0) with (1,0) and (w,h) with (1,1). In the y-down projection, v = 0 is the
                // top row of the bitmap. The indices 0,1,2 and 1,3,2 split the quad into two
                // triangles.
                quadVertices = new float[]{0.0F, 0.0F, 0.0F, 0.0F, (float) layerIndex, 0.0F, quadHeight, 0.0F, 1.0F, (float) layerIndex, quadWidth, 0.0F, 1.0F, 0.0F, (float) layerIndex, quadWidth, quadHeight, 1.0F, 1.0F, (float) layerIndex};
                // glBufferData needs a direct buffer in native byte order. Its position is reset
                // to 0 before upload so GL reads from the first float.
                FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(quadVertices);
                ((Buffer) vertexBuffer).position(0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.layerVertexBuffers[layerIndex]);
                // Uploads 20 floats, which is 80 bytes per layer.
                GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);
                ShortBuffer indexBuffer = ByteBuffer.allocateDirect(quadIndices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer().put(quadIndices);
                ((Buffer) indexBuffer).position(0);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.layerIndexBuffers[layerIndex]);
                // Uploads six shorts, which is 12 bytes.
                GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2, indexBuffer, GLES20.GL_STATIC_DRAW);
            }

            // Unbinds both targets so later code cannot write into the last layer's buffers by
            // accident.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        }
    }

    /**
     * Draws one layer and whatever belongs on top of it: trees for mountain layers above 0, or the
     * star field for the scene 5 haven. The gradientState array holds 8 floats per entry (top
     * RGBA, then bottom RGBA) and must cover colorStart + 8. lightPos and moonPos carry x and y,
     * while auroraData and moonData carry four values each. manager is read directly for cloud
     * cover once drawing starts. The method ends with blending on, depth testing off and depth
     * writes back on.
     */
    public final void drawLayers(int layerIndex, float xOffset, int foregroundTexture, float[] lightPos, float[] gradientState, float[] auroraData, float[] moonPos, float[] moonData, float windSway, SceneManager manager) {
        // Base fog density depends on the current weather.
        float baseAlpha;
        // The first matching state wins: storm, then mist, then precipitation codes, then the
        // raining or snowing flags, then cloudy, then clear. cloudCover is scaled by 0.01 as a
        // percentage. For example, cloudy weather at 50% cover gives 0.30 + 0.5 * 0.14 = 0.37.
        if (manager != null) {
            float cloudFactor = manager.cloudCover * 0.01F;
            // Counts as rain or snow for every code WeatherCodes.isPrecipitation accepts and for
            // the two literal codes 1087 and 1276 as well.
            boolean isRainOrSnow = WeatherCodes.isPrecipitation(manager.weatherCode)
                    || manager.weatherCode == 1087 || manager.weatherCode == 1276;
            if (manager.isStormWeather) {
                baseAlpha = 0.90F + cloudFactor * 0.25F;
            } else if (manager.isMist) {
                baseAlpha = 0.58F + cloudFactor * 0.20F;
            } else if (isRainOrSnow) {
                baseAlpha = 0.62F + cloudFactor * 0.28F;
            } else if (manager.isRaining || manager.isSnowing) {
                baseAlpha = 0.44F + cloudFactor * 0.18F;
            } else if (manager.isCloudyWeather) {
                baseAlpha = 0.30F + cloudFactor * 0.14F;
            } else {
                baseAlpha = 0.16F + cloudFactor * 0.10F;
            }
        } else {
            // Without a manager the base is a fixed 0.18, and the haze scale below becomes 1.
            baseAlpha = 0.18F;
        }
        // The result is stored in the field, so the uniforms set later in this call, and the tree
        // pass, all use the same value.
        this.fogDensity = baseAlpha * (manager != null ? manager.hazeScale : 1.0F);

        // In scene mode 4 the fog is scaled by the sun alignment.
        if (manager != null && manager.sceneMode == 4) {
            // Without a sky renderer the alignment stays 0, which leaves 40% of the fog. An
            // alignment of 1 keeps all of it, and 0.5 keeps 0.4 + 0.3 = 70%.
            float sunHazeReduction = 0.0F;
            if (manager.renderer != null && manager.renderer.skyRenderer != null) {
                sunHazeReduction = manager.renderer.skyRenderer.sunAlignment();
            }
            this.fogDensity *= (0.4F + 0.6F * sunHazeReduction);
        }

        // In scene 10 only layers 0 and 1 are drawn; a call for any higher layer changes no GL
        // state at all.
        if (!this.isFuji || layerIndex <= 1) {
            // Chooses the 8-float gradient entry. It is normally the layer index, but the Fuji
            // back layer (1) uses entry 3. Clamping keeps it between 0 and 15, so layer 2 reads
            // floats 16 to 23.
            int sceneBase = Math.max(0, Math.min(this.isFuji && layerIndex == 1 ? 3 : layerIndex, 15));
            int colorStart = sceneBase * 8;
            GLES20.glEnable(GLES20.GL_BLEND);
            // ONE, ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending. Depth testing and depth
            // writes are off, so layers cover each other purely by the order of the calls. Depth
            // writes are restored at the end of the method.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDepthMask(false);

            // Back layers get a weaker sky contribution.
            float layerSkyDimming = 1.0F;
            // Layers 0 and 1 keep the full contribution, layer 2 halves it, layer 3 quarters it,
            // and layers 4 and above keep 5%. The factor only scales the fourth aurora and moon
            // component.
            if (layerIndex == 2) layerSkyDimming = 0.5F;
            else if (layerIndex == 3) layerSkyDimming = 0.25F;
            else if (layerIndex >= 4) layerSkyDimming = 0.05F;

            // The first three aurora components pass through unchanged. The fourth is the caller's
            // value times layerSkyDimming, then further adjusted by cloud cover through
            // EaseUtils.attenuate.
            float[] skyDataRaw = auroraScratch;
            skyDataRaw[0] = auroraData[0];
            skyDataRaw[1] = auroraData[1];
            skyDataRaw[2] = auroraData[2];
            // Unlike the fog code above, this line has no null check on manager.
            int cloudiness = manager.cloudCover;
            skyDataRaw[3] = EaseUtils.attenuate(cloudiness, 0.01F, 1.0F, auroraData[3] * layerSkyDimming);

            float[] moonDataRaw = moonScratch;
            moonDataRaw[0] = moonData[0];
            moonDataRaw[1] = moonData[1];
            moonDataRaw[2] = moonData[2];
            // Same treatment as the aurora data: only the fourth moon component depends on cloud
            // cover and layer dimming.
            moonDataRaw[3] = EaseUtils.attenuate(cloudiness, 0.01F, 1.0F, moonData[3] * layerSkyDimming);

            if (this.isMountainScene) {
                GLES20.glUseProgram(this.mountainProgram);
                // The wind and sway smoothing lives in the shared TreeRenderer. It runs on every
                // mountain-scene call before the layer index is checked, so each layer drawn in a
                // frame advances it once more.
                TreeRenderer tree = this.treeRenderer;
                float swayDuration = 0.05F;
                float previousWind = tree.smoothedWind;
                tree.smoothedWind = MathUtils.smoothDamp(windSway, previousWind, swayDuration, previousWind);
                // Sway target grows with wind strength: 12 at no wind, and 16 when the smoothed
                // wind is 0.5 in either direction.
                float targetSway = Math.abs(tree.smoothedWind) * 8.0F + 12.0F;
                tree.smoothedSway = MathUtils.smoothDamp(targetSway, tree.smoothedSway, swayDuration, tree.smoothedSway);

                // These uniforms are set on every call because the program is switched to the tree
                // program and back for each layer that has trees.
                GLES20.glUniform2f(this.mountainScreenResLoc, this.viewWidth, this.viewHeight);
                GLES20.glUniform2f(this.mountainLightPosLoc, lightPos[0], lightPos[1]);
                GLES20.glUniform1f(this.mountainHdrLoc, this.hdr);
                // Fog, sun colour and sun haze are sent only when the linked program exposes them.
                if (this.mountainFogLoc >= 0) {
                    GLES20.glUniform1f(this.mountainFogLoc, this.fogDensity);
                }
                if (this.mountainSunColorLoc >= 0) {
                    GLES20.glUniform3fv(this.mountainSunColorLoc, 1, sunColor, 0);
                }
                if (this.mountainSunHazeLoc >= 0) {
                    GLES20.glUniform1f(this.mountainSunHazeLoc, this.sunHazeWeight);
                }
                // Texture units used by the mountain program: 0 holds the layer bitmap, 1 the sky
                // gradient (foregroundTexture), 2 the current season and 3 the following season.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, foregroundTexture);
                GLES20.glUniform1i(this.mountainGradientLoc, 1);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.seasonTextures[this.seasonIndex]);
                GLES20.glUniform1i(this.mountainSeasonCurLoc, 2);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                // The next season wraps, so with winter (3) current, spring (0) is the second
                // texture.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.seasonTextures[(this.seasonIndex + 1) % 4]);
                GLES20.glUniform1i(this.mountainSeasonNextLoc, 3);
                GLES20.glUniform1f(this.mountainSeasonMixLoc, this.seasonMix);
                GLES20.glUniform4f(this.mountainAuroraLoc, skyDataRaw[0], skyDataRaw[1], skyDataRaw[2], skyDataRaw[3]);
                GLES20.glUniform4f(this.mountainMoonDataLoc, moonDataRaw[0], moonDataRaw[1], moonDataRaw[2], moonDataRaw[3]);
                // Without a moon position the uniform keeps its last value.
                if (moonPos != null) {
                    GLES20.glUniform2f(this.mountainMoonPosLoc, moonPos[0], moonPos[1]);
                }

                float parallaxOffset;
                // Layer 0 moves at 0.15 of xOffset. The other layers take their factor from
                // EaseUtils.scaleToRange applied to the layer index with the bounds 0.1 and 0.25.
                if (layerIndex == 0) {
                    parallaxOffset = xOffset * 0.15F;
                } else {
                    parallaxOffset = EaseUtils.scaleToRange(layerIndex, 0.1F, 0.25F, xOffset);
                }

                // X of the layer's left edge. With a layer-0 width of 1400 on a 1080 wide view in
                // scene 0, groundOffset is 160, so at zero scroll the ground starts at x = -160
                // and is centred.
                float baseX = 0.0F + this.layerBaseY[layerIndex] + parallaxOffset - this.groundOffset;
                // Top edge in pixels from the depth fraction; depth 0.6 on a 2000 pixel view gives
                // y = 800.
                float baseY = 0.0F + (1.0F - this.layerDepthY[layerIndex]) * this.viewHeight;
                // Reads 4 floats at colorStart and 4 more at colorStart + 4, so gradientState
                // needs at least colorStart + 8 entries.
                GLES20.glUniform4fv(this.mountainColorTopLoc, 1, gradientState, colorStart);
                GLES20.glUniform4fv(this.mountainColorBotLoc, 1, gradientState, colorStart + 4);
                // Binds this layer's quad and attributes. Every drawQuad below reuses them.
                this.bindVertexLayout(layerIndex, this.mountainPosLoc, this.mountainTexCoordLoc, this.mountainLayerIdLoc);

                // Layers above 0 are tiled horizontally and may have trees. Layer 0 is drawn once
                // in the else branch.
                if (layerIndex > 0) {
                    float layerWidth = this.layerWidths[layerIndex];

                    // Java's % keeps the sign of the dividend, so this yields a start in (-w, 0].
                    // For example, baseX 250 with w 1500 gives 250, moved to -1250; baseX -1700
                    // gives -200.
                    float alignedX = baseX % layerWidth;
                    if (alignedX > 0.0F) {
                        alignedX -= layerWidth;
                    }

                    // The mountain program samples its per-layer bitmap from unit 0.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.layerTextures[layerIndex]);
                    GLES20.glUniform1i(this.mountainForegroundLoc, 0);

                    // Four copies from alignedX - w to alignedX + 3w. Since alignedX is in (-w,
                    // 0], they always cover x = 0 through 2w. Mountain layers above 0 are at least
                    // 1.35 times the view width, so the copies span the whole screen at any
                    // scroll.
                    this.drawQuad(alignedX - layerWidth, baseY, this.mountainMvpLoc);
                    this.drawQuad(alignedX, baseY, this.mountainMvpLoc);
                    this.drawQuad(alignedX + layerWidth, baseY, this.mountainMvpLoc);
                    this.drawQuad(alignedX + 2.0F * layerWidth, baseY, this.mountainMvpLoc);

                    // Trees are drawn right after their own layer, so the next layer drawn covers
                    // them like the layer itself.
                    if (this.treeRenderer != null) {
                        // The tree renderer keeps its own copy of the sun colour, while
                        // foregroundTexture, layerCount and sun haze are just assigned. The
                        // uniforms below read these copies.
                        if (sunColor.length >= 3) {
                            System.arraycopy(sunColor, 0, this.treeRenderer.sunColor, 0, 3);
                        }
                        this.treeRenderer.foregroundTexture = foregroundTexture;
                        this.treeRenderer.layerCount = this.layerCount;
                        this.treeRenderer.sunHaze = this.sunHazeWeight;

                        float treeWidth = this.viewWidth;
                        float treeHeight = this.viewHeight;
                        float treeHdr = this.hdr;
                        // The tree pass uses seasonIndex, nextSeasonIndex and seasonOverlay.
                        // seasonMix applies only to the mountain textures.
                        int currentTreeTexture = this.seasonIndex;
                        int nextTreeTexture = this.nextSeasonIndex;
                        float treeSeasonMix = this.seasonOverlay;
                        float fogAmount = this.fogDensity;

                        tree = this.treeRenderer;
                        // layerTreeCounts holds index counts. It is zero for layers without trees,
                        // which includes layer 1 of scene 2 and any layer after setupScene has
                        // reset the counts.
                        if (layerIndex != 0 && tree.layerTreeCounts != null && tree.layerTreeCounts[layerIndex] != 0) {
                            tree.currentLayer = layerIndex;
                            // currentLayer and projectionMatrix are set only for the duration of
                            // this pass and reset at its end, so the renderer is marked idle
                            // between layers.
                            tree.projectionMatrix = this.projectionMatrix;
                            // Switches programs. Every uniform that the tree shader reads is set
                            // again below, because uniforms belong to each program.
                            GLES20.glUseProgram(tree.program);
                            GLES20.glUniform2f(tree.screenResLoc, treeWidth, treeHeight);
                            GLES20.glUniform2f(tree.lightPosLoc, lightPos[0], lightPos[1]);
                            GLES20.glUniform1f(tree.hdrLoc, treeHdr);
                            if (tree.fogDensityLoc >= 0) {
                                GLES20.glUniform1f(tree.fogDensityLoc, fogAmount);
                            }
                            if (tree.sunColorLoc >= 0) {
                                GLES20.glUniform3fv(tree.sunColorLoc, 1, tree.sunColor, 0);
                            }
                            if (tree.sunHazeLoc >= 0) {
                                GLES20.glUniform1f(tree.sunHazeLoc, tree.sunHaze);
                            }
                            // Sky gradient texture
                            if (tree.foregroundTexture > 0 && tree.skyGradientLoc >= 0) {
                                // The tree program also reads the gradient from unit 1. Unit 0 is
                                // made active again afterwards because later code assumes it.
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tree.foregroundTexture);
                                GLES20.glUniform1i(tree.skyGradientLoc, 1);
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                            }
                            if (tree.layerIndexLoc >= 0) {
                                GLES20.glUniform1f(tree.layerIndexLoc, layerIndex);
                            }
                            if (tree.layerCountLoc >= 0) {
                                GLES20.glUniform1f(tree.layerCountLoc, tree.layerCount);
                            }
                            // Time, tree amount and layer id are set without location checks,
                            // unlike the optional uniforms around them.
                            GLES20.glUniform1f(tree.timeLoc, tree.time);
                            GLES20.glUniform1f(tree.treeAmountLoc, tree.treeAmount);
                            GLES20.glUniform1f(tree.layerIdLoc, layerIndex);
                            // Wind is damped for the layers further back.
                            float windScale = (float) Math.pow((layerIndex - 1) / 3.0F, 1.2F) * 0.8F + 0.2F;
                            GLES20.glUniform1f(tree.windStrengthLoc, tree.smoothedWind * windScale);
                            GLES20.glUniform1f(tree.swayAmpLoc, tree.smoothedSway * windScale);
                            // Packs burst strength (scaled like the wind), burst speed, the
                            // constant 600 and burst phase into one vec4 for this layer.
                            GLES20.glUniform4f(tree.burstDataLoc, tree.burstStrength[layerIndex] * windScale, tree.burstSpeed[layerIndex], 600.0F, tree.burstPhase[layerIndex]);
                            // Top/bottom gradient colors
                            int treeColorStart = Math.max(0, Math.min(colorStart, gradientState.length - 8));
                            GLES20.glUniform4fv(tree.colorTopLoc, 1, gradientState, treeColorStart);
                            GLES20.glUniform4fv(tree.colorBotLoc, 1, gradientState, treeColorStart + 4);
                            if (tree.auroraLoc >= 0) {
                                GLES20.glUniform4fv(tree.auroraLoc, 1, skyDataRaw, 0);
                            }
                            if (tree.moonDataLoc >= 0) {
                                GLES20.glUniform4fv(tree.moonDataLoc, 1, moonDataRaw, 0);
                            }
                            if (tree.moonPosLoc >= 0 && moonPos != null) {
                                GLES20.glUniform2fv(tree.moonPosLoc, 1, moonPos, 0);
                            }
                            // The special tree colour comes per layer, and the base colour is
                            // shared by all layers.
                            GLES20.glUniform4fv(tree.treeSpecialColorLoc, 1, tree.treeSpecialColors[layerIndex], 0);
                            GLES20.glUniform4fv(tree.baseColorLoc, 1, tree.baseColor, 0);
                            // Season textures
                            int tex0 = currentTreeTexture == 3 ? tree.treeTextures[1] : tree.treeTextures[0];
                            int tex1 = nextTreeTexture == 3 ? tree.treeTextures[1] : tree.treeTextures[0];
                            // Units 4 and 5 keep the tree atlases away from units 0 to 3, which
                            // still hold the mountain program's textures.
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex0);
                            GLES20.glUniform1i(tree.treeTexture0Loc, 4);
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex1);
                            GLES20.glUniform1i(tree.treeTexture1Loc, 5);
                            // The tree blend weight is seasonOverlay, captured above, not
                            // seasonMix.
                            GLES20.glUniform1f(tree.seasonMixLoc, treeSeasonMix);
                            // Bind buffers: 7 floats per vertex
                            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tree.vertexBuffers[layerIndex]);
                            // The 28-byte vertex layout built in setupScene: x, y and a random
                            // phase as a 3-component position, then u and v, then a colour type,
                            // then y as a fraction of layer height.
                            GLES20.glVertexAttribPointer(tree.positionLoc, 3, GLES20.GL_FLOAT, false, 7 * 4, 0);
                            GLES20.glEnableVertexAttribArray(tree.positionLoc);
                            GLES20.glVertexAttribPointer(tree.texCoordLoc, 2, GLES20.GL_FLOAT, false, 7 * 4, 3 * 4);
                            GLES20.glEnableVertexAttribArray(tree.texCoordLoc);
                            GLES20.glVertexAttribPointer(tree.colorTypeLoc, 1, GLES20.GL_FLOAT, false, 7 * 4, 5 * 4);
                            GLES20.glEnableVertexAttribArray(tree.colorTypeLoc);
                            GLES20.glVertexAttribPointer(tree.layerVLoc, 1, GLES20.GL_FLOAT, false, 7 * 4, 6 * 4);
                            GLES20.glEnableVertexAttribArray(tree.layerVLoc);
                            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, tree.indexBuffers[layerIndex]);
                            // Draws the tree mesh at the same four x positions as the layer
                            // copies, from alignedX - w to alignedX + 2w, so the trees stay on
                            // their slopes in every tile.
                            int treeColumns = -1;
                            while(treeColumns <= 2) {
                                float repeatX = (float)treeColumns * layerWidth + alignedX;
                                if (tree.currentLayer > 0 && tree.projectionMatrix != null) {
                                    Matrix.setIdentityM(tree.modelMatrix, 0);
                                    Matrix.translateM(tree.modelMatrix, 0, repeatX, baseY, 0.0F);
                                    Matrix.multiplyMM(tree.mvpMatrix, 0, tree.projectionMatrix, 0, tree.modelMatrix, 0);
                                    GLES20.glUniformMatrix4fv(tree.mvpLoc, 1, false, tree.mvpMatrix, 0);
                                    // The count is the number of indices (6 per tree), not the
                                    // number of trees.
                                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, tree.layerTreeCounts[tree.currentLayer], GLES20.GL_UNSIGNED_SHORT, 0);
                                }
                                ++treeColumns;
                            }
                            // Disable tree vertex attribs
                            if (tree.currentLayer > 0) {
                                GLES20.glDisableVertexAttribArray(tree.positionLoc);
                                GLES20.glDisableVertexAttribArray(tree.texCoordLoc);
                                GLES20.glDisableVertexAttribArray(tree.colorTypeLoc);
                                GLES20.glDisableVertexAttribArray(tree.layerVLoc);
                                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

                                tree.currentLayer = -1;
                                tree.projectionMatrix = null;
                            }
                        }
                    }
                } else {
                    // Layer 0 is drawn once, untiled. Its colour comes from the season textures on
                    // units 2 and 3 bound above, since no layer texture was created for it.
                    this.drawQuad(baseX, baseY, this.mountainMvpLoc);
                }
            } else {
                // Flat scenes use the sky program and the same unit layout as the mountains for
                // units 0 and 1.
                GLES20.glUseProgram(this.skyProgram);
                GLES20.glUniform2f(this.skyScreenResLoc, this.viewWidth, this.viewHeight);
                GLES20.glUniform2f(this.skyLightPosLoc, lightPos[0], lightPos[1]);
                GLES20.glUniform1f(this.skyHdrLoc, this.hdr);
                if (this.skyFogDensityLoc >= 0) {
                    GLES20.glUniform1f(this.skyFogDensityLoc, this.fogDensity);
                }
                if (this.skySunColorLoc >= 0) {
                    GLES20.glUniform3fv(this.skySunColorLoc, 1, sunColor, 0);
                }
                if (this.skySunHazeLoc >= 0) {
                    GLES20.glUniform1f(this.skySunHazeLoc, this.sunHazeWeight);
                }
                // Aurora and moon data are sent here with no location check.
                GLES20.glUniform4f(this.skyAuroraLoc, skyDataRaw[0], skyDataRaw[1], skyDataRaw[2], skyDataRaw[3]);
                GLES20.glUniform4f(this.skyMoonDataLoc, moonDataRaw[0], moonDataRaw[1], moonDataRaw[2], moonDataRaw[3]);
                if (moonPos != null) {
                    GLES20.glUniform2f(this.skyMoonPosLoc, moonPos[0], moonPos[1]);
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, foregroundTexture);
                GLES20.glUniform1i(this.skyGradientLoc, 1);

                float baseXOffset;
                // The haven (layer 2 of scene 5) scrolls by the same parallax as a normal layer
                // but is anchored at havenCenterX instead of the per-layer scroll offset.
                if (this.mode == 5 && layerIndex == 2) {

                    baseXOffset = xOffset * this.layerSpeeds[layerIndex];
                    baseXOffset += this.havenCenterX;
                } else {
                    baseXOffset = xOffset * this.layerSpeeds[layerIndex];
                    baseXOffset += this.layerScrollX[layerIndex];
                }
                // Same top-edge rule as the mountain layers.
                float baseYOffset = (1.0F - this.layerDepthY[layerIndex]) * this.viewHeight;
                GLES20.glUniform4fv(this.skyColorTopLoc, 1, gradientState, colorStart);
                GLES20.glUniform4fv(this.skyColorBotLoc, 1, gradientState, colorStart + 4);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.layerTextures[layerIndex]);
                GLES20.glUniform1i(this.skyForegroundLoc, 0);
                this.bindVertexLayout(layerIndex, this.skyPosLoc, this.skyTexCoordLoc, this.skyLayerIdLoc);

                float currentOffsetX;

                // Wraps the offset into [-w, 0) for either sign. For example, 250 with w 1000
                // gives 1250, then 250, then -750; and -1250 gives -250 + 1000 = 750, then 750,
                // then -250.
                float appliedLayerW = this.layerWidths[layerIndex];
                currentOffsetX = baseXOffset % appliedLayerW + appliedLayerW;
                currentOffsetX %= appliedLayerW;
                currentOffsetX -= appliedLayerW;
                // The haven is drawn once at its own position, not tiled, and the star field is
                // drawn right after it.
                if (this.mode == 5 && layerIndex == 2) {

                    this.drawQuad(baseXOffset, baseYOffset, this.skyMvpLoc);
                    int currentPosLoc = this.skyPosLoc;
                    int currentUvLoc = this.skyTexCoordLoc;
                    int currentLayerLoc = this.skyLayerIdLoc;

                    // The star program uses a different vertex layout, so the sky buffers and
                    // attributes are released before switching to it.
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                    GLES20.glDisableVertexAttribArray(currentPosLoc);
                    GLES20.glDisableVertexAttribArray(currentUvLoc);
                    GLES20.glDisableVertexAttribArray(currentLayerLoc);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                    GLES20.glDisable(GLES20.GL_CULL_FACE);

                    // Star field drawn on top of the haven layer
                    StarField starfield = this.skyStars;
                    // Stars were stored with havenCenterX already included, so adding only the
                    // haven's parallax keeps them fixed on it while scrolling.
                    starfield.scrollShift = xOffset * this.layerSpeeds[layerIndex];

                    float starfieldGlobalOffsetX = 0.0F;
                    float[] starMvp = starfield.mvpMatrix;
                    float[] modelScratch = starfield.modelMatrix;
                    int starPositionLoc = starfield.positionLoc;


                    // An empty star list skips the star program, and with it the state changes it
                    // would make.
                    if (!starfield.positions.isEmpty()) {
                        GLES20.glUseProgram(starfield.program);
                        GLES20.glEnable(GLES20.GL_BLEND);
                        // Stars use straight (non-premultiplied) alpha blending. The premultiplied
                        // mode is set again after the loop.
                        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                        GLES20.glEnableVertexAttribArray(starPositionLoc);
                        // With no array buffer bound (it was unbound above), the 3-float star
                        // positions are taken from starfield.vertexOffset.
                        GLES20.glVertexAttribPointer(starfield.positionLoc, 3, GLES20.GL_FLOAT, false, 0, starfield.vertexOffset);
                        // The uZ location is looked up on every haven draw and set to 0.
                        int zLocation = GLES20.glGetUniformLocation(starfield.program, "uZ");
                        GLES20.glUniform1f(zLocation, 0.0F);

                        // Each star is a 4-vertex triangle strip moved to its own x and y at z
                        // 0.3, scaled by the star's pos[2] and pos[3], and coloured by the
                        // matching entry in colors.
                        for(int h = 0; h < starfield.positions.size(); ++h) {
                            float[] pos = starfield.positions.get(h);
                            float[] col = starfield.colors.get(h);
                            float finalStarX = pos[0] + starfield.scrollShift + starfieldGlobalOffsetX;
                            Matrix.setIdentityM(modelScratch, 0);
                            Matrix.translateM(modelScratch, 0, finalStarX, pos[1] + 0.0F, 0.3F);
                            Matrix.scaleM(modelScratch, 0, pos[2], pos[3], 0.0F);
                            Matrix.multiplyMM(starMvp, 0, starfield.projectionMatrix, 0, modelScratch, 0);
                            GLES20.glUniformMatrix4fv(starfield.mvpLoc, 1, false, starMvp, 0);
                            GLES20.glUniform4fv(starfield.colorLoc, 1, col, 0);
                            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                        }

                        GLES20.glDisableVertexAttribArray(starPositionLoc);
                    }

                    // Restores the sky program, the premultiplied blend, the depth settings and
                    // the gradient on unit 1, so the shared tail and the next layer find the same
                    // state as before the stars.
                    GLES20.glUseProgram(this.skyProgram);
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                    GLES20.glDepthMask(false);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, foregroundTexture);
                    GLES20.glUniform1i(this.skyGradientLoc, 1);
                } else {
                    this.drawQuad(currentOffsetX - appliedLayerW, baseYOffset, this.skyMvpLoc);
                    this.drawQuad(currentOffsetX, baseYOffset, this.skyMvpLoc);
                    this.drawQuad(currentOffsetX + appliedLayerW, baseYOffset, this.skyMvpLoc);
                    this.drawQuad(currentOffsetX + 2.0F * appliedLayerW, baseYOffset, this.skyMvpLoc);
                }
            }

            // Disables the attributes of whichever program was used for this layer. For the haven
            // they were already disabled, which has no further effect.
            int activePosLoc = this.isMountainScene ? this.mountainPosLoc : this.skyPosLoc;
            int activeUvLoc = this.isMountainScene ? this.mountainTexCoordLoc : this.skyTexCoordLoc;
            int activeLayerLoc = this.isMountainScene ? this.mountainLayerIdLoc : this.skyLayerIdLoc;

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glDisableVertexAttribArray(activePosLoc);
            GLES20.glDisableVertexAttribArray(activeUvLoc);
            GLES20.glDisableVertexAttribArray(activeLayerLoc);
            // Depth writes are turned back on for any drawing done after the layers.
            GLES20.glDepthMask(true);
        }
    }

    /**
     * Draws the 6 indices of whatever quad bindVertexLayout bound last, moved to pixel position
     * (x, y). The translation is built fresh for every draw in the shared scratch matrices.
     */
    public final void drawQuad(float x, float y, int mvpLoc) {
        float[] model = this.quadModelMatrix;
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, x, y, 0.0F);
        float[] mvp = this.quadMvpMatrix;
        Matrix.multiplyMM(mvp, 0, this.projectionMatrix, 0, model, 0);
        GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvp, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, 0);
    }

    /**
     * Must run on the GL thread before setupScene, which relies on the stored view size. It
     * recreates the star field and tree renderer each time, dropping any previous ones.
     */
    public final void initPrograms(Context context, float width, float height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // CryptoUtils.loadProgram builds the program from the two shader asset paths together with
        // the two string arguments that follow them.
        this.skyProgram = CryptoUtils.loadProgram(context, "shaders/feature/feature.vert",
                "shaders/feature/feature.frag",
                "bW1iJCcjNjcwJ2w0JzA2T0gyMCchKzErLSxiKislKjJiJC4tIzZ5T0g3LCskLTAvYi8jNnZiNx0PFBIPIzYwKzp5T0hPSCM2NjArIDc2J2I0JyF2YiMdEi0xKzYrLSx5T0gjNjYwKyA3NidiNCchcGIjHRYnOgEtLTAmeU9IIzY2MCsgNzYnYiQuLSM2YiMdDiM7JzALJnlPSE9INCMwOyssJWI0JyFwYjQdFic6AS0tMCZ5T0g0IzA7KywlYjQnIXBiNB0RITAnJywBLS0wJnlPSDQjMDsrLCViJC4tIzZiNB0OIzsnMAsmeU9INCMwOyssJWIkLi0jNmI0HQUwIyYrJyw2Ei0xeU9IT0g0LSsmYi8jKyxqa2I5T0hiYmJiJS4dEi0xKzYrLSxif2I3HQ8UEg8jNjArOmJoYiMdEi0xKzYrLSx5T0hiYmJiNB0WJzoBLS0wJmJ/YiMdFic6AS0tMCZ5T0hiYmJiNB0OIzsnMAsmYn9iIx0OIzsnMAsmeU9IT0hiYmJibW1iDC0wLyMuKzgnYjAnLCYnMCssJWIxMiMhJ2IkLTBiMSk7YjYrLDZiMSMvMi4rLCVsT0hiYmJiNB0RITAnJywBLS0wJmJ/YiUuHRItMSs2Ky0sbDo7Ym1iJS4dEi0xKzYrLSxsNWJoYnJsd2JpYnJsd3lPSE9IYmJiYm1tYhtvKyw0JzA2YiQtMGIvIzYhKissJWItMCslKywjLmIlMCMmKycsNmIbYiAtNywmMWIsIzYrNCcuO2xPSGJiYmI0HQUwIyYrJyw2Ei0xYn9ic2xyYm9iNB0RITAnJywBLS0wJmw7eU9IPw==",
                "MjAnISsxKy0sYiorJSoyYiQuLSM2eU9IT0g3LCskLTAvYjEjLzIuJzBwBmI3HQQtMCclMC03LCYWJzo2NzAneU9INywrJC0wL2IxIy8yLicwcAZiNx0RKTsFMCMmKycsNnlPSE9INywrJC0wL2I0JyF2YjcdAS0uLTAWLTJ5T0g3LCskLTAvYjQnIXZiNx0BLS4tMAAtNnlPSDcsKyQtMC9iNCchcGI3HQ4rJSo2Ei0xeU9INywrJC0wL2I0JyFwYjcdESEwJycsECcxeU9INywrJC0wL2IkLi0jNmI3HQoGEHlPSDcsKyQtMC9iJC4tIzZiNx0ELSUGJywxKzY7eU9INywrJC0wL2I0JyFxYjcdETcsAS0uLTB5T0g3LCskLTAvYiQuLSM2YjcdETcsCiM4JxUnKyUqNnlPSE9INywrJC0wL2I0JyF2YjcdAzcwLTAjBiM2I3lPSDcsKyQtMC9iNCchcGI3HQ8tLSwSLTF5T0g3LCskLTAvYjQnIXZiNx0PLS0sBiM2I3lPSE9INCMwOyssJWI0JyFwYjQdFic6AS0tMCZ5T0g0IzA7KywlYiorJSoyYjQnIXBiNB0RITAnJywBLS0wJnlPSDQjMDsrLCViJC4tIzZiNB0OIzsnMAsmeU9INCMwOyssJWIkLi0jNmI0HQUwIyYrJyw2Ei0xeU9IT0g0LSsmYi8jKyxqa2I5T0hiYmJiJC4tIzZiKzEAIzEnDiM7JzBif2IxNicyajQdDiM7JzALJm5icmx3a3lPSE9IYmJiYjQnIXZiLyMxKQEtLi0wYn9iNic6NjcwJ3AGajcdBC0wJyUwLTcsJhYnOjY3MCduYjQdFic6AS0tMCZreU9IYmJiYiskYmovIzEpAS0uLTBsI2J+YnJscnBrYiYrMSEjMCZ5T0hiYmJiLyMxKQEtLi0wbDAlIGJtf2IvIzEpAS0uLTBsI2JpYnJscnJzeU9IT0hiYmJibW1ic2xiDiM7JzBiFissNissJWJkYg83LjYrMi4rISM2KzQnYgEtLi0wT0hiYmJiNCchdmIuIzsnMAEtLi0wYn9iLys6ajcdAS0uLTAWLTJuYjcdAS0uLTAALTZuYjQdFic6AS0tMCZsO2t5T0hiYmJiNCchcWIgIzEnFissNmJ/Yi8jMSkBLS4tMGwwJSBiaGIuIzsnMAEtLi0wbDAlIGJoYjcdCgYQeU9IT0hiYmJiJC4tIzZiJiM7DislKjZif2IxLy0tNioxNicyam9ybHBuYnJscG5iNx0OKyUqNhItMWw7a3lPSGJiYmIkLi0jNmIsKyUqNhYrLydif2JzbHJib2ImIzsOKyUqNnlPSE9IYmJiYm1tYnBsYgEnLicxNisjLmIKKyUqLislKjYxT0hiYmJiJC4tIzZiMicjKQYrMTZif2I0HRYnOgEtLTAmbDt5T0hPSGJiYmIkLi0jNmImOywjLyshDy0tLAssNicsMSs2O2J/YiEuIy8yajcdDy0tLAYjNiNsI2JoYmo3HQ8tLSwSLTFsO2JpYnJscGtuYnJscm5ic2xya3lPSGJiYmIkLi0jNmIvLS0sETIwJyMmYn9iLys6anFsd25idmx3bmIrMQAjMScOIzsnMGt5T0hiYmJiJC4tIzZiLy0tLA83LjYrMi4rJzBif2IvKzpqcmxzem5icmxzcm5iKzEAIzEnDiM7JzBreU9IYmJiYiQuLSM2Yi8tLSwFLi01BCMhNi0wYn9iJzoyam8yJyMpBisxNmJoYi8tLSwRMjAnIyZrYmhiJjssIy8rIQ8tLSwLLDYnLDErNjtiaGIvLS0sDzcuNisyLisnMHlPSGJiYmI0JyFxYi8tLSwALicsJg4jOycwYn9iNx0PLS0sBiM2I2wwJSBiaGIvLS0sBS4tNQQjITYtMHlPSE9IYmJiYiQuLSM2YiM3MC0wIxEyMCcjJmJ/Yi8rOmpxbHJuYndscm5iKzEAIzEnDiM7JzBreU9IYmJiYiQuLSM2YiM3MC0wIw83LjYrMi4rJzBif2IvKzpqc2xwbmJzbHpuYisxACMxJw4jOycwa3lPSGJiYmIkLi0jNmIjNzAtMCMFLi01BCMhNi0wYn9iJzoyam8yJyMpBisxNmJoYiM3MC0wIxEyMCcjJmtiaGI3HQM3MC0wIwYjNiNsI2JoYiM3MC0wIw83LjYrMi4rJzB5T0hiYmJiNCchcWIjNzAtMCMALicsJg4jOycwYn9iNx0DNzAtMCMGIzYjbDAlIGJoYiM3MC0wIwUuLTUEIyE2LTBiaGIsKyUqNhYrLydiaGI3HQoGEGJoYnBscHlPSE9IYmJiYjQnIXFiIScuJzE2KyMuAC4nLCZif2IhLiMvMmovLS0sAC4nLCYOIzsnMGJpYiM3MC0wIwAuJywmDiM7JzBuYnJscm5ic2xya3lPSGJiYmIgIzEnFissNmJ/YnNscmJvYmpzbHJib2IgIzEnFissNmtiaGJqc2xyYm9iIScuJzE2KyMuAC4nLCZreU9IT0hiYmJibW1icWxiBiswJyE2Ky0sIy5iESojJi01MWJqESEwJycsbzEyIyEnYjEtYjUwIzIyJyZiLiM7JzAxYjE2IztiMScjLy4nMTFrT0hiYmJiJC4tIzZiJCcjNjcwJxpif2I0HREhMCcnLAEtLTAmbDpiaGJwbHJib2JzbHJ5T0hiYmJiJC4tIzZiMSojJi01Ay8tNyw2Yn9iIS4jLzJqJCcjNjcwJxpiaGJvNx0OKyUqNhItMWw6bmJybHJuYnNscmt5T0hiYmJiJC4tIzZiMSojJi01Cyw2JywxKzY7Yn9iMSojJi01Ay8tNyw2Ymhicmxxd2JoYisxACMxJw4jOycwYmhiJiM7DislKjZ5T0hiYmJiNCchcWIxKiMmLTUBLS4tMGJ/YjQnIXFqcmx0d25icmx1cm5icmx6d2t5T0hiYmJiNCchcWIkKywjLgEtLi0wYn9iLys6aiAjMScWKyw2bmIgIzEnFissNmJoYjEqIyYtNQEtLi0wbmIxKiMmLTULLDYnLDErNjtreU9IT0hiYmJibW1idmxiESk7YgUwIyYrJyw2YmRiAScuJzE2KyMuYgUuLTViAC4nJyZPSGJiYmIkLi0jNmIxIyQnESk7FGJ/YiEuIy8yajQdBTAjJisnLDYSLTFuYnJscm5ic2xya3lPSGJiYmI0JyFxYjEpOwUwIyYrJyw2Yn9iNic6NjcwJ3AGajcdESk7BTAjJisnLDZuYjQnIXBqcmx3bmIxIyQnESk7FGtrbDAlIGJoYjcdCgYQeU9IT0hiYmJiJC4tIzZiMSk7Dy0tLAUuLTVif2InOjJqbzQdBTAjJisnLDYSLTFiaGJ2bHJrYmhiJjssIy8rIQ8tLSwLLDYnLDErNjtiaGJybHN3eU9IYmJiYjEpOwUwIyYrJyw2Yn9ic2xyYm9ianNscmJvYjEpOwUwIyYrJyw2a2JoYmpzbHJib2JqNx0PLS0sBiM2I2wwJSBiaGIxKTsPLS0sBS4tNWtreU9IT0hiYmJiJC4tIzZiMSk7AzcwLTAjBS4tNWJ/YjEvLS02KjE2JzJqb3JscG5icmx6bmI0HQUwIyYrJyw2Ei0xa2JoYjcdAzcwLTAjBiM2I2wjeU9IYmJiYjEpOwUwIyYrJyw2Yml/YjcdAzcwLTAjBiM2I2wwJSBiaGIxKTsDNzAtMCMFLi01Ymhic2x3YmhiLCslKjYWKy8nYmhiNx0KBhB5T0hPSGJiYmJtbWJvb29id2xiBgsQBwEWCw0MAw5iERcMYhEBAxYWBxBiZGIODRVvBRADBgsHDBZiAxYPDRESCgcQB2Jvb29PSGJiYmJtbWJzbGIDLCEqLTBiKiM4J2IxNjArITYuO2I2LWIOLTVvBTAjJisnLDZiagotMCs4LSxiESk7YhE2LTJiIzZiFGJ/YnJse3RrT0hiYmJiNCchcWIuLTUFMCMmKycsNmJ/YjYnOjY3MCdwBmo3HREpOwUwIyYrJyw2bmI0JyFwanJsd25icmx7dGtrbDAlIGJoYjcdCgYQeU9IT0hiYmJibW1icGxiAzEyJyE2byEtMDAnITYnJmIRNyxiEi0xKzYrLSxPSGJiYmIkLi0jNmIjMTInITZif2I3HREhMCcnLBAnMWw6Ym1iLyM6anNscm5iNx0RITAnJywQJzFsO2t5T0hiYmJiNCchcGIkMCMlDCYhYn9iNB0RITAnJywBLS0wJmJoYnBscmJvYnNscnlPSGJiYmIkMCMlDCYhbDpiaH9iIzEyJyE2eU9IYmJiYjQnIXBiMTcsDCYhYn9iNx0OKyUqNhItMXlPSGJiYmIxNywMJiFsOmJof2IjMTInITZ5T0hPSGJiYmIkLi0jNmImKzE2Fi0RNyxif2IuJywlNipqJDAjJQwmIWJvYjE3LAwmIWt5T0hiYmJiJC4tIzZiJiM7DislKjYRISM2NicwYn9iMS8tLTYqMTYnMmpvcmx3d25icmxzcm5iNx0OKyUqNhItMWw7a3lPSGJiYmIkLi0jNmIxNywLLDYnLDErNjtif2IhLiMvMmouJywlNipqNx0RNywBLS4tMGtiaGJybHp3bmJybHJuYnNscmt5T0hPSGJiYmJtbWIKIzgnYjEhIy4nYi4rLCknJmImKzAnITYuO2I2LWIvIzE2JzBiKiM4J2IxLismJzBPSGJiYmIkLi0jNmIqIzgnESEjLidif2IhLiMvMmo3HQQtJQYnLDErNjtibWJybHN0bmJybHJuYnNsd2t5T0hPSGJiYmJtbWIGNyMuby4tICdiMTcsYjEhIzY2JzArLCViMSEjLicmYiA7YiojOCdPSGJiYmIkLi0jNmIuLSEjLhE3LAEtMCdif2InOjJqbyYrMTYWLRE3LGJoYnFsdGtiaGJybHVyeU9IYmJiYiQuLSM2YiAwLSMmETcsFSMxKmJ/Yic6MmpvJisxNhYtETcsYmhicmx1cmtiaGJybHB3eU9IYmJiYiQuLSM2YjE3LBEhIzY2JzASKiMxJ2J/YmouLSEjLhE3LAEtMCdiaWIgMC0jJhE3LBUjMSprYmhiJiM7DislKjYRISM2NicwYmhiMTcsCyw2JywxKzY7YmhiKiM4JxEhIy4neU9IT0hiYmJibW1iCyxiMTYtMC8xbTY1Ky4rJSo2bmIrLCQ3MSdiNionYiMvICsnLDZiKiM4J2I1KzYqYjAjJisjLDZiMTcsYiEtLi0wYjEtYiQtJWImLScxLGU2YjY3MCxiJTAnO09IYmJiYiQuLSM2YjE3LBIwJzEnLCEnYn9iIS4jLzJqMTcsCyw2JywxKzY7YmhiJiM7DislKjYRISM2NicwbmJybHJuYnNscmt5T0hiYmJiNCchcWI1IzAvETcsCiM4J2J/Yi8rOmouLTUFMCMmKycsNm5iNx0RNywBLS4tMGJoYi8jOmpzbHNybmI3HQoGEGtuYi8jOmo3HRE3LAojOCcVJyslKjZuYnJsd3diaGIxNywSMCcxJywhJ2treU9IYmJiYjQnIXFiJCssIy4DNi8tMTIqJzAnAS0uLTBif2IvKzpqLi01BTAjJisnLDZuYjUjMC8RNywKIzgnbmIhLiMvMmoxNywRISM2NicwEiojMSdiaGJybHp3YmlicmxwcmJoYjE3LBIwJzEnLCEnYmhiKiM4JxEhIy4nbmJybHJuYnJsendra3lPSE9IYmJiYm1tYgYnMSM2NzAjNidiIC43J2IhIzE2YjYtNSMwJmIuNy8rLCMsISdiJC0wYiwjNjcwIy5iIycwKyMuYjInMDEyJyE2KzQnT0hiYmJiJC4tIzZiIzYvLQ43LyNif2ImLTZqJCssIy4DNi8tMTIqJzAnAS0uLTBuYjQnIXFqcmxwe3tuYnJsd3p1bmJybHNzdmtreU9IYmJiYiQrLCMuAzYvLTEyKicwJwEtLi0wYn9iLys6ajQnIXFqIzYvLQ43LyNrbmIkKywjLgM2Ly0xMionMCcBLS4tMG5icmx6cGt5T0hPSGJiYmJtbWJvb29idGxiDRIWCwEDDmIGBxIWCmIEDQViZGIGCxAHARZiERcMYgoDDg1ib29vT0hiYmJiJC4tIzZiLC0wLyMuKzgnJgYnMjYqYn9iIS4jLzJqNB0OIzsnMAsmYm1idmxybmJybHJuYnNscmt5T0hiYmJiJC4tIzZiLiM7JzAGKzE2IywhJ2J/Yi8rOmpwbHZuYnJscXduYiwtMC8jLis4JyYGJzI2Kmt5T0hPSGJiYmIkLi0jNmIqJyslKjYELSUGJywxKzY7Yn9iJzoyam80HRYnOgEtLTAmbDtiaGJwbHBreU9IYmJiYiQuLSM2Yi0yNishIy4GJzI2KmJ/Yi4jOycwBisxNiMsISdiaGIqJyslKjYELSUGJywxKzY7YmhiajcdBC0lBicsMSs2O2JoYnJsdHBreU9IYmJiYiQuLSM2YiAjMScELSVif2JzbHJib2InOjJqby0yNishIy4GJzI2Kmt5T0hPSGJiYmIkLi0jNmImJzI2KgUuLS0vFScrJSo2Yn9iLys6anJsd3JuYnJscHJuYiwtMC8jLis4JyYGJzI2Kmt5T0hiYmJiJC4tIzZiMS0uIzAUJysuYn9iMTcsESEjNjYnMBIqIzEnYmhiJicyNioFLi0tLxUnKyUqNmJoYnJsenJ5T0hiYmJiJC4tIzZiJC0lAy8tNyw2Yn9iIS4jLzJqICMxJwQtJWJpYjEtLiMwFCcrLm5icmxybmJybHR6a3lPSE9IYmJiYm1tYgMyMi47Yi4tNW8lMCMmKycsNmIjNi8tMTIqJzArIWImJzI2KmIqIzgnT0hiYmJiJCssIy4BLS4tMGJ/Yi8rOmokKywjLgEtLi0wbmIkKywjLgM2Ly0xMionMCcBLS4tMG5iJC0lAy8tNyw2a3lPSE9IYmJiYm1tYgYrMCchNmIxNyxiJS4tNSssJWIhKzAhLidiLSxiJCcjNjcwJ2IwKyYlJzFiajE2MCshNi47YjEhIy4nJmIgO2IqIzgnYjEuKyYnMGtPSGJiYmIkLi0jNmIxNywGKzEpCiMuLWJ/YjItNWoxLy0tNioxNicyanJsdXduYnJscm5iJisxNhYtETcsa25ic2x3a2JoYiYjOw4rJSo2ESEjNjYnMGJoYjE3LAssNicsMSs2O2JoYiojOCcRISMuJ3lPSGJiYmI0JyFxYjE3LAErMCEuJwEtLi0wYn9iLys6ai4tNQUwIyYrJyw2bmI3HRE3LAEtLi0wYmhiLyM6anNsc3JuYjcdCgYQa25iLyM6anJsdnJuYjcdETcsCiM4JxUnKyUqNmtreU9IYmJiYiQrLCMuAS0uLTBif2IvKzpqJCssIy4BLS4tMG5iMTcsASswIS4nAS0uLTBuYiEuIy8yajE3LAYrMSkKIy4tYmhicmx0cm5icmxybmJybHV3a2t5T0hPSGJiYmIlLh0EMCMlAS0uLTBif2I0JyF2aiQrLCMuAS0uLTBiaGIvIzEpAS0uLTBsI25iLyMxKQEtLi0wbCNreU9IP09I");
        // Each name here must match the shader source. A missing name gives -1, and only some uses
        // of these locations check for that.
        this.skyPosLoc = GLES20.glGetAttribLocation(this.skyProgram, "a_Position");
        this.skyTexCoordLoc = GLES20.glGetAttribLocation(this.skyProgram, "a_TexCoord");
        this.skyLayerIdLoc = GLES20.glGetAttribLocation(this.skyProgram, "a_LayerId");
        this.skyMvpLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_MVPMatrix");
        this.skyForegroundLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_ForegroundTexture");
        this.skyGradientLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_SkyGradient");
        this.skyColorTopLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_ColorTop");
        this.skyColorBotLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_ColorBot");
        this.skyLightPosLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_LightPos");
        this.skyScreenResLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_ScreenRes");
        this.skyHdrLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_HDR");
        this.skyAuroraLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_AuroraData");
        this.skyMoonPosLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_MoonPos");
        this.skyMoonDataLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_MoonData");
        this.skyFogDensityLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_FogDensity");
        this.skySunColorLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_SunColor");
        this.skySunHazeLoc = GLES20.glGetUniformLocation(this.skyProgram, "u_SunHazeWeight");
        // Built the same way as the sky program. Its location lookups below add the three season
        // uniforms.
        this.mountainProgram = CryptoUtils.loadProgram(context, "shaders/mountains/mountains.vert",
                "shaders/mountains/mountains.frag",
                "bW1iLy03LDYjKywdMSEnLCdsNCcwNk9INywrJC0wL2IvIzZ2YjcdDxQSDyM2MCs6eU9IT0gjNjYwKyA3NidiNCchdmIjHRItMSs2Ky0seU9IIzY2MCsgNzYnYjQnIXBiIx0WJzoBLS0wJnlPSCM2NjArIDc2J2I0JyFwYiMdFxQALTcsJjF5T0gjNjYwKyA3NidiJC4tIzZiIx0OIzsnMAsmeU9IT0g0IzA7KywlYjQnIXBiNB0WJzoBLS0wJnlPSDQjMDsrLCViNCchcGI0HREhMCcnLAEtLTAmeU9INCMwOyssJWIkLi0jNmI0HQ4jOycwCyZ5T0g0IzA7KywlYiQuLSM2YjQdBTAjJisnLDYSLTF5T0hPSDQtKyZiLyMrLGprYjlPSGJiYmIlLh0SLTErNistLGJ/YjcdDxQSDyM2MCs6YmhiIx0SLTErNistLHlPSGJiYmI0HRYnOgEtLTAmYn9iIx0WJzoBLS0wJnlPSGJiYmI0HQ4jOycwCyZif2IjHQ4jOycwCyZ5T0hPSGJiYmJtbWIMLTAvIy4rOCdiMCcsJicwKywlYjEyIyEnYiQtMGIxKTtiNissNmIxIy8yLissJWxPSGJiYmI0HREhMCcnLAEtLTAmYn9iJS4dEi0xKzYrLSxsOjtibWIlLh0SLTErNistLGw1Ymhicmx3Ymlicmx3eU9IT0hiYmJibW1iG28rLDQnMDZiJC0wYi8jNiEqKywlYi0wKyUrLCMuYiUwIyYrJyw2YhtiIC03LCYxYiwjNis0Jy47bE9IYmJiYjQdBTAjJisnLDYSLTFif2JzbHJib2I0HREhMCcnLAEtLTAmbDt5T0g/",
                "MjAnISsxKy0sYi8nJis3LzJiJC4tIzZ5T0hPSDcsKyQtMC9iMSMvMi4nMHAGYjcdBC0wJyUwLTcsJhYnOjY3MCd5T0g3LCskLTAvYjEjLzIuJzBwBmI3HREpOwUwIyYrJyw2eU9INywrJC0wL2IxIy8yLicwcAZiNx0RJyMxLSwBNzAwJyw2eU9INywrJC0wL2IxIy8yLicwcAZiNx0RJyMxLSwMJzo2eU9IT0g3LCskLTAvYiQuLSM2YjcdEScjMS0sDys6eU9INywrJC0wL2I0JyF2YjcdAS0uLTAWLTJ5T0g3LCskLTAvYjQnIXZiNx0BLS4tMAAtNnlPSDcsKyQtMC9iNCchcGI3HQ4rJSo2Ei0xeU9INywrJC0wL2IqKyUqMmI0JyFwYjcdESEwJycsECcxeU9INywrJC0wL2IkLi0jNmI3HQoGEHlPSDcsKyQtMC9iJC4tIzZiNx0ELSUGJywxKzY7eU9INywrJC0wL2I0JyFxYjcdETcsAS0uLTB5T0g3LCskLTAvYiQuLSM2YjcdETcsCiM4JxUnKyUqNnlPSE9INywrJC0wL2I0JyF2YjcdAzcwLTAjBiM2I3lPSDcsKyQtMC9iNCchcGI3HQ8tLSwSLTF5T0g3LCskLTAvYjQnIXZiNx0PLS0sBiM2I3lPSE9INCMwOyssJWI0JyFwYjQdFic6AS0tMCZ5T0g0IzA7KywlYiorJSoyYjQnIXBiNB0RITAnJywBLS0wJnlPSDQjMDsrLCViJC4tIzZiNB0OIzsnMAsmeU9INCMwOyssJWIkLi0jNmI0HQUwIyYrJyw2Ei0xeU9IT0g0LSsmYi8jKyxqa2I5T0hiYmJiJC4tIzZiKzEAIzEnDy03LDYjKyxif2IxNicyajQdDiM7JzALJm5icmx3a3lPSE9IYmJiYjQnIXZiLyMxKQEtLi0weU9IYmJiYiskYmorMQAjMScPLTcsNiMrLGJ8YnJsd2tiOU9IYmJiYmJiYmI0JyF2YiEtLgE3MDAnLDZif2I2Jzo2NzAncAZqNx0RJyMxLSwBNzAwJyw2bmI0HRYnOgEtLTAma3lPSGJiYmJiYmJiNCchdmIhLS4MJzo2Yn9iNic6NjcwJ3AGajcdEScjMS0sDCc6Nm5iNB0WJzoBLS0wJmt5T0hiYmJiYmJiYi8jMSkBLS4tMGJ/Yi8rOmohLS4BNzAwJyw2bmIhLS4MJzo2bmI3HREnIzEtLA8rOmt5T0hiYmJiP2InLjEnYjlPSGJiYmJiYmJiLyMxKQEtLi0wYn9iNic6NjcwJ3AGajcdBC0wJyUwLTcsJhYnOjY3MCduYjQdFic6AS0tMCZreU9IYmJiYj9PSE9IYmJiYiskYmovIzEpAS0uLTBsI2J+YnJscnBrYiYrMSEjMCZ5T0hiYmJiLyMxKQEtLi0wbDAlIGJtf2IvIzEpAS0uLTBsI2JpYnJscnJzeU9IT0hiYmJibW1ic2xiEjcwJ2IPNy42KzIuKyEjNis0J2IPIzEpKywlYmRiDiM7JzBiFissNk9IYmJiYm1tYhAnMTYtMCdiNCcwNishIy5iJTAjJisnLDZiJC0wYiMvICsnLDZiJC0wL2ImJzI2Kk9IYmJiYjQnIXZiLiM7JzABLS4tMGJ/Yi8rOmo3HQEtLi0wFi0ybmI3HQEtLi0wAC02bmI0HRYnOgEtLTAmbDtreU9IYmJiYjQnIXFiICMxJxYrLDZif2IvIzEpAS0uLTBsMCUgYmhiLiM7JzABLS4tMGwwJSBiaGI3HQoGEHlPSE9IYmJiYiQuLSM2YiYjOw4rJSo2Yn9iMS8tLTYqMTYnMmpvcmxwbmJybHBuYjcdDislKjYSLTFsO2t5T0hiYmJiJC4tIzZiLCslKjYWKy8nYn9ic2xyYm9iJiM7DislKjZ5T0hPSGJiYmJtbWJwbGIBJy4nMTYrIy5iCislKi4rJSo2MWJqEicjKTFiMjAtOisvKzY7a09IYmJiYiQuLSM2YjInIykGKzE2Yn9iNB0WJzoBLS0wJmw7eU9IT0hiYmJibW1iDy0tLGIFLi01YhIwLSQrLidPSGJiYmIkLi0jNmImOywjLyshDy0tLAssNicsMSs2O2J/YiEuIy8yajcdDy0tLAYjNiNsI2JoYmo3HQ8tLSwSLTFsO2JpYnJscGtuYnJscm5ic2xya3lPSGJiYmIkLi0jNmIvLS0sETIwJyMmYn9iLys6anFsd25idmx3bmIrMQAjMScPLTcsNiMrLGt5T0hiYmJiJC4tIzZiLy0tLA83LjYrMi4rJzBif2IvKzpqcmxzem5icmxzcm5iKzEAIzEnDy03LDYjKyxreU9IYmJiYiQuLSM2Yi8tLSwFLi01BCMhNi0wYn9iJzoyam8yJyMpBisxNmJoYi8tLSwRMjAnIyZrYmhiJjssIy8rIQ8tLSwLLDYnLDErNjtiaGIvLS0sDzcuNisyLisnMHlPSGJiYmI0JyFxYi8tLSwALicsJg4jOycwYn9iNx0PLS0sBiM2I2wwJSBiaGIvLS0sBS4tNQQjITYtMHlPSE9IYmJiYm1tYgM3MC0wI2IKKyUqLislKjZiEjAtJCsuJ09IYmJiYiQuLSM2YiM3MC0wIxEyMCcjJmJ/Yi8rOmpxbHJuYndscm5iKzEAIzEnDy03LDYjKyxreU9IYmJiYiQuLSM2YiM3MC0wIw83LjYrMi4rJzBif2IvKzpqc2xwbmJzbHpuYisxACMxJw8tNyw2Iyssa3lPSGJiYmIkLi0jNmIjNzAtMCMFLi01BCMhNi0wYn9iJzoyam8yJyMpBisxNmJoYiM3MC0wIxEyMCcjJmtiaGI3HQM3MC0wIwYjNiNsI2JoYiM3MC0wIw83LjYrMi4rJzB5T0hiYmJiNCchcWIjNzAtMCMALicsJg4jOycwYn9iNx0DNzAtMCMGIzYjbDAlIGJoYiM3MC0wIwUuLTUEIyE2LTBiaGIsKyUqNhYrLydiaGI3HQoGEGJoYnBscHlPSE9IYmJiYjQnIXFiIScuJzE2KyMuAC4nLCZif2IhLiMvMmovLS0sAC4nLCYOIzsnMGJpYiM3MC0wIwAuJywmDiM7JzBuYnJscm5ic2xya3lPSGJiYmIgIzEnFissNmJ/YnNscmJvYmpzbHJib2IgIzEnFissNmtiaGJqc2xyYm9iIScuJzE2KyMuAC4nLCZreU9IT0hiYmJibW1icWxiBiswJyE2Ky0sIy5iESojJi01MWJqBiM7NisvJ2ImJzI2KmtPSGJiYmIkLi0jNmIvLTcsNiMrLBpif2I0HRYnOgEtLTAmbDpiaGJwbHJib2JzbHJ5T0hiYmJiJC4tIzZiMSojJi01Ay8tNyw2Yn9iIS4jLzJqLy03LDYjKywaYmhibzcdDislKjYSLTFsOm5icmxybmJzbHJreU9IYmJiYiQuLSM2YjEqIyYtNQssNicsMSs2O2J/YjEqIyYtNQMvLTcsNmJoYnJscXdiaGIrMQAjMScPLTcsNiMrLGJoYiYjOw4rJSo2eU9IYmJiYjQnIXFiMSojJi01AS0uLTBif2I0JyFxanJsdHduYnJsdXJuYnJsendreU9IYmJiYjQnIXFiJCssIy4BLS4tMGJ/Yi8rOmogIzEnFissNm5iICMxJxYrLDZiaGIxKiMmLTUBLS4tMG5iMSojJi01Cyw2JywxKzY7a3lPSE9IYmJiYm1tYnZsYgM2Ly0xMionMCshYhEpO2JkYgEnLicxNisjLmIALicnJmIRIy8yLissJU9IYmJiYiQuLSM2YjEjJCcRKTsUYn9iIS4jLzJqNB0FMCMmKycsNhItMW5icmxybmJzbHJreU9IYmJiYjQnIXFiMSk7BTAjJisnLDZif2I2Jzo2NzAncAZqNx0RKTsFMCMmKycsNm5iNCchcGpybHduYjEjJCcRKTsUa2tsMCUgYmhiNx0KBhB5T0hPSGJiYmIkLi0jNmIxKTsPLS0sBS4tNWJ/Yic6MmpvNB0FMCMmKycsNhItMWJoYnZscmtiaGImOywjLyshDy0tLAssNicsMSs2O2JoYnJsc3d5T0hiYmJiNCchcWIxKTsPLS0sAC4nLCZif2I3HQ8tLSwGIzYjbDAlIGJoYjEpOw8tLSwFLi01eU9IYmJiYjEpOwUwIyYrJyw2Yn9ic2xyYm9ianNscmJvYjEpOwUwIyYrJyw2a2JoYmpzbHJib2IxKTsPLS0sAC4nLCZreU9IT0hiYmJiJC4tIzZiMSk7AzcwLTAjBS4tNWJ/YjEvLS02KjE2JzJqb3JscG5icmx6bmI0HQUwIyYrJyw2Ei0xa2JoYjcdAzcwLTAjBiM2I2wjeU9IYmJiYjEpOwUwIyYrJyw2Yml/YjcdAzcwLTAjBiM2I2wwJSBiaGIxKTsDNzAtMCMFLi01Ymhic2x3YmhiLCslKjYWKy8nYmhiNx0KBhB5T0hPSGJiYmJtbWJvb29id2xiBgsQBwEWCw0MAw5iERcMYhEBAxYWBxBiZGIODRVvBRADBgsHDBZiAxYPDRESCgcQB2Jvb29PSGJiYmJtbWJzbGIDLCEqLTBiKiM4J2IxNjArITYuO2I2LWIOLTVvBTAjJisnLDZiagotMCs4LSxiESk7YhE2LTJiIzZiFGJ/YnJse3RrT0hiYmJiNCchcWIuLTUFMCMmKycsNmJ/YjYnOjY3MCdwBmo3HREpOwUwIyYrJyw2bmI0JyFwanJsd25icmx7dGtrbDAlIGJoYjcdCgYQeU9IT0hiYmJibW1icGxiAzEyJyE2byEtMDAnITYnJmIRNyxiEi0xKzYrLSxPSGJiYmIkLi0jNmIjMTInITZif2I3HREhMCcnLBAnMWw6Ym1iLyM6anNscm5iNx0RITAnJywQJzFsO2t5T0hiYmJiKislKjJiNCchcGIkMCMlDCYhYn9iNB0RITAnJywBLS0wJmJoYnBscmJvYnNscnlPSGJiYmIkMCMlDCYhbDpiaH9iIzEyJyE2eU9IYmJiYjQnIXBiMTcsDCYhYn9iNx0OKyUqNhItMXlPSGJiYmIxNywMJiFsOmJof2IjMTInITZ5T0hPSGJiYmIkLi0jNmImKzE2Fi0RNyxif2IuJywlNipqJDAjJQwmIWJvYjE3LAwmIWt5T0hiYmJiJC4tIzZiJiM7DislKjYRISM2NicwYn9iMS8tLTYqMTYnMmpvcmx3d25icmxzcm5iNx0OKyUqNhItMWw7a3lPSGJiYmIkLi0jNmIxNywLLDYnLDErNjtif2IhLiMvMmouJywlNipqNx0RNywBLS4tMGtiaGJybHp3bmJybHJuYnNscmt5T0hPSGJiYmJtbWIKIzgnYjEhIy4nYi4rLCknJmImKzAnITYuO2I2LWIvIzE2JzBiKiM4J2IxLismJzBPSGJiYmIkLi0jNmIqIzgnESEjLidif2IhLiMvMmo3HQQtJQYnLDErNjtibWJybHN0bmJybHJuYnNsd2t5T0hPSGJiYmJtbWIGNyMuby4tICdiMTcsYjEhIzY2JzArLCViMSEjLicmYiA7YiojOCdPSGJiYmIkLi0jNmIuLSEjLhE3LAEtMCdif2InOjJqbyYrMTYWLRE3LGJoYnFsdGtiaGJybHVyeU9IYmJiYiQuLSM2YiAwLSMmETcsFSMxKmJ/Yic6MmpvJisxNhYtETcsYmhicmx1cmtiaGJybHB3eU9IYmJiYiQuLSM2YjE3LBEhIzY2JzASKiMxJ2J/YmouLSEjLhE3LAEtMCdiaWIgMC0jJhE3LBUjMSprYmhiJiM7DislKjYRISM2NicwYmhiMTcsCyw2JywxKzY7YmhiKiM4JxEhIy4neU9IT0hiYmJibW1iCyxiMTYtMC8xbTY1Ky4rJSo2bmIrLCQ3MSdiNionYiMvICsnLDZiKiM4J2I1KzYqYjAjJisjLDZiMTcsYiEtLi0wYjEtYiQtJWImLScxLGU2YjY3MCxiJTAnO09IYmJiYiQuLSM2YjE3LBIwJzEnLCEnYn9iIS4jLzJqMTcsCyw2JywxKzY7YmhiJiM7DislKjYRISM2NicwbmJybHJuYnNscmt5T0hiYmJiNCchcWI1IzAvETcsCiM4J2J/Yi8rOmouLTUFMCMmKycsNm5iNx0RNywBLS4tMGJoYi8jOmpzbHNybmI3HQoGEGtuYi8jOmo3HRE3LAojOCcVJyslKjZuYnJsd3diaGIxNywSMCcxJywhJ2treU9IYmJiYjQnIXFiJCssIy4DNi8tMTIqJzAnAS0uLTBif2IvKzpqLi01BTAjJisnLDZuYjUjMC8RNywKIzgnbmIhLiMvMmoxNywRISM2NicwEiojMSdiaGJybHp3YmlicmxwcmJoYjE3LBIwJzEnLCEnYmhiKiM4JxEhIy4nbmJybHJuYnJsendra3lPSE9IYmJiYm1tYgYnMSM2NzAjNidiIC43J2IhIzE2YjYtNSMwJmIuNy8rLCMsISdiJC0wYiwjNjcwIy5iIycwKyMuYjInMDEyJyE2KzQnT0hiYmJiJC4tIzZiIzYvLQ43LyNif2ImLTZqJCssIy4DNi8tMTIqJzAnAS0uLTBuYjQnIXFqcmxwe3tuYnJsd3p1bmJybHNzdmtreU9IYmJiYiQrLCMuAzYvLTEyKicwJwEtLi0wYn9iLys6ajQnIXFqIzYvLQ43LyNrbmIkKywjLgM2Ly0xMionMCcBLS4tMG5icmx6cGt5T0hPSGJiYmJtbWJvb29idGxiDRIWCwEDDmIGBxIWCmIEDQViZGIGCxAHARZiERcMYgoDDg1ib29vT0hiYmJiJC4tIzZiLC0wLyMuKzgnJgYnMjYqYn9iIS4jLzJqNB0OIzsnMAsmYm1idmxybmJybHJuYnNscmt5T0hiYmJiJC4tIzZiLiM7JzAGKzE2IywhJ2J/Yi8rOmpwbHZuYnJscXduYiwtMC8jLis4JyYGJzI2Kmt5T0hPSGJiYmIkLi0jNmIqJyslKjYELSUGJywxKzY7Yn9iJzoyam80HRYnOgEtLTAmbDtiaGJwbHBreU9IYmJiYiQuLSM2Yi0yNishIy4GJzI2KmJ/Yi4jOycwBisxNiMsISdiaGIqJyslKjYELSUGJywxKzY7YmhiajcdBC0lBicsMSs2O2JoYnJsdHBreU9IYmJiYiQuLSM2YiAjMScELSVif2JzbHJib2InOjJqby0yNishIy4GJzI2Kmt5T0hPSGJiYmIkLi0jNmImJzI2KgUuLS0vFScrJSo2Yn9iLys6anJsd3JuYnJscHJuYiwtMC8jLis4JyYGJzI2Kmt5T0hiYmJiJC4tIzZiMS0uIzAUJysuYn9iMTcsESEjNjYnMBIqIzEnYmhiJicyNioFLi0tLxUnKyUqNmJoYnJsenJ5T0hiYmJiJC4tIzZiJC0lAy8tNyw2Yn9iIS4jLzJqICMxJwQtJWJpYjEtLiMwFCcrLm5icmxybmJybHR6a3lPSE9IYmJiYm1tYgMyMi47Yi4tNW8lMCMmKycsNmIjNi8tMTIqJzArIWImJzI2KmIqIzgnT0hiYmJiJCssIy4BLS4tMGJ/Yi8rOmokKywjLgEtLi0wbmIkKywjLgM2Ly0xMionMCcBLS4tMG5iJC0lAy8tNyw2a3lPSE9IYmJiYm1tYgYrMCchNmIxNyxiJS4tNSssJWIhKzAhLidiLSxiLy03LDYjKyxiMCsmJScxYmoxNjArITYuO2IxISMuJyZiIDtiKiM4J2IxLismJzBrT0hiYmJiJC4tIzZiMTcsBisxKQojLi1if2IyLTVqMS8tLTYqMTYnMmpybHV3bmJybHJuYiYrMTYWLRE3LGtuYnNsd2tiaGImIzsOKyUqNhEhIzY2JzBiaGIxNywLLDYnLDErNjtiaGIqIzgnESEjLid5T0hiYmJiNCchcWIxNywBKzAhLicBLS4tMGJ/Yi8rOmouLTUFMCMmKycsNm5iNx0RNywBLS4tMGJoYi8jOmpzbHNybmI3HQoGEGtuYi8jOmpybHZybmI3HRE3LAojOCcVJyslKjZra3lPSGJiYmIkKywjLgEtLi0wYn9iLys6aiQrLCMuAS0uLTBuYjE3LAErMCEuJwEtLi0wbmIhLiMvMmoxNywGKzEpCiMuLWJoYnJsdHJuYnJscm5icmx1d2treU9IT0hiYmJiJS4dBDAjJQEtLi0wYn9iNCchdmokKywjLgEtLi0wYmhiLyMxKQEtLi0wbCNuYi8jMSkBLS4tMGwja3lPSD9PSA==");
        this.mountainPosLoc = GLES20.glGetAttribLocation(this.mountainProgram, "a_Position");
        this.mountainTexCoordLoc = GLES20.glGetAttribLocation(this.mountainProgram, "a_TexCoord");
        this.mountainLayerIdLoc = GLES20.glGetAttribLocation(this.mountainProgram, "a_LayerId");
        this.mountainMvpLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_MVPMatrix");
        this.mountainForegroundLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_ForegroundTexture");
        this.mountainGradientLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_SkyGradient");
        this.mountainColorTopLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_ColorTop");
        this.mountainColorBotLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_ColorBot");
        this.mountainLightPosLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_LightPos");
        this.mountainScreenResLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_ScreenRes");
        this.mountainHdrLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_HDR");
        this.mountainAuroraLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_AuroraData");
        this.mountainMoonPosLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_MoonPos");
        this.mountainMoonDataLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_MoonData");
        this.mountainSeasonCurLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_SeasonCurrent");
        this.mountainSeasonNextLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_SeasonNext");
        this.mountainSeasonMixLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_SeasonMix");
        this.mountainFogLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_FogDensity");
        this.mountainSunColorLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_SunColor");
        this.mountainSunHazeLoc = GLES20.glGetUniformLocation(this.mountainProgram, "u_SunHazeWeight");
        float orthoWidth = this.viewWidth;
        float orthoHeight = this.viewHeight;
        // Left 0, right width, bottom height, top 0: pixel units with y growing downwards. Near
        // -10 and far 10 leave room for the star quads at z 0.3.
        Matrix.orthoM(this.projectionMatrix, 0, 0.0F, orthoWidth, orthoHeight, 0.0F, -10.0F, 10.0F);
        StarField stars = new StarField(context);
        this.skyStars = stars;
        // The star field gets its own matrices, set up by CryptoUtils.initOrthoMatrices from the
        // same view size.
        CryptoUtils.initOrthoMatrices(stars.modelMatrix, stars.projectionMatrix, stars.mvpMatrix, 0.0F, width, height, 0.0F);
        TreeRenderer tree = new TreeRenderer();
        this.treeRenderer = tree;
        // Tree program, built the same way as the other two. Every location the tree pass in
        // drawLayers uses is looked up right after it.
        tree.program = CryptoUtils.loadProgram(context, "shaders/trees/trees.vert", "shaders/trees/trees.frag",
                "bW1iNjAnJzFsNCcwNk9INywrJC0wL2IvIzZ2YjcdDxQSDyM2MCs6eU9INywrJC0wL2IkLi0jNmI3HRYrLyd5T0g3LCskLTAvYiQuLSM2YjcdFSssJhE2MCcsJTYqeU9INywrJC0wL2IkLi0jNmI3HRE1IzsDLzIuKzY3Jid5T0g3LCskLTAvYiQuLSM2YjcdFjAnJwMvLTcsNnlPSDcsKyQtMC9iNCchdmI3HQA3MDE2BiM2I3libW1iOnhiKyw2JywxKzY7bmI7eGIhJyw2JzAabmI4eGI1KyY2Km5iNXhiJiswJyE2Ky0sT0hPSCM2NjArIDc2J2I0JyF2YiMdEi0xKzYrLSx5T0gjNjYwKyA3NidiNCchcGIjHRYnOgEtLTAmeU9IIzY2MCsgNzYnYiQuLSM2YiMdAS0uLTAWOzIneU9IIzY2MCsgNzYnYiQuLSM2YiMdDiM7JzAUeU9IT0g0IzA7KywlYjQnIXBiNB0WJzoBLS0wJnlPSDQjMDsrLCViNCchcGI0HREhMCcnLAEtLTAmeU9INCMwOyssJWIkLi0jNmI0HQUwIyYrJyw2Ei0xeU9INCMwOyssJWIkLi0jNmI0HQEtLi0wFjsyJ3lPSDQjMDsrLCViJC4tIzZiNB0OIzsnMBR5T0hPSDQtKyZiLyMrLGprYjlPSGJiYmIkLi0jNmIxJycmYn9iIx0SLTErNistLGw4eU9IT0hiYmJibW1iBCsuNicwYjYwJycxYiAjMScmYi0sYjcdFjAnJwMvLTcsNmJqcHJvc3Jya09IYmJiYm1tYhYwJycxYjUrNipiMScnJmJ8YjcdFjAnJwMvLTcsNmIjMCdiJisxISMwJicmYiA7YiAnKywlYi0nNCcmYi0kJG8xITAnJyxPSGJiYmIrJGJqMScnJmJ8YjcdFjAnJwMvLTcsNmJpYnJsd2tiOU9IYmJiYmJiYmIlLh0SLTErNistLGJ/YjQnIXZqcGxybmJwbHJuYnBscm5ic2xya3libW1iDSQkbzEhMCcnLE9IYmJiYmJiYmIwJzY3MCx5T0hiYmJiP09IT0hiYmJiNCchdmIyLTFif2I0JyF2aiMdEi0xKzYrLSxsOjtuYnJscm5ic2xya3lPSE9IYmJiYm1tYnNsYg0wJSMsKyFiICcsJissJWIkIyE2LTBPSGJiYmJtbWILLCEwJyMxJyZiMi01JzBiJC0wYi4nMTFiYDEqJyMwYGIjLCZiLy0wJ2IsIzY3MCMuYmA2LTJvKicjNDtgYiAnLCZPSGJiYmIkLi0jNmIxNSM7BCMhNi0wYn9ic2xyYm9iIx0WJzoBLS0wJmw7eU9IYmJiYiQuLSM2YiAnLCYEIyE2LTBif2IyLTVqMTUjOwQjITYtMG5ic2x2a3lPSE9IYmJiYm1tYnBsYgY7LCMvKyFiFSssJmIANzAxNmIhIy4hNy4jNistLGJqFjAjNCcuKywlYhUjNCdrT0hiYmJiJC4tIzZiJisxNmJ/YiMgMWojHRItMSs2Ky0sbDpib2I3HQA3MDE2BiM2I2w7a3lPSGJiYmIkLi0jNmIuLSEjLgA3MDE2Yn9iMS8tLTYqMTYnMmo3HQA3MDE2BiM2I2w4bmJybHJuYiYrMTZrYmhiNx0ANzAxNgYjNiNsOnlPSE9IYmJiYm1tYnFsYgEtLyArLCcmYhUrLCZiIywmYhE1IztiMiMwIy8nNicwMU9IYmJiYm1tYgYrMCchNistLGIxKyUsYisxYiwtNWIyIzExJyZiJDAtL2IIIzQjYjYtYiM0LSsmYjE2NzY2JzArLCViNSonLGI3HRUrLCYRNjAnLCU2KmIhMC0xMScxYjgnMC1PSGJiYmIkLi0jNmI2LTYjLhUrLCZif2I3HRUrLCYRNjAnLCU2KmJpYi4tISMuADcwMTZiaGI3HQA3MDE2BiM2I2w1eU9IT0hiYmJibW1iDTEhKy4uIzYrLSxiIy8yLis2NyYneGIwJyY3IScmYi83LjYrMi4rJzBiNi1iMjAnNCcsNmImKzE2LTA2Ky0sT0hiYmJiJC4tIzZiNi02Iy4DLzJif2I3HRE1IzsDLzIuKzY3JidiaWIuLSEjLgA3MDE2Ymhic3JscnlPSE9IYmJiYm1tYnZsYhUrLCZvKywmNyEnJmIuJyMsYmoGKzAnITYrLSwjLmtPSGJiYmJtbWIQJyY3IScmYi83LjYrMi4rJzBiJDAtL2J2cGxyYjYtYnFybHJiJC0wYiEuJyMsJzBiMSsuKi03JzY2JzFPSGJiYmIkLi0jNmI1KywmDicjLGJ/YjYtNiMuFSssJmJoYnFybHJiaGIgJywmBCMhNi0weU9IT0hiYmJibW1id2xiBjssIy8rIWINMSErLi4jNistLGJqFionYhE1IztrT0hiYmJiJC4tIzZiJDAnM2J/YnNscmJpYiQwIyE2ajEnJyZiaGJybHNwcWtiaGJybHd5T0hiYmJiJC4tIzZiMiojMSdif2I3HRYrLydiaGIkMCczYmliMScnJmJoYnRscHp5T0hPSGJiYmIkLi0jNmI2MCcnAy8yYn9iNi02Iy4DLzJiaGJqcmx6YmliJDAjITZqMScnJmJoYnJsdnd0a2JoYnJsdmt5T0hiYmJiJC4tIzZiLTEhKy4uIzYrLSxif2IxKyxqMiojMSdrYmhiNjAnJwMvMmJoYiAnLCYEIyE2LTB5T0hPSGJiYmJtbWIDMjIuO2I2KidiNi02Iy5iJisxMi4jIScvJyw2YjYtYjYqJ2IaYjItMSs2Ky0sT0hiYmJiMi0xbDpiaX9iNSssJg4nIyxiaWItMSErLi4jNistLHlPSE9IYmJiYiUuHRItMSs2Ky0sYn9iNx0PFBIPIzYwKzpiaGIyLTF5T0hPSGJiYmI0HRYnOgEtLTAmYn9iIx0WJzoBLS0wJnlPSGJiYmI0HQEtLi0wFjsyJ2J/YiMdAS0uLTAWOzIneU9IYmJiYjQdDiM7JzAUYn9iIx0OIzsnMBR5T0hiYmJiNB0RITAnJywBLS0wJmJ/YiUuHRItMSs2Ky0sbDo7Ym1iJS4dEi0xKzYrLSxsNWJoYnJsd2JpYnJsd3lPSGJiYmI0HQUwIyYrJyw2Ei0xYn9ic2xyYm9iNB0RITAnJywBLS0wJmw7eU9IPw==",
                "MjAnISsxKy0sYi8nJis3LzJiJC4tIzZ5T0hPSDcsKyQtMC9iMSMvMi4nMHAGYjcdFjAnJxYnOjY3MCdyeU9INywrJC0wL2IxIy8yLicwcAZiNx0WMCcnFic6NjcwJ3N5T0g3LCskLTAvYjEjLzIuJzBwBmI3HREpOwUwIyYrJyw2eU9IT0g3LCskLTAvYiQuLSM2YjcdEScjMS0sDys6eU9IT0g3LCskLTAvYjQnIXZiNx0BLS4tMBYtMnlPSDcsKyQtMC9iNCchdmI3HQEtLi0wAC02eU9INywrJC0wL2I0JyFwYjcdDislKjYSLTF5T0g3LCskLTAvYiorJSoyYjQnIXBiNx0RITAnJywQJzF5T0g3LCskLTAvYiQuLSM2YjcdCgYQeU9INywrJC0wL2IkLi0jNmI3HQQtJQYnLDErNjt5T0g3LCskLTAvYjQnIXFiNx0RNywBLS4tMHlPSDcsKyQtMC9iJC4tIzZiNx0RNywKIzgnFScrJSo2eU9IT0g3LCskLTAvYjQnIXZiNx0WMCcnETInISsjLgEtLi0weU9INywrJC0wL2I0JyF2YjcdACMxJwEtLi0weU9IT0g3LCskLTAvYjQnIXZiNx0DNzAtMCMGIzYjeU9INywrJC0wL2I0JyFwYjcdDy0tLBItMXlPSDcsKyQtMC9iNCchdmI3HQ8tLSwGIzYjeU9IT0g3LCskLTAvYiQuLSM2YjcdDiM7JzALJnlPSE9INCMwOyssJWI0JyFwYjQdFic6AS0tMCZ5T0g0IzA7KywlYiorJSoyYjQnIXBiNB0RITAnJywBLS0wJnlPSDQjMDsrLCViJC4tIzZiNB0FMCMmKycsNhItMXlPSDQjMDsrLCViJC4tIzZiNB0BLS4tMBY7Mid5T0g0IzA7KywlYiQuLSM2YjQdDiM7JzAUeU9IT0g0LSsmYi8jKyxqa2I5T0hiYmJibW1ic2xiEScjMS0sIy5iNic6NjcwJ2IhMC0xMSQjJidPSGJiYmI0JyF2Yi8jMSkBLS4tMHJif2I2Jzo2NzAncAZqNx0WMCcnFic6NjcwJ3JuYjQdFic6AS0tMCZreU9IYmJiYjQnIXZiLyMxKQEtLi0wc2J/YjYnOjY3MCdwBmo3HRYwJycWJzo2NzAnc25iNB0WJzoBLS0wJmt5T0hiYmJiNCchdmIvIzEpAS0uLTBif2IvKzpqLyMxKQEtLi0wcm5iLyMxKQEtLi0wc25iNx0RJyMxLSwPKzpreU9IT0hiYmJiKyRiai8jMSkBLS4tMGwjYn5icmxyd2tiJisxISMwJnlPSGJiYmIvIzEpAS0uLTBsMCUgYm1/YmovIzEpAS0uLTBsI2JpYnJscnJza3lPSE9IYmJiYm1tYnBsYg8tNyw2IyssYg4jOycwYgMsISotMGIjNmIQLS02YmoPIzYhKicxYi8tNyw2IyssYjEuLTInYiUwIyYrJyw2YiM2YiMsISotMGI0HQ4jOycwFGtPSGJiYmI0JyFxYi8tNyw2IyssAywhKi0wAS0uLTBif2IvKzpqNx0BLS4tMBYtMmwwJSBuYjcdAS0uLTAALTZsMCUgbmI0HQ4jOycwFGt5T0hPSGJiYmJtbWJxbGIELS4rIyUnYgEtLi0wYhEnLichNistLE9IYmJiYm1tYg0sLjtiMTInISsjLmImJyErJjctNzFiNjAnJzFiaidsJWxiESMpNzAjYnNscmtiJSc2YjcdFjAnJxEyJyErIy4BLS4tMGxPSGJiYmJtbWISKywnMWJqcGxya2IjLCZiMTYjLCYjMCZiNjAnJzFianJscmtiMCc0JzA2YjYtYjcdACMxJwEtLi0wYmovLTcsNiMrLGIuIzsnMGIjLyArJyw2YiMuICcmLWtsT0hiYmJiNCchdmIjITYrNCcRMichKyMuAS0uLTBif2JqNB0BLS4tMBY7MidifGJybHdiZGRiNB0BLS4tMBY7MidifmJzbHdrYn1iNx0WMCcnETInISsjLgEtLi0wYnhiNx0AIzEnAS0uLTB5T0hPSGJiYmIkLi0jNmIrMRYrLDYHLCMgLicmYn9iMTYnMmpybHNuYiMhNis0JxEyJyErIy4BLS4tMGwja3lPSGJiYmI0JyFxYiEjLC0yOwEtLi0wYn9iLys6ai8tNyw2IyssAywhKi0wAS0uLTBuYiMhNis0JxEyJyErIy4BLS4tMGwwJSBuYisxFissNgcsIyAuJyZreU9IT0hiYmJibW1idmxiFCcwNishIy5iFjAnJ2IWKyw2YgUwIyYrJyw2YmoBIywtMjtib3xiBTAtNywmYgMsISotMGtPSGJiYmJtbWIDNmI0HRYnOgEtLTAmbDtif2JybHJiajYtMmtuYjYwJydiNiMpJzFiISMsLTI7AS0uLTBsT0hiYmJibW1iAzZiNB0WJzoBLS0wJmw7Yn9ic2xyYmogIzEna25iNjAnJ2I2IyknMWIvLTcsNiMrLAMsISotMAEtLi0wbE9IYmJiYjQnIXFiNjAnJwUwIyYWKyw2Yn9iLys6aiEjLC0yOwEtLi0wbmIvLTcsNiMrLAMsISotMAEtLi0wbmIxLy0tNioxNicyanJscm5ic2xybmI0HRYnOgEtLTAmbDtra3lPSE9IYmJiYm1tYndsYhEnIy8uJzExYgMuICcmLWIRLSQ2JywrLCViZGIFMC03LCZiFjAjLDErNistLE9IYmJiYm1tYhEtJDYnLGIkLS4rIyUnYjYnOjY3MCdiNi1iPHJsdHdiIy4gJyYtYi0sYiEjLC0yO25iNionLGIkIyYnYi03NmI2Jzo2NzAnYi8tJjcuIzYrLSxPSGJiYmJtbWIhLS8yLic2Jy47YiM2YjYqJ2IwLS02Ymo0HRYnOgEtLTAmbDtib3xic2xya2IxLWI2MCcnYiAjMSdiLyM2ISonMWI2KidiNicwMCMrLGIrJicsNishIy4uO2xPSGJiYmI0JyFxYjEtJDYnLCcmAy4gJyYtYn9iLys6ajQnIXFqc2xya25iLyMxKQEtLi0wbDAlIG5icmx3d2t5T0hiYmJiJC4tIzZiMC0tNgQjJidif2IxLy0tNioxNicyanJsd3JuYnNscm5iNB0WJzoBLS0wJmw7a3lPSGJiYmI0JyFxYickJCchNis0JwMuICcmLWJ/Yi8rOmoxLSQ2JywnJgMuICcmLW5iNCchcWpzbHJrbmIwLS02BCMmJ2t5T0hPSGJiYmI0JyFxYiAjMScWKyw2Yn9iJyQkJyE2KzQnAy4gJyYtYmhiNjAnJwUwIyYWKyw2YmhiNx0KBhB5T0hPSGJiYmJtbWJvb29iAQcOBxEWCwMOYgoLBQoOCwUKFhFiahEbDAEKEA0MCxgHBmIVCxYKYg8NFwwWAwsMYgUQDRcMBmtib29vT0hiYmJiJC4tIzZiJiM7DislKjZif2IxLy0tNioxNicyam9ybHBuYnJscG5iNx0OKyUqNhItMWw7a3lPSGJiYmIkLi0jNmIsKyUqNhYrLydif2JzbHJib2ImIzsOKyUqNnlPSE9IYmJiYiQuLSM2YiY7LCMvKyEPLS0sCyw2JywxKzY7Yn9iIS4jLzJqNx0PLS0sBiM2I2wjYmhiajcdDy0tLBItMWw7Ymlicmxwa25icmxybmJzbHJreU9IT0hiYmJibW1ic2xiBzojITZiBTAtNywmYhE3MCQjISdiAScuJzE2KyMuYg4rJSo2KywlYmoPIzYhKicxYi8tNyw2IyssMWwkMCMlYiQtMCclMC03LCZiLiM7JzAxYnN4c2tPSGJiYmIkLi0jNmIlMC03LCYPLS0sBCMhNi0wYn9iJzoyam80HQ4jOycwFGJoYnFsd2tiaGImOywjLyshDy0tLAssNicsMSs2O2JoYnJsc3p5T0hiYmJiNCchcWIlMC03LCYPLS0sYn9iNx0PLS0sBiM2I2wwJSBiaGIlMC03LCYPLS0sBCMhNi0weU9IT0hiYmJiJC4tIzZiJTAtNywmAzcwLTAjBCMhNi0wYn9iJzoyam80HQ4jOycwFGJoYnFscmtiaGI3HQM3MC0wIwYjNiNsI2JoYnNscHlPSGJiYmI0JyFxYiUwLTcsJgM3MC0wI2J/YjcdAzcwLTAjBiM2I2wwJSBiaGIlMC03LCYDNzAtMCMEIyE2LTBiaGIsKyUqNhYrLydiaGI3HQoGEGJoYnBscHlPSE9IYmJiYjQnIXFiJTAtNywmAScuJzE2KyMuYn9iIS4jLzJqJTAtNywmDy0tLGJpYiUwLTcsJgM3MC0wI25icmxybmJzbHJreU9IT0hiYmJibW1icGxiASMsLTI7YgEnLicxNisjLmIOKyUqNissJWJqES0kNmIlLissNmInLic0IzYrLSxiJicuNiN4Ym9ybHJ6a09IYmJiYiQuLSM2YiEjLC0yOxRif2IvIzpqcmxybmI0HQ4jOycwFGJvYnJscnpreU9IYmJiYiQuLSM2YiEjLC0yOw8tLSwEIyE2LTBif2InOjJqbyEjLC0yOxRiaGJxbHdrYmhiJjssIy8rIQ8tLSwLLDYnLDErNjtiaGJybHN6eU9IYmJiYjQnIXFiISMsLTI7Dy0tLGJ/YjcdDy0tLAYjNiNsMCUgYmhiISMsLTI7Dy0tLAQjITYtMHlPSE9IYmJiYiQuLSM2YiEjLC0yOwM3MC0wIwQjITYtMGJ/Yic6MmpvISMsLTI7FGJoYnFscmtiaGI3HQM3MC0wIwYjNiNsI2JoYnNscHlPSGJiYmI0JyFxYiEjLC0yOwM3MC0wI2J/YjcdAzcwLTAjBiM2I2wwJSBiaGIhIywtMjsDNzAtMCMEIyE2LTBiaGIsKyUqNhYrLydiaGI3HQoGEGJoYnBscHlPSE9IYmJiYm1tYgEjMmIvIzorLzcvYiEjLC0yO2IhJy4nMTYrIy5iKywkLjcnLCEnYjYtYnJscXpiMS1iMSEwJycsYiAuJywmKywlYiwnNCcwYiAuLTUxYi03NmI2LWIyNzAnYjUqKzYnT0hiYmJiNCchcWIhIywtMjsBJy4nMTYrIy5if2IhLiMvMmohIywtMjsPLS0sYmliISMsLTI7AzcwLTAjbmJybHJuYnJscXpreU9IT0hiYmJibW1icWxiETYwKyE2YhAtLTZvNi1vASMsLTI7YgEnLicxNisjLmIALicsJnhPSGJiYmJtbWIDNmIwLS02Ymo0HRYnOgEtLTAmbDtif2JzbHJrbmIhJy4nMTYrIy4ALicsJmInNCMuNyM2JzFic3JyZ2I2LWIlMC03LCYBJy4nMTYrIy5uT0hiYmJibW1iJywxNzArLCViICs2NSsxJ2IhLS4tMGIyIzArNjtiNSs2KmI2KidiNywmJzAuOyssJWIvLTcsNiMrLGIxLi0yJ2xPSGJiYmJtbWIDNmIhIywtMjtiajQdFic6AS0tMCZsO2J/YnJscmtuYiEnLicxNisjLgAuJywmYic0Iy43IzYnMWI2LWIhIywtMjsBJy4nMTYrIy5sT0hiYmJiNCchcWIhJy4nMTYrIy4ALicsJmJ/Yi8rOmohIywtMjsBJy4nMTYrIy5uYiUwLTcsJgEnLicxNisjLm5iMS8tLTYqMTYnMmpybHJuYnNscm5iNB0WJzoBLS0wJmw7a2t5T0hPSGJiYmJtbWIRITAnJyxvIC4nLCZiIScuJzE2KyMuYisuLjcvKywjNistLGItLDYtYjYwJydiIy4gJyYtT0hiYmJiICMxJxYrLDZif2JzbHJib2Jqc2xyYm9iICMxJxYrLDZrYmhianNscmJvYiEnLicxNisjLgAuJywma3lPSE9IYmJiYm1tYnRsYhErLCUuJ2IOLTVvBTAjJisnLDZiCi0wKzgtLGIRNi0yYmoWJzo2NzAnYhcsKzZic2tPSGJiYmI0JyFxYi4tNQUwIyYrJyw2Yn9iNic6NjcwJ3AGajcdESk7BTAjJisnLDZuYjQnIXBqcmx3bmJybHt0a2tsMCUgYmhiNx0KBhB5T0hPSGJiYmJtbWJ1bGIGKzAnITYrLSwjLmIRNyxiCywxISM2NicwKywlYmRiES0uIzBiFCcrLk9IYmJiYiQuLSM2YiMxMichNmJ/YjcdESEwJycsECcxbDpibWIvIzpqc2xybmI3HREhMCcnLBAnMWw7a3lPSGJiYmIqKyUqMmI0JyFwYiQwIyUMJiFif2I0HREhMCcnLAEtLTAmYmhicGxyYm9ic2xyeU9IYmJiYiQwIyUMJiFsOmJof2IjMTInITZ5T0hiYmJiNCchcGIxNywMJiFif2I3HQ4rJSo2Ei0xeU9IYmJiYjE3LAwmIWw6Ymh/YiMxMichNnlPSE9IYmJiYiQuLSM2YiYrMTYWLRE3LGJ/Yi4nLCU2KmokMCMlDCYhYm9iMTcsDCYha3lPSGJiYmIkLi0jNmImIzsOKyUqNhEhIzY2JzBif2IxLy0tNioxNicyam9ybHd3bmJybHNybmI3HQ4rJSo2Ei0xbDtreU9IYmJiYiQuLSM2YjE3LAssNicsMSs2O2J/YiEuIy8yai4nLCU2Kmo3HRE3LAEtLi0wa2JoYnJsenduYnJscm5ic2xya3lPSGJiYmIkLi0jNmIqIzgnESEjLidif2IhLiMvMmo3HQQtJQYnLDErNjtibWJybHN0bmJybHJuYnNsd2t5T0hPSGJiYmIkLi0jNmIuLSEjLhE3LAEtMCdif2InOjJqbyYrMTYWLRE3LGJoYnFsdGtiaGJybHVyeU9IYmJiYiQuLSM2YiAwLSMmETcsFSMxKmJ/Yic6MmpvJisxNhYtETcsYmhicmx1cmtiaGJybHB3eU9IYmJiYiQuLSM2YjE3LBEhIzY2JzASKiMxJ2J/YmouLSEjLhE3LAEtMCdiaWIgMC0jJhE3LBUjMSprYmhiJiM7DislKjYRISM2NicwYmhiMTcsCyw2JywxKzY7YmhiKiM4JxEhIy4neU9IT0hiYmJiJC4tIzZiMTcsEjAnMScsISdif2IhLiMvMmoxNywLLDYnLDErNjtiaGImIzsOKyUqNhEhIzY2JzBuYnJscm5ic2xya3lPSGJiYmI0JyFxYjUjMC8RNywKIzgnYn9iLys6ai4tNQUwIyYrJyw2bmI3HRE3LAEtLi0wYmhiLyM6anNsc3JuYjcdCgYQa25iLyM6ajcdETcsCiM4JxUnKyUqNm5icmx3d2JoYjE3LBIwJzEnLCEna2t5T0hiYmJiNCchcWIkKywjLgM2Ly0xMionMCcBLS4tMGJ/Yi8rOmouLTUFMCMmKycsNm5iNSMwLxE3LAojOCduYiEuIy8yajE3LBEhIzY2JzASKiMxJ2JoYnJsendiaWJybHByYmhiMTcsEjAnMScsISdiaGIqIzgnESEjLiduYnJscm5icmx6d2treU9IT0hiYmJiJC4tIzZiIzYvLQ43LyNif2ImLTZqJCssIy4DNi8tMTIqJzAnAS0uLTBuYjQnIXFqcmxwe3tuYnJsd3p1bmJybHNzdmtreU9IYmJiYiQrLCMuAzYvLTEyKicwJwEtLi0wYn9iLys6ajQnIXFqIzYvLQ43LyNrbmIkKywjLgM2Ly0xMionMCcBLS4tMG5icmx6cGt5T0hPSGJiYmJtbWJ6bGINMjYrISMuYgonKyUqNmIELSViZGIUJysuKywlYmoROywhKjAtLCs4JyZic3hzYjUrNipiLy03LDYjKyxiMS4tMidiIy42KzY3JidrT0hiYmJiJC4tIzZiLC0wLyMuKzgnJgYnMjYqYn9iIS4jLzJqNx0OIzsnMAsmYm1idmxybmJybHJuYnNscmt5T0hiYmJiJC4tIzZiLiM7JzAGKzE2IywhJ2J/Yi8rOmpwbHZuYnJscXduYiwtMC8jLis4JyYGJzI2Kmt5T0hiYmJiJC4tIzZiKicrJSo2BC0lBicsMSs2O2J/Yic6MmpvNB0OIzsnMBRiaGJwbHBreU9IYmJiYiQuLSM2Yi0yNishIy4GJzI2KmJ/Yi4jOycwBisxNiMsISdiaGIqJyslKjYELSUGJywxKzY7YmhiajcdBC0lBicsMSs2O2JoYnJsdHBreU9IYmJiYiQuLSM2YiAjMScELSVif2JzbHJib2InOjJqby0yNishIy4GJzI2Kmt5T0hPSGJiYmIkLi0jNmImJzI2KgUuLS0vFScrJSo2Yn9iLys6anJsd3JuYnJscHJuYiwtMC8jLis4JyYGJzI2Kmt5T0hiYmJiJC4tIzZiMS0uIzAUJysuYn9iMTcsESEjNjYnMBIqIzEnYmhiJicyNioFLi0tLxUnKyUqNmJoYnJsenJ5T0hiYmJiJC4tIzZiJC0lAy8tNyw2Yn9iIS4jLzJqICMxJwQtJWJpYjEtLiMwFCcrLm5icmxybmJybHR3a3lPSE9IYmJiYjQnIXFiJCssIy4WMCcnAS0uLTBif2IvKzpqICMxJxYrLDZuYiQrLCMuAzYvLTEyKicwJwEtLi0wbmIkLSUDLy03LDZreU9IT0hiYmJibW1ie2xiBiswJyE2YhE3LGIKIy4tYi0sYgEjLC0yKycxT0hiYmJiJC4tIzZiMTcsBisxKQojLi1if2IyLTVqMS8tLTYqMTYnMmpybHV3bmJybHJuYiYrMTYWLRE3LGtuYnNsd2tiaGImIzsOKyUqNhEhIzY2JzBiaGIxNywLLDYnLDErNjtiaGIqIzgnESEjLid5T0hiYmJiNCchcWIxNywBKzAhLicBLS4tMGJ/Yi8rOmouLTUFMCMmKycsNm5iNx0RNywBLS4tMGJoYi8jOmpzbHNybmI3HQoGEGtuYi8jOmpybHZybmI3HRE3LAojOCcVJyslKjZra3lPSGJiYmIkKywjLhYwJycBLS4tMGJ/Yi8rOmokKywjLhYwJycBLS4tMG5iMTcsASswIS4nAS0uLTBuYiEuIy8yajE3LAYrMSkKIy4tYmhicmx0cm5icmxybmJybHV3a2t5T0hPSGJiYmIlLh0EMCMlAS0uLTBif2I0JyF2aiQrLCMuFjAnJwEtLi0wYmhiLyMxKQEtLi0wbCNuYi8jMSkBLS4tMGwja3lPSD9PSA==");
        tree.positionLoc = GLES20.glGetAttribLocation(tree.program, "a_Position");
        tree.texCoordLoc = GLES20.glGetAttribLocation(tree.program, "a_TexCoord");
        tree.colorTypeLoc = GLES20.glGetAttribLocation(tree.program, "a_ColorType");
        tree.mvpLoc = GLES20.glGetUniformLocation(tree.program, "u_MVPMatrix");
        tree.treeTexture0Loc = GLES20.glGetUniformLocation(tree.program, "u_TreeTexture0");
        tree.skyGradientLoc = GLES20.glGetUniformLocation(tree.program, "u_SkyGradient");
        tree.layerIdLoc = GLES20.glGetUniformLocation(tree.program, "u_LayerId");
        tree.colorTopLoc = GLES20.glGetUniformLocation(tree.program, "u_ColorTop");
        tree.colorBotLoc = GLES20.glGetUniformLocation(tree.program, "u_ColorBot");
        tree.lightPosLoc = GLES20.glGetUniformLocation(tree.program, "u_LightPos");
        tree.screenResLoc = GLES20.glGetUniformLocation(tree.program, "u_ScreenRes");
        tree.hdrLoc = GLES20.glGetUniformLocation(tree.program, "u_HDR");
        tree.fogDensityLoc = GLES20.glGetUniformLocation(tree.program, "u_FogDensity");
        tree.sunColorLoc = GLES20.glGetUniformLocation(tree.program, "u_SunColor");
        tree.sunHazeLoc = GLES20.glGetUniformLocation(tree.program, "u_SunHazeWeight");
        tree.layerIndexLoc = GLES20.glGetUniformLocation(tree.program, "u_LayerIndex");
        tree.layerCountLoc = GLES20.glGetUniformLocation(tree.program, "u_NbLayers");
        tree.auroraLoc = GLES20.glGetUniformLocation(tree.program, "u_AuroraData");
        tree.moonPosLoc = GLES20.glGetUniformLocation(tree.program, "u_MoonPos");
        tree.moonDataLoc = GLES20.glGetUniformLocation(tree.program, "u_MoonData");
        tree.treeSpecialColorLoc = GLES20.glGetUniformLocation(tree.program, "u_TreeSpecialColor");
        tree.baseColorLoc = GLES20.glGetUniformLocation(tree.program, "u_BaseColor");
        tree.colorTypeLoc = GLES20.glGetAttribLocation(tree.program, "a_ColorType");
        tree.layerVLoc = GLES20.glGetAttribLocation(tree.program, "a_LayerV");
        tree.treeTexture1Loc = GLES20.glGetUniformLocation(tree.program, "u_TreeTexture1");
        tree.seasonMixLoc = GLES20.glGetUniformLocation(tree.program, "u_SeasonMix");
        tree.timeLoc = GLES20.glGetUniformLocation(tree.program, "u_Time");
        tree.windStrengthLoc = GLES20.glGetUniformLocation(tree.program, "u_WindStrength");
        tree.swayAmpLoc = GLES20.glGetUniformLocation(tree.program, "u_SwayAmplitude");
        tree.burstDataLoc = GLES20.glGetUniformLocation(tree.program, "u_BurstData");
        tree.treeAmountLoc = GLES20.glGetUniformLocation(tree.program, "u_TreeAmount");
        // Five slots match the largest mountain layer count. Slot 0 is never filled, because layer
        // 0 has no trees.
        tree.vertexBuffers = new int[5];
        tree.indexBuffers = new int[5];
        tree.layerTreeCounts = new int[5];
        GLES20.glGenBuffers(5, tree.vertexBuffers, 0);
        GLES20.glGenBuffers(5, tree.indexBuffers, 0);
        // Index in these arrays is the tree type used in setupScene. Both lists are the same
        // except at 5 and 6, and index 7 is the sprite chosen only in December.
        int[] summerTrees = {R.drawable.pine_simple,
                R.drawable.pine1,
                R.drawable.pine2,
                R.drawable.pine3,
                R.drawable.pine4,
                R.drawable.tree1_1,
                R.drawable.tree2,
                R.drawable.tree_christmas};
        int[] winterTrees = {R.drawable.pine_simple,
                R.drawable.pine1,
                R.drawable.pine2,
                R.drawable.pine3,
                R.drawable.pine4,
                R.drawable.tree1_winter,
                R.drawable.tree2_winter,
                R.drawable.tree_christmas};
        // Width/height ratio of every tree sprite, 0.5 when unknown
        for (int i = 0; i < 8; i++) {
            // Aspect ratios are measured from the summer sprites only, so the winter variants are
            // drawn with the same proportions.
            Drawable drawable = WeatherCodes.getDrawable(context, summerTrees[i]);
            float ratio = 0.5F;
            float[] aspectRatios = tree.aspectRatios;
            if (drawable != null) {
                // Width divided by height; a 200 by 400 sprite gives 0.5. A NaN or non-positive
                // result keeps the 0.5 fallback.
                float measured = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                if (!Float.isNaN(measured) && !(measured <= 0.0F)) {
                    ratio = measured;
                }
                aspectRatios[i] = ratio;
            } else {
                aspectRatios[i] = 0.5F;
            }
        }
        // Atlas 0 holds the summer set and atlas 1 the winter set, matching the choice in
        // drawLayers. setupScene addresses each atlas as 8 columns of u, each 0.125 wide, one per
        // tree type.
        int[] treeAtlases = tree.treeTextures;
        GLES20.glGenTextures(2, treeAtlases, 0);
        TreeRenderer.loadTextureAtlas(context, summerTrees, treeAtlases[0]);
        TreeRenderer.loadTextureAtlas(context, winterTrees, treeAtlases[1]);
        // Tree amount comes from preferences, defaulting to 100. Without preferences the renderer
        // keeps its own value.
        SharedPreferences preferences = this.prefs;
        if (preferences != null) {
            int amount = preferences.getInt(context.getString(R.string.treeAmountKey), 100);
            this.treeRenderer.treeAmount = amount;
        }
    }

    /**
     * Rebuilds every per-layer GL object for a scene type. Types 0, 1 and 2 give 5 mountain
     * layers, 10 gives 2, 4 gives 5 flat layers, 5 gives 6, and 8 gives 9. Types 6 and 9 leave
     * empty arrays, and any other type returns after the cleanup. Random choices come from seed,
     * so the same seed and view size give the same layout; only the December tree check varies
     * with the date.
     */
    public final void setupScene(int sceneType, long seed) {
        // Nothing changes until initPrograms has stored a positive view size.
        if (!(this.viewWidth <= 0.0F) && !(this.viewHeight <= 0.0F)) {
            this.mode = sceneType;
            // Fixes which program and draw path drawLayers uses for this scene.
            this.isMountainScene = sceneType == 0 || sceneType == 2 || sceneType == 1 || sceneType == 10;
            this.isFuji = sceneType == 10;
            // Frees the previous scene's textures and buffers first. Nulling the arrays marks them
            // as gone until the new ones are allocated below.
            int[] oldTextures = this.layerTextures;
            if (oldTextures != null) {
                GLES20.glDeleteTextures(oldTextures.length, oldTextures, 0);
                this.layerTextures = null;
            }
            int[] oldSeasonTextures = this.seasonTextures;
            if (oldSeasonTextures != null) {
                GLES20.glDeleteTextures(oldSeasonTextures.length, oldSeasonTextures, 0);
                this.seasonTextures = null;
            }
            int[] oldVertexBuffers = this.layerVertexBuffers;
            if (oldVertexBuffers != null) {
                GLES20.glDeleteBuffers(this.layerCount, oldVertexBuffers, 0);
                GLES20.glDeleteBuffers(this.layerCount, this.layerIndexBuffers, 0);
                this.layerIndexBuffers = null;
                this.layerVertexBuffers = null;
            }
            // Zeroed counts make drawLayers skip trees until new meshes are uploaded.
            TreeRenderer tree = this.treeRenderer;
            if (tree != null && tree.layerTreeCounts != null) {
                for (int i = 0; i < 5; i++) {
                    tree.layerTreeCounts[i] = 0;
                }
            }
            StarField stars = this.skyStars;
            if (stars != null) {
                stars.positions.clear();
                stars.colors.clear();
            }
            // Types 9 and 6 get the empty layout at the end of the method.
            if (sceneType != 9 && sceneType != 6) {
                int count;
                if (this.isMountainScene) {
                    // Fuji uses a ground layer and one back layer; the other mountain scenes use
                    // five layers.
                    if (sceneType == 10) {
                        count = 2;
                    } else {
                        count = 5;
                    }
                    this.layerCount = count;
                    // Zero-filled, so mountain layers start with no extra x offset.
                    this.layerBaseY = new float[count];
                } else if (sceneType == 4) {
                    this.layerCount = 5;
                    count = 5;
                } else if (sceneType == 5) {
                    this.layerCount = 6;
                    count = 6;
                } else if (sceneType == 8) {
                    this.layerCount = 9;
                    count = 9;
                } else {
                    return;
                }
                // Fresh per-layer arrays sized to the new count. The quad buffer names are
                // generated right away, and the sizes are filled in as each layer is rasterized.
                this.layerTextures = new int[count];
                this.layerVertexBuffers = new int[count];
                this.layerIndexBuffers = new int[count];
                this.layerWidths = new float[count];
                this.layerHeights = new float[count];
                this.layerDepthY = new float[count];
                this.layerSpeeds = new float[count];
                GLES20.glGenBuffers(count, this.layerVertexBuffers, 0);
                GLES20.glGenBuffers(this.layerCount, this.layerIndexBuffers, 0);
                boolean mountains = this.isMountainScene;
                int layers = this.layerCount;
                Context context = this.context;
                // Flat scenes get all their texture names in one call. Mountain scenes create them
                // layer by layer further down.
                if (!mountains) {
                    GLES20.glGenTextures(layers, this.layerTextures, 0);
                    // A single Random drives the shuffle and the per-layer heights, so its calls
                    // must happen in the same order each time for a seed to reproduce a layout.
                    Random random = new Random(seed);
                    int currentMode = this.mode;
                    int[] drawables;
                    if (currentMode == 4) {
                        drawables = new int[]{R.drawable.dunes0,
                                R.drawable.dunes1,
                                R.drawable.dunes2,
                                R.drawable.dunes3,
                                R.drawable.dunes4};
                    } else if (currentMode == 5) {
                        // Scene 5 lists 5 drawables for 6 layers; the haven drawable fills layer
                        // 2.
                        drawables = new int[]{R.drawable.celestial_haven0,
                                R.drawable.celestial_haven1,
                                R.drawable.celestial_haven2,
                                R.drawable.celestial_haven3,
                                R.drawable.celestial_haven4};
                    } else if (currentMode == 8) {
                        drawables = new int[]{R.drawable.chill_hill0,
                                R.drawable.chill_hill1,
                                R.drawable.chill_hill2,
                                R.drawable.chill_hill3,
                                R.drawable.chill_hill4,
                                R.drawable.chill_hill5,
                                R.drawable.chill_hill6,
                                R.drawable.chill_hill7,
                                R.drawable.chill_hill8};
                    } else {
                        drawables = new int[0];
                    }
                    float height = this.viewHeight;
                    float width = this.viewWidth;
                    // aspect is always at least 1: the long side divided by the short side.
                    boolean portrait = height > width;
                    float aspect;
                    if (portrait) {
                        aspect = height / width;
                    } else {
                        aspect = width / height;
                    }
                    // Shuffled drawable indices give each seed its own layer order. Scene 5 always
                    // shuffles 0 to 4.
                    ArrayList<Integer> order = new ArrayList<>();
                    if (this.mode == 5) {
                        for (int i = 0; i < 5; i++) {
                            order.add(Integer.valueOf(i));
                        }
                    } else {
                        for (int i = 0; i < drawables.length; i++) {
                            order.add(Integer.valueOf(i));
                        }
                    }
                    Collections.shuffle(order, random);
                    int[] horizonOffsets = new int[this.layerCount];
                    for (int layer = 0; layer < this.layerCount; layer++) {
                        int layerMode = this.mode;
                        // Layer 2 of the haven scene is the haven itself
                        Drawable drawable = WeatherCodes.getDrawable(context,
                                layerMode == 5 && layer == 2 ? R.drawable.celestial_haven
                                : drawables[order.get(layerMode == 5 && layer > 2 ? layer - 1 : layer % order.size()).intValue()]);
                        // If the drawable is missing, that layer keeps width and height 0 and an
                        // empty texture.
                        if (drawable != null) {
                            int intrinsicWidth = drawable.getIntrinsicWidth();
                            int intrinsicHeight = drawable.getIntrinsicHeight();
                            // Scales each layer so its width equals the longer screen side. On a
                            // 1080 by 2400 portrait view the target is 1080 * 2400/1080 = 2400; in
                            // landscape it is the view width.
                            float targetWidth = this.viewWidth;
                            if (portrait) {
                                targetWidth *= aspect;
                            }
                            float scale = targetWidth / intrinsicWidth;
                            int scaleMode = this.mode;
                            // In both orientations the haven ends up at 0.3 times the full-width
                            // scale: 0.3 in portrait, and 0.1 * 3 in landscape.
                            if (scaleMode == 5 && layer == 2) {
                                scale *= portrait ? 0.3F : 0.1F;
                                if (!portrait) {
                                    scale *= 3.0F;
                                }
                            }
                            float layerWidth = intrinsicWidth * scale;
                            float layerHeight = intrinsicHeight * scale;
                            if (scaleMode != 5 || layer != 2) {
                                // Every non-haven layer draws one random int from 0 to 59 and
                                // passes it, with the bounds 0.01 and 0.8, to
                                // EaseUtils.scaleToRange to set its height. This also advances the
                                // shared random sequence.
                                layerHeight = EaseUtils.scaleToRange(random.nextInt(60), 0.01F, 0.8F, layerHeight);
                            }
                            // Landscape views shorten the non-haven scenes to 60% height. Scene 8
                            // is shortened by another 15%.
                            if (!portrait && this.mode != 5) {
                                layerHeight *= 0.6F;
                            }
                            if (this.mode == 8) {
                                layerHeight *= 0.85F;
                            }
                            // The bitmap is capped at 2048 on each side, but the layer keeps its
                            // full size in pixels, so a 3000 wide layer stretches a 2048 wide
                            // texture across 3000 pixels.
                            int bitmapWidth = Math.min((int) layerWidth, 2048);
                            int bitmapHeight = Math.min((int) layerHeight, 2048);
                            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                            drawable.draw(canvas);
                            // The horizon row is mapped back to layer units by the height ratio. A
                            // 3000 high layer in a 2048 high bitmap turns row 400 into 585.
                            horizonOffsets[layer] = (int) (findHorizonRow(bitmap) / (bitmapHeight / layerHeight));
                            // Upload happens before recycle; once uploaded, the texture no longer
                            // needs the bitmap.
                            uploadMipmappedTexture(this.layerTextures[layer], bitmap);
                            this.layerWidths[layer] = layerWidth;
                            this.layerHeights[layer] = layerHeight;
                            bitmap.recycle();
                        }
                    }
                    int total = this.layerCount;
                    int last = total - 1;
                    // The last layer's depth equals its height fraction, so its bottom edge lands
                    // on the bottom of the screen. A 500 pixel layer on a 2000 pixel view gets
                    // depth 0.25, with its top at y = 1500.
                    this.layerDepthY[last] = this.layerHeights[last] / this.viewHeight;
                    // Each layer sits just above the horizon of the layer in front of it
                    for (int index = total - 2; index >= 0; index--) {
                        int depthMode = this.mode;
                        // In scene 5 the haven (index 2) is skipped here and placed at random
                        // below. Layer 1 then stacks on layer 3 instead of the haven.
                        if (depthMode != 5 || index != 2) {
                            int front;
                            if (depthMode == 5 && index + 1 == 2) {
                                front = index + 2;
                            } else {
                                front = index + 1;
                            }
                            float viewH = this.viewHeight;
                            float[] depth = this.layerDepthY;
                            float frontDepth = depth[front];
                            // On a 2000 pixel view with the front layer at depth 0.25 (top at y =
                            // 1500), a front horizon 100 rows down and a 600 pixel back layer:
                            // (600 - 100 - 40)/2000 + 0.25 = 0.48. The top lands at 1040 and the
                            // bottom at 1640, which is 40 pixels (2% of the height) below the
                            // front horizon at 1600.
                            float layerDepth = depth[index] = (this.layerHeights[index] - horizonOffsets[front] - viewH * 0.02F) / viewH + frontDepth;
                            // Landscape scene 8 lowers each layer except the last by one more
                            // hundredth of the view height.
                            if (depthMode == 8 && !portrait) {
                                depth[index] = layerDepth - 0.01F;
                            }
                        }
                    }
                    if (this.mode == 5) {
                        // Haven depth is drawn from the shared random: 0.50 to 0.69 in portrait,
                        // 0.70 to 0.89 in landscape.
                        this.layerDepthY[2] = random.nextInt(20) * 0.01F + (portrait ? 0.5F : 0.7F);
                        String key = context.getString(R.string.center_haven_key);
                        // Centring defaults to on when the preference is absent.
                        boolean centered = this.prefs.getBoolean(key, true);
                        float viewW = this.viewWidth;
                        float centerX;
                        if (centered) {
                            // A 400 pixel haven on a 1080 pixel view starts at x = 340.
                            centerX = (viewW - this.layerWidths[2]) * 0.5F;
                        } else {
                            // The off-centre start is 10% of the view width plus a random amount
                            // below 40% of it.
                            float randomX = random.nextInt((int) (viewW * 0.4F));
                            centerX = this.viewWidth * 0.1F + randomX;
                        }
                        this.havenCenterX = centerX;
                    }
                    for (int i = 0; i < this.layerCount; i++) {
                        // Per-layer parallax factors for flat scenes, from 0.35 for layer 0
                        // upwards in steps of 0.15.
                        this.layerSpeeds[i] = i * 0.15F + 0.35F;
                    }
                    // The quad sizes are now final, so the buffers can be filled.
                    buildLayerBuffers();
                    if (sceneType == 5) {
                        // A new Random from the same seed starts its own sequence, so scroll
                        // speeds do not depend on how many values the layout used.
                        Random scrollRandom = new Random(seed);
                        for (int i = 0; i < this.layerCount; i++) {
                            // Signed speed up to 1.5% of the view width, for example between -16.2
                            // and +16.2 on a 1080 pixel view.
                            float speed = (scrollRandom.nextFloat() * 2.0F - 1.0F) * 0.015F * this.viewWidth;
                            this.layerScrollSpeed[i] = speed;
                            this.layerScrollX[i] = 0.0F;
                        }
                        // The star layout also starts a fresh sequence from the seed.
                        Random starRandom = new Random(seed);
                        float centerX = this.havenCenterX;
                        float havenWidth = this.layerWidths[2];
                        // Star rows are measured in quarters of the haven's height, starting a
                        // tenth of a quarter below the haven's top edge.
                        float havenQuarter = this.layerHeights[2] * 0.25F;
                        float havenTop = (1.0F - this.layerDepthY[2]) * this.viewHeight + 0.1F * havenQuarter;
                        // For each of 7 rows: the inset from both sides as a fraction of haven
                        // width, and the row's y as a fraction of havenQuarter below havenTop.
                        float[] rowInsets = {0.17F, 0.16F, 0.13F, 0.15F, 0.05F, 0.1F, 0.05F};
                        float[] rowHeights = {0.2F, 0.22F, 0.35F, 0.42F, 0.48F, 0.7F, 0.725F};
                        StarField starField = this.skyStars;
                        starField.positions.clear();
                        starField.colors.clear();
                        int starCount = 0;
                        for (int row = 0; row < 7; row++) {
                            // Each row asks for 10 to 29 stars, but gets no more than its number
                            // of candidate positions or the 200-star total allows.
                            int starsInRow = starRandom.nextInt(20) + 10;
                            float inset = rowInsets[row];
                            float rowEnd = (1.0F - inset) * havenWidth;
                            float rowY = rowHeights[row] * havenQuarter + havenTop;
                            ArrayList<Float> candidates = new ArrayList<>();
                            // Candidates are spaced 5 to 35 pixels apart from the left inset,
                            // stopping at least 10 pixels before the right inset.
                            for (float x = inset * havenWidth; x + 10.0F < rowEnd; x += starRandom.nextFloat() * 30.0F + 5.0F) {
                                candidates.add(Float.valueOf(x));
                            }
                            // Shuffling the candidates before taking the first starsInRow spreads
                            // the chosen stars along the row.
                            Collections.shuffle(candidates, starRandom);
                            for (int n = 0; n < starsInRow && starCount < 200 && n < candidates.size(); n++, starCount++) {
                                // Positions include centerX, so they are screen coordinates at
                                // zero scroll. drawLayers adds only the haven's parallax.
                                this.skyStars.addStar(candidates.get(n) + centerX, rowY, MathUtils.randomBetween(starRandom, 10.0F, 2.0F),
                                        starRandom.nextFloat() + 1.0F, 1.2F, 1.1F, 0.9F);
                            }
                        }
                        // The two lamp stars sit 58% of a quarter-height below havenTop: one at
                        // the haven's left edge, one 4 pixels in from its right edge.
                        float lampY = havenQuarter * 0.58F + havenTop;
                        // starStartIndex is the list index of the left lamp (equal to the number
                        // of row stars), and starEndIndex is the index of the right lamp right
                        // after it.
                        this.starStartIndex = starCount;
                        this.skyStars.addStar(centerX, lampY, 4.0F, 4.0F, 3.0F, 0.0F, 0.0F);
                        starCount++;
                        this.starEndIndex = starCount;
                        this.skyStars.addStar(centerX + havenWidth - 4.0F, lampY, 4.0F, 4.0F, 3.0F, 0.0F, 0.0F);
                        return;
                    }
                    return;
                }
                // Mountain path. layers is 2 or 5 here.
                if (layers > 0) {
                    int[] seasonTextures = this.seasonTextures;
                    // seasonTextures was deleted and cleared above, so a fresh set of four names is
                    // made here.
                    if (seasonTextures == null || seasonTextures.length < 4) {
                        seasonTextures = new int[4];
                        this.seasonTextures = seasonTextures;
                    }
                    int[] textures = this.layerTextures;
                    if (textures == null || textures.length < layers) {
                        this.layerTextures = new int[layers];
                    }
                    if (this.layerWidths.length < layers) {
                        this.layerWidths = new float[layers];
                    }
                    if (this.layerHeights.length < layers) {
                        this.layerHeights = new float[layers];
                    }
                    if (this.layerDepthY.length < layers) {
                        this.layerDepthY = new float[layers];
                    }
                    // Four texture names for layer 0, one per season in the order of
                    // seasonDrawables.
                    GLES20.glGenTextures(4, seasonTextures, 0);
                    // Shared random for the shuffle and per-layer scale of the mountains. Trees
                    // use their own per-layer seeds.
                    Random random = new Random(seed);
                    float height = this.viewHeight;
                    float width = this.viewWidth;
                    boolean portrait = height > width;
                    float aspect;
                    if (portrait) {
                        aspect = height / width;
                    } else {
                        aspect = width / height;
                    }
                    int currentMode = this.mode;
                    // mountainDrawables[0] is jagged1 in scene 2 and mountain1 otherwise. In scene
                    // 2 it is reserved for layer 1.
                    int[] mountainDrawables = {currentMode == 2 ? R.drawable.jagged1
                            : R.drawable.mountain1,
                            R.drawable.mountain2,
                            R.drawable.mountain3,
                            R.drawable.mountain4};
                    // Front layer drawables per season: spring, summer, autumn, winter
                    int[] seasonDrawables;
                    // Scenes 0 and 10 use the fuji set, scene 1 the peaks set, and every other
                    // mountain scene (only 2 reaches here) the jagged set.
                    if (currentMode != 0 && currentMode != 10) {
                        if (currentMode == 1) {
                            seasonDrawables = new int[]{R.drawable.peaks_spring,
                                    R.drawable.peaks_summer,
                                    R.drawable.peaks_autumn,
                                    R.drawable.peaks_winter};
                        } else {
                            seasonDrawables = new int[]{R.drawable.jagged_spring,
                                    R.drawable.jagged_summer,
                                    R.drawable.jagged_autumn,
                                    R.drawable.jagged_winter};
                        }
                    } else {
                        seasonDrawables = new int[]{R.drawable.fuji_spring,
                                R.drawable.fuji_summer,
                                R.drawable.fuji_autumn,
                                R.drawable.fuji_winter};
                    }
                    ArrayList<Integer> order = new ArrayList<>();
                    int first;
                    // Scene 2 shuffles only 2 to 4 because entry 1 is kept for its layer 1. The
                    // other scenes shuffle 1 to 4.
                    if (this.mode == 2) {
                        first = 2;
                    } else {
                        first = 1;
                    }
                    for (; first <= 4; first++) {
                        order.add(Integer.valueOf(first));
                    }
                    // Shuffled values are 1-based indices into mountainDrawables.
                    Collections.shuffle(order, random);
                    int[] drawableIndices = new int[layers];
                    int[] horizonOffsets = new int[layers];
                    for (int layer = 0; layer < this.layerCount; layer++) {
                        // Indices repeat when there are more layers than entries; with 3 entries,
                        // layer 4 takes order[1].
                        drawableIndices[layer] = order.get(layer % order.size());
                        // Only layer 1 is shortened, to 0.8. (layer + 1) * 0.4 reaches 1.2 for
                        // layer 2 and is capped at 1.
                        float heightScale = layer == 0 ? 1.0F : Math.min((layer + 1) * 0.4F, 1.0F);
                        Drawable drawable;
                        // Layer 0 is sized from the spring drawable, and all four season textures
                        // use that size. Scene 2's layer 1 always uses mountainDrawables[0].
                        if (layer == 0) {
                            drawableIndices[0] = 0;
                            drawable = WeatherCodes.getDrawable(context, seasonDrawables[0]);
                        } else if (layer == 1 && this.mode == 2) {
                            drawableIndices[1] = 1;
                            drawable = WeatherCodes.getDrawable(context, mountainDrawables[0]);
                        } else {
                            drawable = WeatherCodes.getDrawable(context, mountainDrawables[drawableIndices[layer] - 1]);
                        }
                        // A missing drawable leaves the layer at size 0 with no texture and no
                        // trees.
                        if (drawable != null) {
                            int intrinsicWidth = drawable.getIntrinsicWidth();
                            int intrinsicHeight = drawable.getIntrinsicHeight();
                            float scaledHeight = intrinsicHeight * heightScale;
                            // Landscape views shorten every layer except the ground to 60% height.
                            if (!portrait && layer != 0) {
                                scaledHeight *= 0.6F;
                            }
                            float targetWidth = this.viewWidth;
                            if (portrait) {
                                targetWidth *= aspect;
                            }
                            float scale = targetWidth / intrinsicWidth;
                            float randomScale;
                            // Layer 0 uses factor 1 and draws no random value. The others take one
                            // factor between 0.4 and 0.8 from MathUtils.randomBetween.
                            if (layer == 0) {
                                randomScale = 1.0F;
                            } else {
                                randomScale = MathUtils.randomBetween(random, 0.4F, 0.8F);
                            }
                            float layerWidth = intrinsicWidth * scale;
                            float layerHeight = scaledHeight * scale * randomScale;
                            // Layers above 0 are enlarged uniformly to at least 1.35 times the
                            // view width. On a 1000 pixel view, a 1100 wide layer is stretched by
                            // 1.227 to 1350.
                            if (layer > 0) {
                                float minWidth = this.viewWidth * 1.35F;
                                if (layerWidth < minWidth) {
                                    float stretch = minWidth / layerWidth;
                                    layerWidth *= stretch;
                                    layerHeight *= stretch;
                                }
                            }
                            // Stored before rasterizing, so the season loop and the tree builder
                            // both use the final size.
                            this.layerWidths[layer] = layerWidth;
                            this.layerHeights[layer] = layerHeight;
                            if (layer == 0) {
                                // Same order as seasonDrawables, so seasonTextures[3] is winter. All
                                // four use the size measured from the spring drawable.
                                for (int season = 0; season < 4; season++) {
                                    // Each season drawable is rasterized into its own bitmap at
                                    // the same capped size and uploaded under the matching season
                                    // name. No horizon row is measured for layer 0; the depth
                                    // chain only reads offsets of layers 1 and up.
                                    Drawable seasonDrawable = WeatherCodes.getDrawable(context, seasonDrawables[season]);
                                    int bitmapWidth = Math.min((int) layerWidth, 2048);
                                    int bitmapHeight = Math.min((int) layerHeight, 2048);
                                    Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bitmap);
                                    seasonDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                                    seasonDrawable.draw(canvas);
                                    uploadMipmappedTexture(this.seasonTextures[season], bitmap);
                                    bitmap.recycle();
                                }
                            } else {
                                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                                // The horizon is found on a bitmap at the drawable's own size,
                                // then scaled to layer pixels by scale * randomScale. Row 200 at
                                // scale 2 and factor 0.5 gives 200.
                                Bitmap probe = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
                                Canvas probeCanvas = new Canvas(probe);
                                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                                drawable.draw(probeCanvas);
                                horizonOffsets[layer] = (int) (scale * randomScale * findHorizonRow(probe));
                                probe.recycle();
                                // The displayed bitmap is drawn again at the layer size, capped at
                                // 2048, and uploaded under a fresh texture name for this layer.
                                Bitmap bitmap = Bitmap.createBitmap(Math.min((int) layerWidth, 2048), Math.min((int) layerHeight, 2048),
                                        config);
                                Canvas canvas = new Canvas(bitmap);
                                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                drawable.draw(canvas);
                                int[] textureIds = new int[1];
                                GLES20.glGenTextures(1, textureIds, 0);
                                this.layerTextures[layer] = textureIds[0];
                                uploadMipmappedTexture(this.layerTextures[layer], bitmap);
                                // Tree meshes are built from this bitmap before it is recycled, so
                                // its alpha gives the mountain surface.
                                TreeRenderer trees = this.treeRenderer;
                                if (trees != null) {
                                    int treeMode = this.mode;
                                    boolean fuji = treeMode == 10;
                                    boolean jagged = treeMode == 2;
                                    float viewH = this.viewHeight;
                                    if (layer != 0) {
                                        // Tree renderer widths are per layer and are filled for
                                        // every layer above 0, even where no trees are made.
                                        trees.layerWidths[layer] = layerWidth;
                                        // Scene 2's layer 1 gets no trees, so its count stays 0
                                        // from the reset above.
                                        if (!jagged || layer != 1) {
                                            // A per-layer seed gives each layer its own repeatable
                                            // tree sequence, independent of the layout random.
                                            Random treeRandom = new Random(layer * 89L + seed);
                                            // Higher layers get fewer trees: layer 1 has 4 * 20 +
                                            // 3 = 83 per row in 9 rows (18 in Fuji), and layer 4
                                            // has 23 per row in 3 rows. maxTrees is an upper
                                            // bound, since Fuji may drop some trees.
                                            int depthStep = 5 - layer;
                                            int treesPerRow = depthStep * 20 + layer * 3;
                                            int rows = depthStep * 2 + 1;
                                            if (fuji) {
                                                rows *= 2;
                                            }
                                            int maxTrees = treesPerRow * rows;
                                            // 4 vertices of 7 floats and 6 indices per tree
                                            float[] vertices = new float[maxTrees * 28];
                                            // Sized for the maximum. Only the filled part is
                                            // uploaded. The largest case, 1494 trees, needs vertex
                                            // indices up to 5975, which fits in a short.
                                            short[] indices = new short[maxTrees * 6];
                                            int bitmapWidth = bitmap.getWidth();
                                            int bitmapHeight = bitmap.getHeight();
                                            // The month check makes December layouts differ from
                                            // other months for the same seed. In December it also
                                            // draws an extra random value per tree, which shifts
                                            // every later value.
                                            boolean december = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER;
                                            int vertexCount = 0;
                                            short nextVertex = 0;
                                            int indexCount = 0;
                                            for (int row = 0; row < rows; row++) {
                                                for (int column = 0; column < treesPerRow; column++) {
                                                    int treeType;
                                                    // In December each tree has a 5% chance of type 7.
                                                    // Otherwise the type is 0 to 6.
                                                    if (december && treeRandom.nextFloat() < 0.05F) {
                                                        treeType = 7;
                                                    } else {
                                                        treeType = treeRandom.nextInt(7);
                                                    }
                                                    // Size factor is 0.2 for layers 1 and 2 (layer 1 by
                                                    // the special case, 0.2 * 1 otherwise) and 0.2 *
                                                    // layer above that, so layer 4 gets 0.8.
                                                    float layerFactor = 0.2F;
                                                    if (layer != 1) {
                                                        layerFactor = 0.2F * layer;
                                                    }
                                                    // A random 65 to 99 percent, times the layer factor,
                                                    // times 0.365. For example, 80 on layer 3 gives 0.8
                                                    // * 0.6 * 0.365 = 0.175.
                                                    float size = (treeRandom.nextInt(35) + 65) * layerFactor * 0.01F * 0.365F;
                                                    // Type 5 is drawn at 73.5% of that size, and types 2
                                                    // and 3 at 66.5%.
                                                    if (treeType == 5) {
                                                        size = 0.735F * size;
                                                    } else if (treeType == 2 || treeType == 3) {
                                                        size = 0.665F * size;
                                                    }
                                                    // Height is a share of the view height: a size of
                                                    // 0.175 on a 2000 pixel view gives 0.175 * 0.4 *
                                                    // 2000 = 140 pixels. Width follows from the sprite's
                                                    // measured aspect ratio.
                                                    float treeHeight = size * 0.4F * viewH;
                                                    float treeWidth = trees.aspectRatios[treeType] * treeHeight;
                                                    // A random x across the whole layer width and a
                                                    // random phase from 0 to 100. sampleX maps x onto
                                                    // the bitmap column and clamps it into range.
                                                    float treeX = treeRandom.nextFloat() * layerWidth;
                                                    float phase = (float) (treeRandom.nextFloat() * 100.0);
                                                    int sampleX = Math.max(0, Math.min(bitmapWidth - 1, (int) (treeX / layerWidth * bitmapWidth)));
                                                    // First opaque row of the mountain at this column
                                                    int surfaceY = bitmapHeight - 1;
                                                    // Scans every third row. If the column is fully
                                                    // transparent, the bottom row is used.
                                                    for (int y = 0; y < bitmapHeight; y += 3) {
                                                        if (Color.alpha(bitmap.getPixel(sampleX, y)) > 0) {
                                                            surfaceY = y;
                                                            break;
                                                        }
                                                    }
                                                    // The quad spans from 70% of the tree height above
                                                    // the surface row to 30% below it. Each later row is
                                                    // pushed down by 0.075 * row * layer of the layer
                                                    // height; with an 800 pixel layer, layer 2, row 3
                                                    // moves 360 pixels down.
                                                    float bottom = layerHeight * 0.075F * row * layer + (float) surfaceY / bitmapHeight * layerHeight
                                                            - treeHeight * 0.7F;
                                                    float top = bottom + treeHeight;
                                                    // In Fuji a tree is dropped when its larger y value
                                                    // passes 90% of the layer height. Every other scene
                                                    // keeps all trees.
                                                    if (!fuji || !(top > 0.9F * layerHeight)) {
                                                        // Tree type selects one of the 8 atlas columns: type
                                                        // 3 spans u 0.375 to 0.5.
                                                        float uLeft = treeType * 0.125F;
                                                        float uRight = uLeft + 0.125F;
                                                        // Colour type passed to the shader: 1 for type 5, 2
                                                        // for types 2 and 3, and 0 for the rest.
                                                        float colorType;
                                                        if (treeType == 5) {
                                                            colorType = 1.0F;
                                                        } else if (treeType != 2 && treeType != 3) {
                                                            colorType = 0.0F;
                                                        } else {
                                                            colorType = 2.0F;
                                                        }
                                                        // Each end's y as a fraction of the layer height,
                                                        // sent through the fourth attribute.
                                                        float vBottom = bottom / layerHeight;
                                                        float vTop = top / layerHeight;
                                                        // Four vertices of 7 floats: (x, bottom), (x, top),
                                                        // (right, bottom), (right, top). The texture v is 0
                                                        // at the bottom value and 1 at the top value.
                                                        vertices[vertexCount] = treeX;
                                                        vertices[vertexCount + 1] = bottom;
                                                        vertices[vertexCount + 2] = phase;
                                                        vertices[vertexCount + 3] = uLeft;
                                                        vertices[vertexCount + 4] = 0.0F;
                                                        vertices[vertexCount + 5] = colorType;
                                                        vertices[vertexCount + 6] = vBottom;
                                                        vertices[vertexCount + 7] = treeX;
                                                        vertices[vertexCount + 8] = top;
                                                        vertices[vertexCount + 9] = phase;
                                                        vertices[vertexCount + 10] = uLeft;
                                                        vertices[vertexCount + 11] = 1.0F;
                                                        vertices[vertexCount + 12] = colorType;
                                                        vertices[vertexCount + 13] = vTop;
                                                        float treeRight = treeX + treeWidth;
                                                        vertices[vertexCount + 14] = treeRight;
                                                        vertices[vertexCount + 15] = bottom;
                                                        vertices[vertexCount + 16] = phase;
                                                        vertices[vertexCount + 17] = uRight;
                                                        vertices[vertexCount + 18] = 0.0F;
                                                        vertices[vertexCount + 19] = colorType;
                                                        vertices[vertexCount + 20] = vBottom;
                                                        vertices[vertexCount + 21] = treeRight;
                                                        vertices[vertexCount + 22] = top;
                                                        vertices[vertexCount + 23] = phase;
                                                        vertices[vertexCount + 24] = uRight;
                                                        vertices[vertexCount + 25] = 1.0F;
                                                        vertices[vertexCount + 26] = colorType;
                                                        vertices[vertexCount + 27] = vTop;
                                                        vertexCount += 28;
                                                        // Same two-triangle pattern as the layer quads
                                                        // (0,1,2 and 1,3,2), offset by the vertex number of
                                                        // this tree's first corner.
                                                        indices[indexCount] = nextVertex;
                                                        short second = (short) (nextVertex + 1);
                                                        indices[indexCount + 1] = second;
                                                        short third = (short) (nextVertex + 2);
                                                        indices[indexCount + 2] = third;
                                                        indices[indexCount + 3] = second;
                                                        indices[indexCount + 4] = (short) (nextVertex + 3);
                                                        indices[indexCount + 5] = third;
                                                        indexCount += 6;
                                                        nextVertex += 4;
                                                    }
                                                }
                                            }
                                            // drawLayers passes this index count straight to
                                            // glDrawElements.
                                            trees.layerTreeCounts[layer] = indexCount;
                                            // Only the vertexCount floats and indexCount shorts
                                            // actually written are copied into direct buffers and
                                            // uploaded. Dropped Fuji trees leave no gaps.
                                            int vertexBytes = vertexCount * 4;
                                            FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertexBytes)
                                                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
                                            vertexBuffer.put(vertices, 0, vertexCount);
                                            ((Buffer) vertexBuffer).position(0);
                                            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, trees.vertexBuffers[layer]);
                                            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBytes, vertexBuffer, GLES20.GL_STATIC_DRAW);
                                            int indexBytes = indexCount * 2;
                                            ShortBuffer indexBuffer = ByteBuffer.allocateDirect(indexBytes)
                                                    .order(ByteOrder.nativeOrder()).asShortBuffer();
                                            indexBuffer.put(indices, 0, indexCount);
                                            ((Buffer) indexBuffer).position(0);
                                            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, trees.indexBuffers[layer]);
                                            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBytes, indexBuffer, GLES20.GL_STATIC_DRAW);
                                            // Both targets are unbound so the next layer's work
                                            // starts with no buffer bound.
                                            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                                            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                                        }
                                    }
                                }
                                // The texture was uploaded and the trees have sampled the bitmap,
                                // so it can be freed.
                                bitmap.recycle();
                            }
                        }
                    }
                    // Same stacking rule as the flat scenes, with no layer skipped: each layer's
                    // bottom edge ends 2% of the view height below the horizon of the layer one
                    // index higher.
                    int total = this.layerCount;
                    int last = total - 1;
                    this.layerDepthY[last] = this.layerHeights[last] / this.viewHeight;
                    for (int index = total - 2; index >= 0; index--) {
                        float viewH = this.viewHeight;
                        float[] depth = this.layerDepthY;
                        int front = index + 1;
                        float frontDepth = depth[front];
                        float layerDepth = depth[index] = (this.layerHeights[index] - horizonOffsets[front] - viewH * 0.02F) / viewH + frontDepth;
                        // Scene 2 raises its layer 1 by one more hundredth of the view height.
                        if (this.mode == 2 && index == 1) {
                            depth[index] = layerDepth + 0.01F;
                        }
                    }
                    float[] depth = this.layerDepthY;
                    // Layer 0 is placed 3% of the view height higher than the chain gives. Fuji
                    // replaces this value below.
                    depth[0] += 0.03F;
                    int finalMode = this.mode;
                    // Fuji overrides both depths. On a 2000 pixel portrait view, with heights 1200
                    // and 600 and a horizon of 150, depth[1] = 0.3 + 0.32 = 0.62. depth[0] = (1200
                    // - 150 - 40)/2000 + 0.62 + 0.04 = 1.165, which puts the ground's top 330
                    // pixels above the screen.
                    if (finalMode == 10 && depth.length > 1) {
                        float[] heights = this.layerHeights;
                        if (heights.length > 1 && layers > 1) {
                            float backHeight = heights[1];
                            float viewH = this.viewHeight;
                            float backDepth = depth[1] = backHeight / viewH + 0.32F;
                            float gap = (!portrait ? 0.04F : 0.02F) * viewH;
                            depth[0] = (heights[0] - horizonOffsets[1] - gap) / viewH + backDepth + 0.04F;
                        }
                    }
                    float[] widths;
                    // Scenes 0 and 10 centre layer 0 on the view. Scenes 1 and 2 shift it by 15%
                    // and 10% of its width. drawLayers subtracts the value from every mountain
                    // layer's x.
                    if ((finalMode == 0 || finalMode == 10) && (widths = this.layerWidths).length > 0) {
                        this.groundOffset = (widths[0] - this.viewWidth) / 2.0F;
                    } else if (finalMode == 1) {
                        this.groundOffset = this.layerWidths[0] * 0.15F;
                    } else if (finalMode == 2) {
                        this.groundOffset = this.layerWidths[0] * 0.1F;
                    }
                    // The quads are built from the final widths and heights; the depths are
                    // applied at draw time.
                    buildLayerBuffers();
                    return;
                }
            } else {
                // Empty arrays and a zero count, so code that loops up to layerCount draws nothing
                // for these scene types.
                this.layerCount = 0;
                this.layerTextures = new int[0];
                this.layerVertexBuffers = new int[0];
                this.layerIndexBuffers = new int[0];
                this.layerWidths = new float[0];
                this.layerHeights = new float[0];
                this.layerDepthY = new float[0];
                this.layerSpeeds = new float[0];
            }
        }
    }
}
