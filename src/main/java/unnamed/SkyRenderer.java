/*
 * Draws a full-view sky gradient with OpenGL ES 2.0 by filling a 1×256 RGBA texture from a two- or
 * three-stop colour gradient and stretching it over a quad under a pixel-space orthographic
 * projection. initGl must run on the GL thread before anything else, because it compiles the
 * program and fetches the attribute and uniform locations. onSurfaceChanged then sets the
 * projection and rebuilds the quad. draw refreshes cloud cover, rebuilds the texture only when
 * textureDirty is set or no texture exists, uploads uniforms including sunAlignment's glow weight,
 * and issues a four-vertex strip. The static applyPalette writes into a SceneManager's colour
 * arrays instead, picking fade levels, blending palettes by weather and time of day, and deriving
 * water colours.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.preference.PreferenceManager;

import com.talvozo.chillwallpaperproject.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class SkyRenderer extends CryptoUtils {
    /**
     * Used only to resolve string resources such as shader-independent preference keys.
     */
    public final Context context;
    public int program;
    public int positionHandle;
    public int texCoordHandle;
    public int mvpHandle;
    public int cloudHandle;
    public int horizonHandle;
    public int skyHandle;
    public int colorHandle;
    public int samplerHandle;
    public int sunHandle;
    public int timeHandle;
    public int glowHandle;
    public int fogHandle;
    public int waterHandle;
    public int reflectionHandle;
    public int shadowHandle;
    public int cloudShadowHandle;
    public FloatBuffer positionBuffer;
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;
    /**
     * Flat RGBA stops read by sampleGradient: 8 floats give start and end, 12 give start, middle
     * and end; fewer than 8 makes sampleGradient return the fixed fallback colour that also seeds
     * skyColor.
     */
    public float[] gradientColors = null;
    /**
     * Positions in t (0 at the top row, 1 at the bottom row of the texture) where the end, middle
     * and start colours are reached.
     */
    public float endStop = 1.0f;
    public float midStop = 0.5f;
    public float startStop = 0.0f;

    public final float[] tempMatrix;
    public final float[] projectionMatrix;
    /**
     * Projection times an identity model matrix, rebuilt by updateQuad and uploaded as u_MVPMatrix
     * in draw.
     */
    public final float[] mvpMatrix;
    public float glowScale;

    public MoonRenderer moonRenderer;
    /**
     * Supplies the scene manager, the moon light colour and the moon renderer taken in initGl.
     */
    public final RenderScene sceneState;

    /**
     * GL texture name of the gradient; 0 means no texture exists yet, which forces a rebuild in
     * updateGradientTexture.
     */
    public int skyTexture;
    public float planeWidth;
    public float planeHeight;
    public float planeDepth;

    public float[] texCoords;
    /**
     * Four vertices of x, y, z, ordered to line up with texCoords for a triangle strip.
     */
    public final float[] vertexData = new float[12];

    public boolean useAtmosphere;
    /**
     * While true, the next updateGradientTexture call regenerates the texture even though one
     * exists.
     */
    public boolean textureDirty;
    /**
     * Colour sampled at t = 0.96 after each texture rebuild and sent as u_HorizonColor.
     */
    public final float[] skyColor;
    public final float[] tintColor;

    public int autumnColorIndex;
    public int cloudyColorIndex;
    public int dawnColorIndex;
    public int dayColorIndex;
    public int duskColorIndex;
    public int eveningColorIndex;
    public int morningColorIndex;
    public int nightColorIndex;
    public int rainColorIndex;
    public int springColorIndex;
    public int stormColorIndex;
    public int summerColorIndex;
    public int winterColorIndex;
    public int sunsetColorIndex;

    public int coverCode;
    public int startCode;
    public int middleCode;
    public int endCode;
    /**
     * Selects the three-stop layout in sampleGradient; it also needs gradientColors to hold at
     * least 12 floats.
     */
    public boolean hasMidStop;

    /**
     * Fraction 0..1 derived from a percentage preference; it feeds u_CloudCover and weakens the
     * moon tint.
     */
    public float cloudCover;
    public float offsetX;
    public float offsetY;

    /**
     * Preferences passed in by the caller, read for the cloud cover percentage.
     */
    public final SharedPreferences preferences;
    public float transitionWidth;

    public float planeScale;
    public int currentSeason;
    /**
     * Holds the same RenderScene as sceneState; sunAlignment reads its scene manager through this
     * field.
     */
    public final RenderScene sceneRef;
    public final float[] altVertexData;
    public final float[] viewMatrix;
    public final float[] modelMatrix;
    public final float[] viewProjMatrix;
    public FloatBuffer altVertexBuffer;
    public int cachedHourIndex;

    public SkyRenderer(RenderScene sceneState, Context context, SharedPreferences preferences) {
        tempMatrix = new float[16];
        projectionMatrix = new float[16];
        mvpMatrix = new float[16];
        glowScale = 1.0f;
        texCoords = new float[]{
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                1.0f, 1.0f
        };
        useAtmosphere = true;
        textureDirty = true;
        skyColor = new float[]{0.08f, 0.12f, 0.22f, 1.0f};
        tintColor = new float[3];
        this.context = context;
        this.preferences = preferences;
        this.sceneState = sceneState;
        // The scale is read from the default shared preferences, not from the preferences
        // argument, with 1.0 when unset.
        String scalePrefKey = context.getString(R.string.c);
        planeScale = PreferenceManager.getDefaultSharedPreferences(context).getFloat(scalePrefKey, 1.0f);
        if ((planeScale * planeScale) - planeScale + 2.5699997f < 6.728012f) {
            int scaleHandle = GLES20.glGetUniformLocation(program, "vPosition");
            GLES20.glUniform1f(scaleHandle, 0.0f);
        } else {
            planeScale = 0.0f;
        }
        currentSeason = 0;
        altVertexData = new float[12];
        viewMatrix = new float[16];
        modelMatrix = new float[16];
        viewProjMatrix = new float[16];
        // -1 marks that no hour has been cached.
        cachedHourIndex = -1;
        transitionWidth = 0.16f;
        sceneRef = sceneState;
        useAtmosphere = false;
    }

    /** GL set-up: the sky program, its locations and the texture-coordinate buffer. */
    public final void initGl() {
        // Builds the program from the sky vertex and fragment shader assets; the locations below
        // depend on this program and are looked up once.
        program = CryptoUtils.createProgram(context, "shaders/sky/sky.vert", "shaders/sky/sky.frag", "", "");
        positionHandle = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_TexCoord");
        mvpHandle = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        samplerHandle = GLES20.glGetUniformLocation(program, "u_Gradient");
        cloudHandle = GLES20.glGetUniformLocation(program, "u_CloudCover");
        horizonHandle = GLES20.glGetUniformLocation(program, "u_HorizonColor");
        sunHandle = GLES20.glGetUniformLocation(program, "u_SunAlignment");
        glowHandle = GLES20.glGetUniformLocation(program, "u_GlowScale");
        // Texture coordinates pair with updateQuad's vertex order: (0,0) top-left, (0,1)
        // bottom-left, (1,0) top-right, (1,1) bottom-right, so the second coordinate walks the 256
        // gradient rows from top to bottom.
        texCoordBuffer = CryptoUtils.floatBuffer(texCoords);
        // sampleGradient dereferences this renderer when useAtmosphere is set, so initGl has to
        // run before such a call.
        moonRenderer = sceneState.moonRenderer;
        // Forces the gradient to be regenerated on the next draw.
        textureDirty = true;
    }

    /** A pixel projection with y growing downward, so t = 0 of the gradient is the top. */
    public final void onSurfaceChanged(int width, int height) {
        // Left 0, right width, bottom height, top 0 puts y = 0 at the top of the screen; the depth
        // range -10..10 contains the quad at z = 0.
        Matrix.orthoM(projectionMatrix, 0, 0.0f, width, height, 0.0f, -10.0f, 10.0f);
        // The quad is placed at depth 0 and sized to the full surface, which also refreshes
        // mvpMatrix from the new projection.
        updateQuad(0.0f, width, height);
    }

    /** Rebuilds the gradient texture when its colours changed, then fills the view with it. */
    public final void draw() {
        // Runs before the program is bound because it may bind and upload a new texture on unit 0.
        updateGradientTexture();
        GLES20.glUseProgram(program);
        // Blending is turned off so the sky overwrites the framebuffer as an opaque backdrop.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyTexture);
        GLES20.glUniform1i(samplerHandle, 0);
        GLES20.glUniform1f(cloudHandle, cloudCover);
        GLES20.glUniform4fv(horizonHandle, 1, skyColor, 0);
        // Glow weight in 0..1 from the current morning or evening window.
        GLES20.glUniform1f(sunHandle, sunAlignment());
        GLES20.glUniform1f(glowHandle, glowScale);
        // Stride 12 bytes is three floats per vertex, matching vertexData.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Stride 8 bytes is two floats per vertex, matching texCoords.
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // Four strip vertices give two triangles covering the whole width × height rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Both arrays are disabled again so later draws with other programs do not read these
        // pointers.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    /**
     * Returns nothing; it writes into the scene's lightEdges, fadeLevels, currentColors, tmpHslA
     * and tmpHslB arrays, and a null scene changes nothing. The order is edges and fades per scene
     * mode, palette choice, weather blend, time-window interpolation, darkness, contrast, rain
     * tint, then water colours.
     */
    public static void applyPalette(SceneManager scene) {
        if (scene == null) return;
        SharedPreferences prefs = scene.prefs;
        float[] out = scene.lightEdges;
        float[] fadeLevels = scene.fadeLevels;
        int[] colors = scene.currentColors;
        float cloudCover;
        float horizonLum;

        // For modes 0 and 10, dayProgress is folded around 0.5 so the edges dip toward the middle
        // of the day: progress 0.25 (or 0.75) gives out[1] = 0.225 and out[0] = 0.85, and progress
        // 0.5 gives 0.2 and 0.7.
        if (scene.isSeasonalScene || scene.sceneMode == 4) {
            if (scene.sceneMode == 0 || scene.sceneMode == 10) {
                horizonLum = scene.dayProgress;
                if (horizonLum > 0.0f) {
                    if (horizonLum > 0.5f) horizonLum = 1.0f - horizonLum;
                    out[1] = 0.25f - horizonLum * 0.05f * 2.0f;
                    out[0] = 1.0f - horizonLum * 0.3f * 2.0f;
                } else {
                    out[1] = 0.25f;
                    out[0] = 1.0f;
                }
            } else {
                out[1] = 0.25f;
                out[0] = 1.0f;
            }
            if (scene.sceneMode == 10) {
                if (scene.isSouthern) {
                    fadeLevels[0] = 0.82f;
                    fadeLevels[1] = 0.62f;
                    fadeLevels[2] = 0.0f;
                } else {
                    // Uses the red channel of the renderer's horizon colour, or 0.5 when it is
                    // missing: lum 0.5 gives fadeLevels[0] = 0.6, and lum 0.9 gives 0.2, which is
                    // raised to the 0.5 floor.
                    float[] horizonColor = scene.renderer != null ? scene.renderer.getHorizonColor() : null;
                    float lum = horizonColor != null && horizonColor.length > 0 ? horizonColor[0] : 0.5f;
                    fadeLevels[0] = Math.max(0.5f, 1.0f - lum + 0.1f);
                    fadeLevels[1] = 0.62f;
                    fadeLevels[2] = 0.0f;
                }
            } else {
                fadeLevels[2] = 0.0f;
                fadeLevels[1] = 0.62f;
                fadeLevels[0] = 0.82f;
            }
        } else if (scene.sceneMode == 3) {
            if (scene.isMist) {
                out[1] = 0.05f;
                out[0] = 0.9f;
                fadeLevels[2] = 0.0f;
                fadeLevels[1] = 0.2f;
                fadeLevels[0] = 0.75f;
            } else {
                out[1] = 0.2f;
                out[0] = 0.9f;
                fadeLevels[2] = 0.0f;
                fadeLevels[1] = 0.15f;
                fadeLevels[0] = 0.65f;
            }
        } else if (scene.sceneMode == 9) {
            // This branch and the final else leave lightEdges untouched, so they keep whatever an
            // earlier call wrote.
            fadeLevels[2] = 0.0f;
            fadeLevels[1] = 0.7f;
            fadeLevels[0] = 0.88f;
        } else if (scene.sceneMode == 5) {
            out[1] = 0.2f;
            out[0] = 0.8f;
            fadeLevels[2] = 0.0f;
            fadeLevels[1] = 0.35f;
            fadeLevels[0] = 0.7f;
        } else if (scene.sceneMode == 8) {
            out[1] = 0.0f;
            out[0] = 0.5f;
            fadeLevels[2] = 0.4f;
            fadeLevels[1] = 0.75f;
            fadeLevels[0] = 1.0f;
        } else {
            fadeLevels[2] = 0.0f;
            fadeLevels[1] = 0.45f;
            fadeLevels[0] = 0.75f;
        }

        // blendPalette is overwritten in place by the loop below, and targetPalette is only read,
        // so the loop needs targetPalette to have at least as many rows as blendPalette, with each
        // row at least colors.length long.
        int[][] targetPalette;
        int[][] blendPalette;
        if (scene.sceneMode == 3) {
            if (scene.isMist) {
                blendPalette = SceneManager.copyPalette(scene.mistPalettes3);
            } else {
                int season = scene.seasonIndex;
                if (season == 0) blendPalette = SceneManager.copyPalette(scene.treePalettes);
                else if (season == 1) blendPalette = SceneManager.copyPalette(scene.cloudPalettes);
                else if (season == 2) blendPalette = SceneManager.copyPalette(scene.auroraPalettes);
                else blendPalette = SceneManager.copyPalette(scene.mistLayerPalettes);
            }
            // In mode 3 without mist, target and blend come from the same seasonal palette, so the
            // weather blend only changes them when an override below applies.
            int season = scene.seasonIndex;
            if (season == 0) targetPalette = SceneManager.copyPalette(scene.treePalettes);
            else if (season == 1) targetPalette = SceneManager.copyPalette(scene.cloudPalettes);
            else if (season == 2) targetPalette = SceneManager.copyPalette(scene.auroraPalettes);
            else targetPalette = SceneManager.copyPalette(scene.mistLayerPalettes);
        } else {
            if (!scene.isMist) {
                if (scene.seasonIndex == 3) {
                    blendPalette = SceneManager.copyPalette(scene.hillPalettes);
                } else {
                    blendPalette = SceneManager.copyPalette(scene.mountainPalettes);
                }
            } else {
                blendPalette = SceneManager.copyPalette(scene.mistPalettes);
            }
            if (scene.sceneMode == 9) {
                blendPalette = SceneManager.copyPalette(scene.dunePalettes);
                targetPalette = SceneManager.copyPalette(scene.dunePalettes);
            } else {
                targetPalette = SceneManager.copyPalette(scene.mountainPalettes);
            }
        }

        // Weather overrides the blend palette: snow takes priority, and overcast is used only when
        // it is cloudy and not snowing.
        if (scene.isCloudyWeather && !scene.isSnowing) {
            blendPalette = SceneManager.copyPalette(scene.overcastPalettes);
        } else if (scene.isSnowing) {
            blendPalette = SceneManager.copyPalette(scene.snowPalettes);
        }

        // Rain covers every code WeatherCodes recognises plus two further codes tested directly.
        boolean isRain = WeatherCodes.isRainCode(scene.weatherCode)
                || scene.weatherCode == 1087
                || scene.weatherCode == 1276;
        boolean isTransition = scene.isEvening || scene.isMorning || scene.isDawn || scene.isDusk;

        // The blend weight is the cloud cover percentage scaled to 0..1, for example 60 gives 0.6,
        // or 1 for time-independent scenes. During rainy transitions, entries 1 and 2 are capped
        // at 0.45 and 0.3 so those colours stay nearer the target palette.
        int i;
        for (int row = 0; row < blendPalette.length; row++) {
            for (i = 0; i < colors.length; i++) {
                float blend;
                if (scene.isTimeIndependent) {
                    blend = 1.0f;
                } else {
                    blend = scene.cloudCover * 0.01f;
                }
                if (isRain && isTransition) {
                    if (i == 2) {
                        blend = Math.min(0.3f, blend);
                    } else if (i == 1) {
                        blend = Math.min(0.45f, blend);
                    }
                }
                blendPalette[row][i] = ThemeColors2.blendColors(targetPalette[row][i],
                        blendPalette[row][i], blend);
            }
        }

        // Polar day fixes the colours to palette row 2 and polar night to row 0, skipping the time
        // windows.
        if (scene.isPolarDay) {
            System.arraycopy(blendPalette[2], 0, colors, 0, colors.length);
        } else if (scene.isPolarNight) {
            System.arraycopy(blendPalette[0], 0, colors, 0, colors.length);
        } else {
            // Each window runs from phaseStartTimes[i] to phaseEndTimes[i] and blends palette row
            // i into row i+1, so blendPalette needs one more row than the last window tried. An
            // end earlier than the start is pushed forward 24 hours, so a 22 to 2 window becomes
            // 22 to 26.
            for (i = 0; i < scene.phaseStartTimes.length; i++) {
                // Reaching index 5 means none of the first five windows matched, so row 0 is used.
                // If phaseStartTimes has five or fewer entries and none match, colors keeps its
                // previous contents.
                if (i == 5) {
                    System.arraycopy(blendPalette[0], 0, colors, 0, colors.length);
                    break;
                }
                float start = scene.phaseStartTimes[i];
                horizonLum = scene.phaseEndTimes[i];
                float now = scene.currentHour;
                if (start > horizonLum) {
                    horizonLum += 24.0f;
                }
                // The window excludes its start hour and includes its end. Adding 30 to now, start
                // and end keeps their differences, so the fraction handed to interpolateColor does
                // not change: hour 23 in a 22 to 26 window becomes 53 in 52 to 56.
                if (now > start && now <= horizonLum) {
                    now = now + 30.0f;
                    horizonLum += 30.0f;
                    start += 30.0f;
                    for (int j = 0; j < colors.length; j++) {
                        // weightsTable[i][j] supplies a separate weight for each colour entry of
                        // window i.
                        colors[j] = ThemeColors2.interpolateColor(
                                blendPalette[i][j],
                                blendPalette[i + 1][j],
                                now,
                                start,
                                horizonLum,
                                scene.weightsTable[i][j]
                        );
                    }
                    break;
                }
            }
        }

        // The darkness preference is a percentage with default 50: 50 gives 1.5 - 0.5 = 1.0, which
        // the cap lowers to 0.85. Mode 3 uses at least 0.3 darkness, so its value before the cap
        // is at most 1.2.
        float darkness = prefs.getInt(scene.darknessKey, 50) * 0.01f;
        float sunLum = 1.5f - (scene.sceneMode == 3 ? Math.max(darkness, 0.3f) : darkness);
        sunLum = Math.min(sunLum, 0.85f);
        // At night the capped value stays in force. At dawn and dusk it is eased using sine or
        // cosine curves of dayProgress, and at other daytime hours it is reset to 1.
        if (!scene.isNight) {
            if (scene.isDawn) {
                horizonLum = Math.max(0.0f, Math.min(1.0f, scene.dayProgress * 2.0f));
                horizonLum = (float) Math.sin(horizonLum * Math.PI / 2.0);
                sunLum = MathUtils.interpolate(1.0f, horizonLum, sunLum - 1.0f, 1.0f);
            } else if (scene.isDusk) {
                horizonLum = Math.max(0.0f, Math.min(1.0f, (scene.dayProgress - 0.5f) * 2.0f));
                horizonLum = 1.0f - (float) Math.cos(horizonLum * Math.PI / 2.0);
                sunLum = MathUtils.interpolate(sunLum, 1.0f, horizonLum, 1.0f);
            } else {
                sunLum = 1.0f;
            }
        }
        // A value of exactly 1 skips the brightness scaling, so daytime colours keep their value;
        // otherwise all three colours are scaled, for example by 0.85 at night with default
        // darkness.
        if (sunLum != 1.0f) {
            colors[0] = ThemeColors2.scaleValue(colors[0], sunLum);
            colors[1] = ThemeColors2.scaleValue(colors[1], sunLum);
            colors[2] = ThemeColors2.scaleValue(colors[2], sunLum);
        }

        // The contrast preference defaults to 0, which gives 1.0; 40 gives 1 + 0.2 = 1.2, and mode
        // 9 then raises it to 1.5.
        float contrast = 1.0f + prefs.getInt(scene.contrastKey, 0) * 0.01f * 0.5f;
        if (scene.sceneMode == 9) {
            contrast *= 1.25f;
        }
        colors[0] = ThemeColors2.scaleSaturation(colors[0], contrast);
        colors[1] = ThemeColors2.scaleSaturation(colors[1], contrast);
        colors[2] = ThemeColors2.scaleSaturation(colors[2], contrast);

        // Rain tint strength is the cloud cover fraction clamped to 0..1, or 1 for
        // time-independent scenes; below 0.01 no tint is applied.
        if (isRain) {
            if (scene.isTimeIndependent) {
                cloudCover = 1.0f;
            } else {
                cloudCover = Math.max(0.0f, Math.min(1.0f, scene.cloudCover * 0.01f));
            }
            if (cloudCover > 0.01f) {
                if (scene.isNight) {
                    colors[0] = ThemeColors2.blendColors(colors[0], -16249836, cloudCover * 0.5f);
                    colors[1] = ThemeColors2.blendColors(colors[1], -15920612, cloudCover * 0.4f);
                    colors[2] = ThemeColors2.blendColors(colors[2], -15722974, cloudCover * 0.35f);
                } else if (isTransition) {
                    colors[0] = ThemeColors2.blendColors(colors[0], -15195600, cloudCover * 0.65f);
                    colors[1] = ThemeColors2.blendColors(colors[1], -13483950, cloudCover * 0.4f);
                    // This mixes in colors[2] before colors[2] itself is adjusted below, so
                    // colors[1] takes the unadjusted lower colour.
                    colors[1] = ThemeColors2.blendColors(colors[1], colors[2], cloudCover * 0.35f);
                    colors[0] = ThemeColors2.scaleValue(colors[0], 1.0f - cloudCover * 0.5f);
                    colors[1] = ThemeColors2.scaleValue(colors[1], 1.0f - cloudCover * 0.22f);
                    if (scene.isEvening) {
                        // The stronger saturation set is used for sunset palette 0 outside mode 5,
                        // or for palette 2; the milder set covers the other cases.
                        if ((scene.sunsetPaletteIndex == 0 && scene.sceneMode != 5) || scene.sunsetPaletteIndex == 2) {
                            colors[2] = ThemeColors2.scaleSaturation(colors[2], 1.0f + cloudCover * 0.15f);
                            colors[2] = ThemeColors2.scaleValue(colors[2], 1.0f - cloudCover * 0.15f);
                        } else {
                            colors[2] = ThemeColors2.scaleSaturation(colors[2], 1.0f + cloudCover * 0.04f);
                            colors[2] = ThemeColors2.scaleValue(colors[2], 1.0f - cloudCover * 0.12f);
                        }
                    } else if (scene.sunrisePaletteIndex == 2) {
                        colors[2] = ThemeColors2.scaleSaturation(colors[2], 1.0f + cloudCover * 0.15f);
                        colors[2] = ThemeColors2.scaleValue(colors[2], 1.0f - cloudCover * 0.15f);
                    } else {
                        colors[2] = ThemeColors2.scaleSaturation(colors[2], 1.0f + cloudCover * 0.04f);
                        colors[2] = ThemeColors2.scaleValue(colors[2], 1.0f - cloudCover * 0.12f);
                    }
                } else {
                    // Daytime rain blends toward fixed colours by cover, then applies value
                    // factors 0.85, 0.94 and 1.05 that do not depend on cover.
                    colors[0] = ThemeColors2.blendColors(colors[0], -12431262, cloudCover * 0.45f);
                    colors[0] = ThemeColors2.scaleValue(colors[0], 0.85f);
                    colors[1] = ThemeColors2.blendColors(colors[1], -10325372, cloudCover * 0.4f);
                    colors[1] = ThemeColors2.scaleValue(colors[1], 0.94f);
                    colors[2] = ThemeColors2.blendColors(colors[2], -7825240, cloudCover * 0.35f);
                    colors[2] = ThemeColors2.scaleValue(colors[2], 1.05f);
                }
            }
        }

        // Both arrays receive red, green and blue in 0..1: waterPrimary from the season's dusk
        // colour and waterSecondary from the time-of-day water colour.
        float[] waterPrimary = scene.tmpHslB;
        float[] waterSecondary = scene.tmpHslA;
        Context ctx = scene.appContext;
        horizonLum = scene.dayProgress;
        int season = scene.seasonIndex;
        int daytime;
        int dusk;
        // The season chooses a daytime base and a dusk colour; season 2 takes them straight from
        // the current sky colours.
        if (season == 0) {
            daytime = ctx.getColor(R.color.oceanWinter);
            dusk = colors[1];
        } else if (season == 1) {
            daytime = ctx.getColor(R.color.oceanSummer);
            dusk = ctx.getColor(R.color.oceanSummer);
        } else if (season == 2) {
            daytime = colors[0];
            dusk = colors[1];
        } else {
            daytime = ctx.getColor(R.color.oceanWinter);
            dusk = colors[1];
            dusk = ThemeColors2.scaleSaturation(dusk, 1.1f);
        }
        int darkWater;
        // In the morning, the sky mix moves toward the daytime base as dayProgress rises, then
        // loses half its saturation.
        if (scene.isMorning) {
            darkWater = ThemeColors2.blendColors(colors[1], colors[0], 0.33f);
            darkWater = ThemeColors2.blendColors(darkWater, daytime, scene.dayProgress);
            darkWater = ThemeColors2.scaleSaturation(darkWater, 0.5f);
            darkWater = ThemeColors2.scaleValue(darkWater, 0.95f);
        } else if (scene.isDay) {
            darkWater = ThemeColors2.scaleSaturation(daytime, 1.0f);
            darkWater = ThemeColors2.scaleValue(darkWater, 1.0f);
        } else if (scene.isEvening) {
            // Before the middle of the evening window, the daytime base still shows: progress 0.2
            // gives morningRatio 0.6, so the blend weight toward the sky mix is 0.4; from 0.5 on,
            // only the sky mix is used.
            float morningRatio = scene.dayProgress < 0.5f ? (1.0f - horizonLum * 2.0f) : 0.0f;
            darkWater = ThemeColors2.blendColors(colors[1], colors[0], 0.33f);
            darkWater = ThemeColors2.blendColors(daytime, darkWater, 1.0f - morningRatio);
            darkWater = ThemeColors2.scaleSaturation(darkWater, 1.2f);
            darkWater = ThemeColors2.scaleValue(darkWater, 1.0f);
        } else {
            darkWater = ThemeColors2.blendColors(colors[1], colors[0], 0.33f);
            darkWater = ThemeColors2.scaleSaturation(darkWater, 1.1f);
            darkWater = ThemeColors2.scaleValue(darkWater, 0.95f);
        }
        // Color.red, green and blue return 0..255, so dividing by 255 maps them to 0..1.
        waterSecondary[0] = Color.red(darkWater) / 255.0f;
        waterSecondary[1] = Color.green(darkWater) / 255.0f;
        waterSecondary[2] = Color.blue(darkWater) / 255.0f;
        waterPrimary[0] = Color.red(dusk) / 255.0f;
        waterPrimary[1] = Color.green(dusk) / 255.0f;
        waterPrimary[2] = Color.blue(dusk) / 255.0f;
    }

    /**
     * The upper bound is fixed at 1: clamp(1.3, 0) gives 1 and clamp(-0.2, 0) gives 0.
     */
    public static float clamp(float v, float min) {
        return Math.max(min, Math.min(1.0f, v));
    }

    /**
     * Reads a and b without changing them and returns a new four-element RGBA array, so
     * sampleGradient can tint the result freely; it is called with a as the lower stop, b as the
     * upper stop and t in 0..1.
     */
    public static float[] lerpColors(float[] a, float[] b, float t) {
        float r = MathUtils.interpolate(b[0], a[0], t, a[0]);
        float g = MathUtils.interpolate(b[1], a[1], t, a[1]);
        float bComp = MathUtils.interpolate(b[2], a[2], t, a[2]);
        float alpha = MathUtils.interpolate(b[3], a[3], t, a[3]);
        return new float[]{r, g, bComp, alpha};
    }

    /**
     * Sets only the S wrap mode; updateGradientTexture sets T itself right after this call.
     */
    public static void setClampToEdge() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    }

    // Returns a 0..1 weight peaking in the middle of the morning or evening window.
    public final float sunAlignment() {
        SceneManager scene = sceneRef.sceneManager;
        if (scene == null) return 0.0f;
        float current = scene.currentHour;
        float morningStart = scene.morningStartHour;
        // Only used when both morning hours are non-negative. Inside the window the weight follows
        // sin(elapsed / span × π): for 6 to 8 at hour 7 it gives 1, and at 6.5 about 0.707.
        // Outside the window the code falls through to the evening checks.
        if (morningStart >= 0.0f && scene.morningEndHour >= 0.0f) {
            float morningEnd = scene.morningEndHour;
            if (morningEnd < morningStart) {
                morningEnd += 24.0f;
            }
            float span = morningEnd - morningStart;
            if (span > 0.001f) {
                // Hours before the start count as the next day: a 22 to 2 window becomes 22 to 26,
                // and hour 1 gives elapsed 3 of span 4, a weight of about 0.707.
                float elapsed = current >= morningStart ? (current - morningStart) : (current + 24.0f - morningStart);
                if (elapsed <= span) {
                    return (float) Math.sin(elapsed / span * Math.PI);
                }
            }
        } else {
            // Without a morning window, the weight falls off as a cosine within 0.85 hours of
            // sunrise: 1 at sunrise and about 0.707 at 0.425 hours. A difference over 12 is
            // measured the other way around midnight, so sunrise 23.8 and hour 0.2 differ by 0.4.
            float sunrise = scene.sunriseHour;
            if (sunrise >= 0.0f) {
                float diff = Math.abs(current - sunrise);
                if (diff > 12.0f) {
                    diff = 24.0f - diff;
                }
                if (diff < 0.85f) {
                    return (float) Math.cos(diff / 0.85f * (Math.PI / 2));
                }
            }
        }
        float eveningStart = scene.eveningStartHour;
        float eveningEnd;
        if (eveningStart >= 0.0f && scene.eveningEndHour >= 0.0f) {
            eveningEnd = scene.eveningEndHour;
            if (eveningEnd < eveningStart) {
                eveningEnd += 24.0f;
            }
            float span = eveningEnd - eveningStart;
            if (span > 0.001f) {
                float elapsed = current >= eveningStart ? (current - eveningStart) : (current + 24.0f - eveningStart);
                if (elapsed <= span) {
                    return (float) Math.sin(elapsed / span * Math.PI);
                }
            }
        } else {
            float sunset = scene.sunsetHour;
            if (sunset >= 0.0f) {
                float diff = Math.abs(current - sunset);
                if (diff > 12.0f) {
                    diff = 24.0f - diff;
                }
                if (diff < 0.85f) {
                    return (float) Math.cos(diff / 0.85f * (Math.PI / 2));
                }
            }
        }
        // Used when no window or sunrise/sunset match: progress 0.5 gives 1, and progress at or
        // below 0 gives 0.
        float progress = scene.dayProgress;
        return progress > 0.0f ? (float) Math.sin(progress * Math.PI) : 0.0f;
    }

    /**
     * Returns a new RGBA array for position t, where 0 is the top row. Before startStop it returns
     * the start colour, up to midStop it eases start into mid, up to endStop it goes linearly into
     * end, and past endStop it returns end.
     */
    public final float[] sampleGradient(float t) {
        if (gradientColors == null || gradientColors.length < 8) {
            return new float[]{0.08f, 0.12f, 0.22f, 1.0f};
        }
        float[] start = new float[4];
        float[] mid = new float[4];
        float[] end = new float[4];
        if (!hasMidStop || gradientColors.length < 12) {
            start[0] = gradientColors[0];
            start[1] = gradientColors[1];
            start[2] = gradientColors[2];
            start[3] = gradientColors[3];
            end[0] = gradientColors[4];
            end[1] = gradientColors[5];
            end[2] = gradientColors[6];
            end[3] = gradientColors[7];
            // With two stops, mid is the same array as start, and the last segment runs from
            // startStop.
            mid = start;
        } else {
            start[0] = gradientColors[0];
            start[1] = gradientColors[1];
            start[2] = gradientColors[2];
            start[3] = gradientColors[3];
            mid[0] = gradientColors[4];
            mid[1] = gradientColors[5];
            mid[2] = gradientColors[6];
            mid[3] = gradientColors[7];
            end[0] = gradientColors[8];
            end[1] = gradientColors[9];
            end[2] = gradientColors[10];
            end[3] = gradientColors[11];
        }

        float[] result;
        if (t <= startStop) {
            result = new float[]{start[0], start[1], start[2], start[3]};
        } else if (hasMidStop && t <= midStop) {
            float range = midStop - startStop;
            if (range > 0.0001f) {
                float ratio = (t - startStop) / range;
                ratio = ratio < 0.0f ? 0.0f : Math.min(ratio, 1.0f);
                // The exponent 1.6 holds the start colour longer: ratio 0.5 becomes about 0.33.
                ratio = (float) Math.pow(ratio, 1.6);
                result = lerpColors(start, mid, ratio);
            } else {
                result = new float[]{mid[0], mid[1], mid[2], mid[3]};
            }
        } else if (t <= endStop) {
            float innerStart = hasMidStop ? midStop : startStop;
            float[] innerColor1 = hasMidStop ? mid : start;
            float range = endStop - innerStart;
            // Ranges under 0.0001 skip the division and return the stop colour, which avoids
            // dividing by zero when two stops coincide.
            if (range > 0.0001f) {
                float ratio = (t - innerStart) / range;
                ratio = ratio < 0.0f ? 0.0f : Math.min(ratio, 1.0f);
                result = lerpColors(innerColor1, end, ratio);
            } else {
                result = new float[]{end[0], end[1], end[2], end[3]};
            }
        } else {
            result = new float[]{end[0], end[1], end[2], end[3]};
        }

        // When useAtmosphere is set, moonRenderer must be non-null. The moon tint is strongest at t
        // = 1 (exp(0) = 1) and fades quickly: at t = 0.5 the factor is exp(-3), about 0.05.
        if (useAtmosphere) {
            float moonHeight = moonRenderer.getMoonPosition()[1];
            MoonRenderer moon = moonRenderer;
            // Influence is (moon height + 0.2) × the moon's alpha × alphaScale, clamped to 0..1,
            // then scaled by the clear-sky fraction 1 - cloudCover.
            float moonInfluence = clamp((moonHeight + 0.2f) * (moon.alpha * moon.alphaScale), 0.0f);
            moonInfluence *= 1.0f - cloudCover;
            float alignment = Math.abs(t - 1.0f);
            float[] moonColor = sceneState.moonLight.color;
            float influence = (float) Math.exp(-alignment * 6.0f) * moonInfluence * 0.35f;
            for (int i = 0; i < 3; i++) {
                float tint = moonColor[i] * influence;
                // A screen blend, 1 - (1 - tint)(1 - c), plus 0.2 × tint; it can exceed 1, so
                // channels are capped afterwards. For c = 0.5 and tint 0.1 this gives 0.55 + 0.02
                // = 0.57. Alpha is left untouched.
                result[i] = tint * 0.2f + (1.0f - (1.0f - tint) * (1.0f - result[i]));
            }
        }

        // Only the upper bound is enforced, and only on the colour channels.
        result[0] = Math.min(result[0], 1.0f);
        result[1] = Math.min(result[1], 1.0f);
        result[2] = Math.min(result[2], 1.0f);
        return result;
    }

    public final void updateGradientTexture() {
        // Cloud cover is refreshed on every call, even when the texture is not rebuilt. A change
        // in cover alone therefore reaches the shader uniform, but reaches the moon tint only at
        // the next rebuild.
        if (sceneState.sceneManager.isTimeIndependent) {
            cloudCover = 0.0f;
        } else {
            String cloudKey = context.getString(R.string.cloudCoverKey);
            cloudCover = preferences.getInt(cloudKey, 0) * 0.01f;
        }
        // Rebuilds only when flagged dirty or when no texture exists.
        if (!textureDirty && skyTexture != 0) return;
        // The old texture is deleted before a new one is generated, so each rebuild replaces it
        // rather than leaking it.
        if (skyTexture != 0) {
            CryptoUtils.deleteTexture(skyTexture);
            skyTexture = 0;
        }
        int[] txHandle = new int[1];
        GLES20.glGenTextures(1, txHandle, 0);
        skyTexture = txHandle[0];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        setClampToEdge();
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Holds 256 texels of 4 bytes each; a direct buffer in native order is what glTexImage2D
        // reads.
        ByteBuffer buf = ByteBuffer.allocateDirect(256 * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < 256; i++) {
            // Dividing by 255 makes the first row sample t = 0 and the last row t = 1.
            float t = i / 255.0f;
            float[] color = sampleGradient(t);
            // Channels are truncated, so 0.5 gives 127. A full 1.0 gives 255, which wraps to the
            // byte -1, whose bit pattern GL reads as unsigned 255.
            buf.put((byte) (int) (color[0] * 255.0f));
            buf.put((byte) (int) (color[1] * 255.0f));
            buf.put((byte) (int) (color[2] * 255.0f));
            buf.put((byte) (int) (color[3] * 255.0f));
        }
        // Rewound so the upload starts at the first texel.
        buf.position(0);
        // Width 1 by height 256, so the vertical texture coordinate alone selects the colour.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 1, 256, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        textureDirty = false;
        // The horizon colour is taken near the bottom of the gradient, at t = 0.96, and is updated
        // only when the texture is rebuilt.
        float[] sample = sampleGradient(0.96f);
        System.arraycopy(sample, 0, skyColor, 0, 4);
    }

    // Rebuilds both quads at the given depth and resets their model matrices.
    public final void updateQuad(float depth, float width, float height) {
        float z = depth;
        planeDepth = depth;
        planeWidth = width;
        planeHeight = height;
        // Order is top-left, bottom-left, top-right, bottom-right, matching texCoords and forming
        // two triangles as a strip.
        vertexData[0] = 0.0f;
        vertexData[1] = 0.0f;
        vertexData[2] = z;
        vertexData[3] = 0.0f;
        vertexData[4] = height + 0.0f;
        vertexData[5] = z;
        vertexData[6] = width + 0.0f;
        vertexData[7] = 0.0f;
        vertexData[8] = z;
        vertexData[9] = width + 0.0f;
        vertexData[10] = height + 0.0f;
        vertexData[11] = z;

        FloatBuffer buffer = vertexBuffer;
        // The buffer of 12 floats (48 bytes) is allocated on first use and overwritten on later
        // calls.
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer = buffer;
        }
        buffer.position(0);
        buffer.put(vertexData);
        buffer.position(0);

        // With an identity model matrix, mvpMatrix equals the projection, so this must run after
        // orthoM has filled projectionMatrix.
        Matrix.setIdentityM(tempMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tempMatrix, 0);

        // The second quad repeats the same rectangle and depth in its own array and buffer.
        altVertexData[0] = 0.0f;
        altVertexData[1] = 0.0f;
        altVertexData[2] = planeDepth;
        altVertexData[3] = 0.0f;
        altVertexData[4] = planeHeight + 0.0f;
        altVertexData[5] = planeDepth;
        altVertexData[6] = planeWidth + 0.0f;
        altVertexData[7] = 0.0f;
        altVertexData[8] = planeDepth;
        altVertexData[9] = planeWidth + 0.0f;
        altVertexData[10] = planeHeight + 0.0f;
        altVertexData[11] = planeDepth;
        FloatBuffer altBuffer = altVertexBuffer;
        if (altBuffer == null) {
            altBuffer = ByteBuffer.allocateDirect(altVertexData.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            altVertexBuffer = altBuffer;
        }
        altBuffer.position(0);
        altVertexBuffer.put(altVertexData);
        altVertexBuffer.position(0);

        // viewProjMatrix ends up as modelMatrix multiplied by identity, so it holds the same
        // values as modelMatrix.
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.multiplyMM(viewProjMatrix, 0, modelMatrix, 0, viewMatrix, 0);
    }

}
