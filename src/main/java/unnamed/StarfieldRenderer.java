/*
 * Builds a seeded field of 8000 stars on a unit sphere and draws them with OpenGL ES 2.0; the star
 * shader handles screen placement, twinkle and fade. initGl compiles the program and caches its
 * locations, and onSurfaceChanged records the viewport and display density. generateStars fills
 * one vertex buffer object and one index buffer object, update refreshes the clock and fade each
 * frame, and draw binds everything for a single indexed draw. Each star is four vertices that
 * share its angles, size, brightness, twinkle and color and differ only in corner. All GL calls
 * need a current context on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.preference.PreferenceManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

public final class StarfieldRenderer extends CryptoUtils {
    public final Context context;
    /**
     * Star scale read from ConfigProvider under "stars" and passed to applyMvpMatrix on every
     * draw.
     */
    public final float configScale;
    /**
     * Read once from preferences in the constructor, with default 1, and sent to u_Hemisphere as a
     * float; later preference changes reach the shader only if this field is set.
     */
    public int hemisphere;
    public final String hemisphereKey;
    /**
     * Fixed at 35.7 degrees, about 0.623 radians, and sent to u_Latitude on each draw.
     */
    public final float latitudeRadians;
    public final SunRenderer sunRenderer;
    public final SharedPreferences prefs;
    public int programHandle;
    public float viewportX;
    public float viewportY;
    public float density;
    public int uniformViewportLocation;
    public int uniformDensityLocation;
    public int uniformTimeLocation;
    public int uniformFadeLocation;
    public int uniformDriftLocation;
    public int uniformScaleLocation;
    public int uniformTiltLocation;
    public int uniformBrightnessLocation;
    public int uniformTwinkleLocation;
    public int uniformOffsetLocation;
    public int uniformGlowLocation;
    public int uniformLatitudeLocation;
    public int uniformHemisphereLocation;
    public int positionLocation;
    public int paramsLocation;
    public int colorLocation;
    public int cornerLocation;
    /**
     * These non-zero defaults let generateStars run before the first onSurfaceChanged; it skips
     * only when a size is zero or negative.
     */
    public int screenWidth = 1080;
    public int screenHeight = 1920;
    public float scale = 1.0f;
    /**
     * Buffer object names, where 0 means not yet generated; generateStars checks this so that
     * repeated calls reuse the same two buffers.
     */
    public final int[] vertexBufferId = new int[1];
    public final int[] indexBufferId = new int[1];
    /**
     * Set only after both buffers are uploaded; draw does nothing until then.
     */
    public boolean dataReady = false;
    public boolean isInitialized;
    public boolean isPaused;
    public float initialOffset = -1.0f;
    public float timeOffset = 0.0f;
    public float rotation = 0.0f;
    /**
     * Reference point for the twinkle clock in update, taken when the renderer is constructed.
     */
    public long startTimeNanos = System.nanoTime();
    public float fade = 0.0f;
    public float tilt = -0.33f;
    public float brightness = 1.0f;
    public float twinkle = 1.0f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
    public float glow = 0.0f;
    /**
     * Scaled by 0.05 before it reaches u_Drift, so a drift of 1 sends 0.05.
     */
    public float drift = 0.0f;
    public final float[] projectionMatrix = new float[16];
    public final float[] viewMatrix = new float[16];
    public final float[] modelMatrix = new float[16];
    public int lastState = -1;

    public StarfieldRenderer(Context context, SunRenderer sunRenderer, SharedPreferences sharedPreferences) {
        this.context = context;
        this.sunRenderer = sunRenderer;
        if (sharedPreferences == null) {
            // A null preferences argument falls back to the app's default SharedPreferences.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        this.prefs = sharedPreferences;
        this.configScale = ConfigProvider.getInstance().getFloat("stars");
        context.getString(com.talvozo.chillwallpaperproject.R.string.latitudeKey);
        context.getString(com.talvozo.chillwallpaperproject.R.string.longitudeKey);
        this.latitudeRadians = (float) Math.toRadians(35.7d);
        this.hemisphereKey = context.getString(com.talvozo.chillwallpaperproject.R.string.hemisphere);
        this.hemisphere = sharedPreferences.getInt(this.hemisphereKey, 1);
    }

    /** GL set-up: the star program and its locations. */
    public final void initGl() {
        // If this handle is 0, draw returns early.
        int program = createProgram(this.context, "shaders/stars/stars.vert", "shaders/stars/stars.frag", "", "");
        this.programHandle = program;
        // GL returns -1 for a name that the linked shader lacks or has optimised away.
        this.positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        this.paramsLocation = GLES20.glGetAttribLocation(program, "a_Params");
        this.colorLocation = GLES20.glGetAttribLocation(program, "a_Color");
        this.cornerLocation = GLES20.glGetAttribLocation(program, "a_Corner");
        this.uniformViewportLocation = GLES20.glGetUniformLocation(program, "u_Viewport");
        this.uniformDensityLocation = GLES20.glGetUniformLocation(program, "u_Density");
        this.uniformTimeLocation = GLES20.glGetUniformLocation(program, "u_Time");
        this.uniformFadeLocation = GLES20.glGetUniformLocation(program, "u_Fade");
        this.uniformDriftLocation = GLES20.glGetUniformLocation(program, "u_Drift");
        this.uniformScaleLocation = GLES20.glGetUniformLocation(program, "u_StarScale");
        this.uniformTiltLocation = GLES20.glGetUniformLocation(program, "u_Tilt");
        this.uniformBrightnessLocation = GLES20.glGetUniformLocation(program, "u_Brightness");
        this.uniformTwinkleLocation = GLES20.glGetUniformLocation(program, "u_Twinkle");
        this.uniformOffsetLocation = GLES20.glGetUniformLocation(program, "u_Offset");
        this.uniformGlowLocation = GLES20.glGetUniformLocation(program, "u_Glow");
        this.uniformLatitudeLocation = GLES20.glGetUniformLocation(program, "u_Latitude");
        this.uniformHemisphereLocation = GLES20.glGetUniformLocation(program, "u_Hemisphere");
        this.isInitialized = true;
    }

    public final void onSurfaceChanged(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.viewportX = width;
        this.viewportY = height;
        // Density comes from the display metrics and goes to u_Density; the star buffers are not
        // rebuilt here.
        this.density = this.context.getResources().getDisplayMetrics().density;
        // The shader places the stars from their sphere angles; the matrices stay the identity.
        Matrix.setIdentityM(this.projectionMatrix, 0);
        Matrix.setIdentityM(this.viewMatrix, 0);
        Matrix.setIdentityM(this.modelMatrix, 0);
    }

    /**
     * Per frame, before draw: the twinkle clock and the night fade, which is the aurora's night
     * amount from SceneManager.updateEffects (1 at night, 0 by day).
     */
    public final void update(SceneManager scene) {
        // Seconds since construction as a float; e.g. 2.5e9 ns elapsed gives 2.5.
        this.timeOffset = (System.nanoTime() - this.startTimeNanos) / 1.0E9f;
        this.fade = scene.renderer.auroraRenderer.nightAmount;
    }

    public final void generateStars(long seed) {
        // A zero or negative size skips generation and leaves dataReady unchanged.
        if (this.screenWidth <= 0 || this.screenHeight <= 0) {
            return;
        }
        // Seeding makes the layout repeatable, because the loop draws from this generator in a
        // fixed order.
        Random random = new Random(seed);
        // 8000 stars, 4 vertices per star, 11 floats per vertex
        float[] vertices = new float[352000];
        // 8000 stars, 2 triangles per star
        short[] indices = new short[48000];
        // Quad corners in the star's local frame: x runs from 0 to 1 and y from -0.5 to 0.5,
        // copied into the last two floats of each vertex.
        float[][] corners = {new float[]{0.0f, -0.5f}, new float[]{1.0f, -0.5f}, new float[]{1.0f, 0.5f}, new float[]{0.0f, 0.5f}};
        int vertexOffset = 0;
        int indexOffset = 0;
        for (int star = 0; star < 8000; star++) {
            float placement = random.nextFloat();
            float colorB = 1.0f;
            float x;
            float y;
            float z;
            // About 35% of stars go to the band; the rest are spread evenly.
            if (placement < 0.35f) {
                // Place the star near a tilted band across the sky
                float bandAngle = (float) (random.nextFloat() * 2.0d * Math.PI);
                // Gaussian angular distance from the band's centre line with standard deviation
                // 0.32 radians, so most band stars lie within about 0.64 radians of it.
                double bandOffset = (float) (random.nextGaussian() * 0.32d);
                float cosOffset = (float) Math.cos(bandOffset);
                double bandAngleD = bandAngle;
                float bandX = (float) Math.cos(bandAngleD) * cosOffset;
                float bandY = cosOffset * (float) Math.sin(bandAngleD);
                float bandZ = (float) Math.sin(bandOffset);
                // Each row of this fixed 3x3 mix is close to unit length, so the result stays near
                // the unit sphere; acos below still clamps z against rounding.
                x = -0.198f * bandZ + (0.101f * bandY + 0.975f * bandX);
                y = -0.868f * bandZ + (0.445f * bandY + -0.222f * bandX);
                z = bandZ * 0.456f + (bandY * 0.89f + bandX * 0.0f);
            } else {
                // Uniformly distributed point on the unit sphere
                z = 1.0f - random.nextFloat() * 2.0f;
                // max(0, ...) stops rounding from passing a tiny negative to sqrt when z is near
                // ±1.
                float radius = (float) Math.sqrt(Math.max(0.0f, 1.0f - z * z));
                double angle = (float) (random.nextFloat() * 2.0d * Math.PI);
                x = (float) Math.sin(angle) * radius;
                y = radius * (float) Math.cos(angle);
            }
            // Polar angle from +z, clamped so acos never gets a value just outside [-1, 1]; e.g. z
            // = 1 gives 0 and z = -1 gives π.
            float polar = (float) Math.acos(Math.max(-1.0f, Math.min(1.0f, z)));
            // atan2(x, y) measures azimuth from the +y axis toward +x, in (-π, π].
            float azimuth = (float) Math.atan2(x, y);
            float sizeClass = random.nextFloat();
            float phase = (float) (random.nextFloat() * 2.0d * Math.PI);
            float starSize;
            float starBrightness;
            float twinkleRate;
            // Size classes: 82% small, 14% medium and 4% large, each with its own size, brightness
            // and twinkle ranges.
            if (sizeClass < 0.82f) {
                starSize = MathUtils.randomRange(random, 9.0E-4f, 0.0018f);
                // Small brightness runs from 0.22 × 1.15 = 0.253 up to 0.54 × 1.15 = 0.621.
                starBrightness = Math.min(1.0f, ((random.nextFloat() * 0.32f) + 0.22f) * 1.15f);
                twinkleRate = MathUtils.randomRange(random, 1.8f, 1.0f);
            } else if (sizeClass < 0.96f) {
                starSize = MathUtils.randomRange(random, 0.0014f, 0.0036f);
                // Medium brightness spans 0.7475 to about 1.0, clamped to 1 at the top.
                starBrightness = Math.min(1.0f, ((random.nextFloat() * 0.22f) + 0.65f) * 1.15f);
                twinkleRate = MathUtils.randomRange(random, 2.2f, 1.6f);
            } else {
                starSize = MathUtils.randomRange(random, 0.0022f, 0.0062f);
                // Large stars always clamp to 1, since the lowest value, 0.9 × 1.15, is already
                // 1.035.
                starBrightness = Math.min(1.0f, ((random.nextFloat() * 0.1f) + 0.9f) * 1.15f);
                twinkleRate = MathUtils.randomRange(random, 2.8f, 2.0f);
            }
            float colorChoice = random.nextFloat();
            float colorR;
            float colorG;
            // Color mix: 50% near-white, 30% blue-tinted (0.85, 0.92, 1.0) and 20% warm (1.0,
            // 0.88, 0.74); colorB stays 1 except in the warm case.
            if (colorChoice < 0.5f) {
                colorR = 0.98f;
                colorG = 0.99f;
            } else if (colorChoice < 0.8f) {
                colorR = 0.85f;
                colorG = 0.92f;
            } else {
                colorG = 0.88f;
                colorR = 1.0f;
                colorB = 0.74f;
            }
            // First vertex index of this star; the largest, 7999 × 4 = 31996, plus 3 still fits in
            // a short.
            short base = (short) (star * 4);
            for (float[] corner : corners) {
                // Vertex layout of 11 floats: polar and azimuth, then size, brightness, phase and
                // twinkle rate, then RGB, then corner x and y; the offsets in draw depend on this
                // order.
                vertices[vertexOffset] = polar;
                vertices[vertexOffset + 1] = azimuth;
                vertices[vertexOffset + 2] = starSize;
                vertices[vertexOffset + 3] = starBrightness;
                vertices[vertexOffset + 4] = phase;
                vertices[vertexOffset + 5] = twinkleRate;
                vertices[vertexOffset + 6] = colorR;
                vertices[vertexOffset + 7] = colorG;
                vertices[vertexOffset + 8] = colorB;
                vertices[vertexOffset + 9] = corner[0];
                vertices[vertexOffset + 10] = corner[1];
                vertexOffset += 11;
            }
            // Two triangles, (0,1,2) and (0,2,3), cover the quad.
            indices[indexOffset] = base;
            indices[indexOffset + 1] = (short) (base + 1);
            indices[indexOffset + 2] = (short) (base + 2);
            indices[indexOffset + 3] = base;
            indices[indexOffset + 4] = (short) (base + 2);
            indices[indexOffset + 5] = (short) (base + 3);
            indexOffset += 6;
        }
        // Both names are generated together, so checking the vertex name alone also covers the
        // index buffer.
        if (this.vertexBufferId[0] == 0) {
            GLES20.glGenBuffers(1, this.vertexBufferId, 0);
            GLES20.glGenBuffers(1, this.indexBufferId, 0);
        }
        // Native byte order matches what GL reads for floats and shorts; position is reset to 0 so
        // the upload starts at the first element.
        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);
        ShortBuffer indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(indices).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBufferId[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.length * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);
        // Unbound afterwards so that later GL calls elsewhere do not write into these buffers.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBufferId[0]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.length * 2, indexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        this.dataReady = true;
    }

    public final void draw() {
        // Skips drawing while paused, before generateStars has uploaded data, or while no program
        // handle is set.
        if (this.isPaused || !this.dataReady || this.programHandle == 0) {
            return;
        }
        // Standard alpha blending over whatever was drawn before.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(this.programHandle);
        applyMvpMatrix(this.programHandle, this.projectionMatrix, this.viewMatrix, this.modelMatrix, this.configScale);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.vertexBufferId[0]);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.indexBufferId[0]);
        // A stride of 44 is 11 floats × 4 bytes; offsets 0, 8, 24 and 36 select the angle pair,
        // the four parameters, the color and the corner.
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 44, 0);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        GLES20.glVertexAttribPointer(this.paramsLocation, 4, GLES20.GL_FLOAT, false, 44, 8);
        GLES20.glEnableVertexAttribArray(this.paramsLocation);
        GLES20.glVertexAttribPointer(this.colorLocation, 3, GLES20.GL_FLOAT, false, 44, 24);
        GLES20.glEnableVertexAttribArray(this.colorLocation);
        GLES20.glVertexAttribPointer(this.cornerLocation, 2, GLES20.GL_FLOAT, false, 44, 36);
        GLES20.glEnableVertexAttribArray(this.cornerLocation);
        GLES20.glUniform2f(this.uniformViewportLocation, this.viewportX, this.viewportY);
        GLES20.glUniform1f(this.uniformDensityLocation, this.density);
        GLES20.glUniform1f(this.uniformTimeLocation, this.timeOffset);
        GLES20.glUniform1f(this.uniformFadeLocation, this.fade);
        GLES20.glUniform1f(this.uniformDriftLocation, this.drift * 0.05f);
        GLES20.glUniform1f(this.uniformScaleLocation, this.scale);
        GLES20.glUniform1f(this.uniformTiltLocation, this.tilt);
        GLES20.glUniform1f(this.uniformBrightnessLocation, this.brightness);
        GLES20.glUniform1f(this.uniformTwinkleLocation, this.twinkle);
        GLES20.glUniform2f(this.uniformOffsetLocation, this.offsetX, this.offsetY);
        GLES20.glUniform1f(this.uniformGlowLocation, this.glow);
        GLES20.glUniform1f(this.uniformLatitudeLocation, this.latitudeRadians);
        GLES20.glUniform1f(this.uniformHemisphereLocation, (float) this.hemisphere);
        // 48000 indices make 16000 triangles, two per star.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 48000, GLES20.GL_UNSIGNED_SHORT, 0);
        // Bindings, attribute arrays, program and blending are all reset, so the next renderer
        // starts from plain GL state.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.paramsLocation);
        GLES20.glDisableVertexAttribArray(this.colorLocation);
        GLES20.glDisableVertexAttribArray(this.cornerLocation);
        GLES20.glUseProgram(0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
