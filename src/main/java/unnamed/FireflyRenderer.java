/*
 * Animates a small swarm of glowing particles over the lower part of the view with OpenGL ES 2.0.
 * The constructor reads an enable preference, builds the shader program, uploads one quad to a
 * vertex buffer and seeds every particle, and onSurfaceChanged then sets a pixel projection and
 * reseeds them at the real size. Each frame, update advances particle ages and eases the fade
 * values, and draw computes each position from its age alone and issues one quad per particle.
 * SceneManager supplies sceneMode and sets nightAmount and targetVisibility, and the GL calls need
 * a current GL context on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvozo.chillwallpaperproject.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FireflyRenderer extends CryptoUtils {

    /**
     * Two triangles forming a unit square centred on the origin, four floats per vertex, so draw
     * reads them with a 16-byte stride and finds the texture coordinates at byte offset 8.
     */
    public static final float[] QUAD_VERTICES =
            {
                    // x, y,    u, v
                    -0.5f, -0.5f, 0.0f, 0.0f,
                    0.5f, -0.5f, 1.0f, 0.0f,
                    -0.5f, 0.5f, 0.0f, 1.0f,
                    0.5f, -0.5f, 1.0f, 0.0f,
                    0.5f, 0.5f, 1.0f, 1.0f,
                    -0.5f, 0.5f, 0.0f, 1.0f
            };

    private static final int NUM_PARTICLES = 15;

    /**
     * Reused for the whole run: a spent particle is reset in place, never replaced.
     */
    public final Firefly[] particles = new Firefly[NUM_PARTICLES];

    /**
     * Linked program built from the firefly shaders; the location fields below are looked up in it
     * once, in the constructor.
     */
    public int program;
    public final int aPositionLocation;
    public final int aTexCoordLocation;

    public final int uMvpLocation;

    public final int uTranslationLocation;

    public final int uScaleLocation;

    public final int uAlphaLocation;

    public final int uColorLocation;

    public final float[] projectionMatrix = new float[16];
    public final float[] viewMatrix = new float[16];
    public final float[] modelMatrix = new float[16];

    public int viewWidth;
    public int viewHeight;

    public final int[] bufferIds = new int[1];
    /**
     * Horizontal scroll in pixels: spawns are offset by it and draw subtracts it, so as it grows,
     * particles shift left on screen.
     */
    public float scrollOffset = 0f;

    /**
     * Added into scrollOffset once per update, scaled by dt; it stays 0 unless another class sets
     * it.
     */
    public float scrollVelocity = 0f;
    /**
     * Top of the band particles spawn in, 40% of the view height, while spawnSpan is the view
     * width; both are 0 until onSurfaceChanged runs.
     */
    public float maxDepth;
    public float spawnSpan;
    public boolean enabled = true;
    /**
     * Fade factor that update moves toward 1 when enabled and toward 0 when not.
     */
    public float alpha = 1.0f;
    public float shimmerScale = 1.0f;
    public float shimmerAmplitude = 1.0f;
    public float tiltFactor = 1.0f;
    public boolean animating = true;
    /**
     * Colours sent to u_Color: coolColor in scene mode 9, warmColor otherwise; draw scales only
     * the RGB parts by particle brightness and passes the fourth part through as is.
     */
    public final float[] warmColor = {1.0f, 0.45f, 0.05f, 1.0f};
    public final float[] coolColor = {0.4f, 0.8f, 1.0f, 0.55f};
    public final SceneManager sceneManager;
    /**
     * Scratch matrix refilled on each draw, kept as a field so drawing allocates no array.
     */
    public final float[] mvpMatrix = new float[16];
    // Set by SceneManager: how far into the night it is (0..1), and the weather's visibility that
    // visibility eases toward (rain and snow hide the fireflies).
    public float nightAmount;
    /**
     * visibility follows targetVisibility gradually in update, so a weather change fades the swarm
     * instead of cutting it.
     */
    public float targetVisibility = 1.0f;
    public float visibility = 1.0f;
    public boolean firstUpdate = true;

    public FireflyRenderer(SceneManager sceneManager,
                           Context context,
                           SharedPreferences sharedPreferences) {
        this.sceneManager = sceneManager;
        enabled = sharedPreferences.getBoolean(context.getString(R.string.fireflyEnabledKey), true);
        // Starting alpha at its end value means no fade plays on the first frames.
        alpha = enabled ? 1f : 0f;

        // GL reads native-order direct memory; 24 floats take 96 bytes, and the buffer is rewound
        // after the put so glBufferData reads from the start.
        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) vertexBuffer.put(QUAD_VERTICES)).position(0);

        program = CryptoUtils.createProgram(
                context,
                "shaders/firefly/firefly.vert",
                "shaders/firefly/firefly.frag",
                "",
                ""
        );
        // Locations are fetched once here and reused on every draw; a name the linked program
        // lacks yields -1.
        uMvpLocation = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        aPositionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        aTexCoordLocation = GLES20.glGetAttribLocation(program, "a_TexCoord");
        uTranslationLocation = GLES20.glGetUniformLocation(program, "u_Translation");
        uScaleLocation = GLES20.glGetUniformLocation(program, "u_Scale");
        uAlphaLocation = GLES20.glGetUniformLocation(program, "u_Alpha");
        uColorLocation = GLES20.glGetUniformLocation(program, "u_Color");

        // The quad is uploaded once as static data; capacity() counts floats, so times 4 gives the
        // byte size, and the buffer is unbound afterwards so later code starts with none bound.
        GLES20.glGenBuffers(1, bufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Seeded while the view size is still 0, so these first particles get zero size and
        // spread; onSurfaceChanged reseeds them all once the size is known.
        for (int i = 0; i < NUM_PARTICLES; i++) {
            particles[i] = new Firefly();
            resetParticle(particles[i], true);
        }
    }

    /** Pixel projection with y growing upward; fireflies live in the lower 40% of the view. */
    public final void onSurfaceChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        maxDepth = height * 0.4f;
        spawnSpan = width;
        // Maps x from 0 to width and y from 0 to height, so units are pixels and y grows upward;
        // the view matrix stays identity.
        Matrix.orthoM(projectionMatrix, 0, 0f, width, 0f, height, -1f, 1f);
        Matrix.setIdentityM(viewMatrix, 0);
        for (Firefly p : particles) {
            resetParticle(p, true);
        }
    }

    /** Ages the fireflies (a spent one respawns) and eases alpha and visibility to their targets. */
    public final void update(float dt) {
        // Fades at one unit per second, clamped to 0..1: disabling at alpha 1 reaches 0 after 1 s
        // of accumulated dt.
        alpha = Math.max(0f, Math.min(1f, alpha + (enabled ? dt : -dt)));
        // Closes a share dt of the remaining gap each frame: at dt 0.1 a gap from 1 toward 0 goes
        // to 0.9, and a dt of 1 or more jumps straight to the target.
        visibility += (targetVisibility - visibility) * Math.min(1f, dt);
        scrollOffset += scrollVelocity * dt;
        for (Firefly p : particles) {
            p.age += dt;
            // A particle whose age reaches its lifespan respawns at age 0, so the swarm size never
            // changes.
            if (p.age >= p.lifespan) {
                resetParticle(p, false);
            }
        }
    }

    public final void draw() {
        // The three factors multiply, so a disabled or hidden swarm, or a nightAmount of 0, skips
        // all drawing and GL setup below 0.001.
        float sceneAlpha = alpha * visibility * nightAmount;
        if (sceneAlpha <= 0.001f) {
            return;
        }
        float[] color = sceneManager.sceneMode == 9 ? coolColor : warmColor;
        float twoPi = (float) (2 * Math.PI);
        useBlended(program, GLES20.GL_ONE);
        // Each firefly is placed by u_Translation and u_Scale, so no model matrix is needed.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(uMvpLocation, 1, false, mvpMatrix, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        // Positions come from the first two floats and texture coordinates from the next two of
        // each 16-byte vertex in the bound buffer.
        GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT, false, 16, 0);
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        GLES20.glVertexAttribPointer(aTexCoordLocation, 2, GLES20.GL_FLOAT, false, 16, 8);
        GLES20.glEnableVertexAttribArray(aTexCoordLocation);
        for (Firefly p : particles) {
            float t = p.age;
            // Shared sway phase in radians; speedScale and frequencyScale stretch time per
            // particle before the per-axis frequencies apply.
            float speed = t * p.speedScale * p.frequencyScale * twoPi;
            // x sums the spawn point minus the scroll, a linear drift, a wide sine sway and a
            // small fast wobble; at age 0 only the spawn point minus the scroll plus
            // amplitudeX·amplitudeScale·sin(phaseX) remain, because drift and wobble start at 0.
            float x = p.scrollPosition - scrollOffset + p.driftX * t
                    + p.amplitudeX * p.amplitudeScale * (float) Math.sin(speed * p.frequencyX + p.phaseX)
                    + p.wobbleRangeX * (float) Math.sin(t * p.wobbleSpeedX);
            // y works the same way from depth, so each particle hovers around its spawn height.
            float y = p.depth + p.driftY * t
                    + p.amplitudeY * p.amplitudeScale * (float) Math.sin(speed * p.frequencyY + p.phaseY)
                    + p.wobbleRangeY * (float) Math.sin(t * p.wobbleSpeedY);
            // Fades in and out over 2 s at both ends of its life, pulses its glow and flickers.
            float life = Math.max(0f, Math.min(1f, Math.min(t, p.lifespan - t) / 2f));
            // The glow dips by at most glowDepth, so with depths of 0.1 to 0.3 it stays between
            // 0.7 and 1.
            float glow = 1f - p.glowDepth * (0.5f + 0.5f * (float) Math.sin(t * p.glowSpeed * twoPi + p.glowPhase));
            // Flicker runs at 10 radians per second scaled by shimmerScale and dips by at most
            // flickerAmount times shimmerAmplitude.
            float flicker = 1f - p.flickerAmount * shimmerAmplitude * (0.5f + 0.5f * (float) Math.sin(t * 10f * shimmerScale + p.flickerPhase));
            GLES20.glUniform2f(uTranslationLocation, x, y);
            GLES20.glUniform1f(uScaleLocation, p.size);
            // The combined alpha is capped at 1 before it reaches the shader.
            GLES20.glUniform1f(uAlphaLocation, Math.min(1f, p.maxAlpha * life * glow * flicker * sceneAlpha));
            // brightness runs from 0.4 to 1.6, so bright particles can push RGB above 1; the alpha
            // part is not scaled.
            GLES20.glUniform4f(uColorLocation, color[0] * p.brightness, color[1] * p.brightness, color[2] * p.brightness, color[3]);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        }
        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aTexCoordLocation);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Blending is switched off after the loop so later draws start without it.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Uniform in [min, max) because Math.random stays below 1; with min above max the result falls
     * in (max, min].
     */
    public static float randomInRange(float min, float max) {
        return (float) (Math.random() * (max - min)) + min;
    }

    public final void resetParticle(Firefly p, boolean randomizeAge) {
        // Spawn x covers one view width starting at the current scroll, so new particles appear on
        // screen wherever the view has scrolled.
        float zOffset = scrollOffset;
        p.scrollPosition = randomInRange(0 + zOffset, spawnSpan + zOffset);
        // Cubing a uniform number skews it toward 0: half the draws fall below 0.125, giving
        // brightness under 0.55 and maxAlpha above 0.95.
        float biasPower = (float) Math.pow(Math.random(), 3);
        float minSize = viewWidth * 0.01f;
        float maxSize = viewWidth * 0.045f;

        // Scene mode 9 uses smaller particles, 0.3% to 3% of the view width instead of 1% to 4.5%.
        if (sceneManager.sceneMode == 9) {
            minSize = viewWidth * 0.003f;
            maxSize = viewWidth * 0.03f;
        }

        p.size = MathHelper.interpolate(maxSize, minSize, biasPower, minSize);
        p.brightness = 0.4f + biasPower * 1.2f;

        // Scene modes 9, 5 and 3 spawn anywhere from the bottom up to maxDepth (half of it in mode
        // 9) with a small sway and an upward drift; other modes spawn high in the band with a wide
        // sway.
        if (sceneManager.sceneMode == 9
                || sceneManager.sceneMode == 5
                || sceneManager.sceneMode == 3) {
            float top = sceneManager.sceneMode == 9 ? maxDepth * 0.5f : maxDepth;
            p.depth = randomInRange(0f, top);
            p.driftX = randomInRange(-viewWidth * 0.05f, viewWidth * 0.05f);
            // driftY is positive here, and y grows upward, so these particles rise over their
            // life.
            p.driftY = randomInRange(viewHeight * 0.002f, viewHeight * 0.015f);
            p.amplitudeX = randomInRange(viewWidth * 0.02f, viewWidth * 0.05f);
            p.amplitudeY = randomInRange(viewHeight * 0.01f, viewHeight * 0.02f);

            p.speedScale = randomInRange(0.8f, 1.5f);
            p.amplitudeScale = randomInRange(0.8f, 1.2f);
            p.frequencyScale = randomInRange(0.9f, 1.3f);
        } else {
            float minZ = 0f;
            float midZ = minZ + (maxDepth - minZ) / 2f;
            float skew = (float) Math.pow(Math.random(), 2.5);
            // skew leans toward 0, so depth leans toward maxDepth: with a height of 1000, maxDepth
            // is 400 and midZ 200, and a skew of 0.1 gives depth 380; depth never falls below
            // midZ.
            p.depth = maxDepth - skew * (maxDepth - midZ);

            p.driftX = randomInRange(-viewWidth * 0.015f, viewWidth * 0.015f);
            // driftY runs from −1% to +0.5% of the height per unit of age, so most of these
            // particles sink slowly.
            p.driftY = randomInRange(-viewHeight * 0.01f, viewHeight * 0.005f);

            // The sway spans 30% to 80% of the width, so these particles cross much of the screen.
            p.amplitudeX = randomInRange(viewWidth * 0.3f, viewWidth * 0.8f);
            p.amplitudeY = randomInRange(viewHeight * 0.1f, viewHeight * 0.25f);

            p.speedScale = randomInRange(0.95f, 1.05f);
            p.amplitudeScale = randomInRange(0.85f, 1.2f);
            p.frequencyScale = randomInRange(0.8f, 1.5f);

        }

        p.phaseX = randomInRange(0f, (float) (2 * Math.PI));
        p.phaseY = randomInRange(0f, (float) (2 * Math.PI));
        p.frequencyX = randomInRange(0.05f, 0.15f);
        p.frequencyY = randomInRange(0.1f, 0.3f);

        p.wobbleSpeedX = randomInRange(1.0f, 2.0f);
        p.wobbleSpeedY = randomInRange(1.0f, 2.0f);
        p.wobbleRangeX = randomInRange(5.0f, 15.0f);
        p.wobbleRangeY = randomInRange(5.0f, 15.0f);
        p.glowPhase = randomInRange(0f, (float) (2 * Math.PI));

        p.glowSpeed = randomInRange(0.4f, 1.8f);
        p.glowDepth = randomInRange(0.1f, 0.3f);
        // Larger bias gives a lower cap on alpha: bias 1 gives 0.6, bias 0 gives 1.
        p.maxAlpha = 1.0f - biasPower * 0.4f;

        p.flickerAmount = randomInRange(0.1f, 0.3f);
        p.flickerPhase = randomInRange(0f, (float) (2 * Math.PI));

        p.lifespan = randomInRange(12f, 25f);               // LifeSpan
        // Initial seeds start at a random age so their lives end at different times; respawns
        // start at 0 and fade in.
        p.age = randomizeAge ? randomInRange(0, p.lifespan) : 0; // Age
    }

}
