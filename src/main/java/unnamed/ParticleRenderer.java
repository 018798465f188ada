/*
 * Keeps a fixed pool of 60 particles given random position, depth, speed and sway phase at
 * construction; each draw advances every particle, packs the visible ones into one shared array
 * and issues a single point draw. After intensity changes, updateDensity must be called, since
 * only it recomputes activeCount.
 */
package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvozo.chillwallpaperproject.R;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Floating motes drifting through the scene. SceneManager gives their colour (colorRgba, from the
 * scene's light), the scene mode (speed range) and the precipitation (intensity: how many of the
 * pool show). They sink slowly, sway, follow the wind and wrap around the screen; nearer ones
 * (greater depth) are larger and faster.
 */
public final class ParticleRenderer extends CryptoUtils {
    /**
     * Each point packs x, y, size in pixels and alpha, matching the 2, 1, 1 attribute widths
     * passed in draw.
     */
    private static final int MAX_PARTICLES = 60, FLOATS_PER_VERTEX = 4;

    public final RenderScene scene;
    public final Context context;
    public boolean enabled;
    public float dayProgress;
    public boolean[] phaseFlags;
    public final int[] argbBuffer = new int[4];
    public int color, sceneMode, activeCount;
    public final float[] colorRgba = {1f, 1f, 1f, 1f};
    public float lastSceneMode = -1f, minSpeed = 0.03f, maxSpeed = 0.08f, intensity;
    public final ArrayList<Particle> particles = new ArrayList<>();
    public final float[] vertexData = new float[MAX_PARTICLES * FLOATS_PER_VERTEX];
    public final FloatBuffer vertexBuffer;
    public float viewHeight = 1f;

    public int program, positionAttrib, sizeAttrib, alphaAttrib, colorUniform;

    public ParticleRenderer(RenderScene scene, Context context, SharedPreferences prefs) {
        this.scene = scene;
        this.context = context;
        enabled = prefs.getBoolean(context.getString(R.string.particlesEnabledKey), true);
        for (int i = 0; i < MAX_PARTICLES; i++) {
            Particle p = new Particle();
            p.posX = randomRange(-1f, 1f);
            p.posY = randomRange(-1f, 1f);
            p.depth = randomRange(0f, 1f);
            // Depth scales speed by 0.5 to 1.5, so a particle of depth 1 whose random base is 0.08
            // falls 0.12 units per second.
            p.speed = (p.depth + 0.5f) * randomRange(minSpeed, maxSpeed);
            p.phase = randomRange(0f, 6.2831855f);
            particles.add(p);
        }
        // intensity is still 0 here, so 15 of the 60 slots start active.
        updateDensity();
        vertexBuffer = floatBuffer(vertexData);
    }

    public static float randomRange(float min, float max) {
        // Turns the min/max pair into MathUtils' span and min; the result lies in [min, max).
        return MathUtils.randomRange(RandomizedApplication.random, max - min, min);
    }

    /** Speed range of a scene: sand blows fast over the dunes, motes hang still over water. */
    public final void applySceneMode(int mode) {
        if (mode == 4) {
            minSpeed = 0.12f;
            maxSpeed = 0.25f;
        } else if (mode == 3 || mode == 5 || mode == 9) {
            minSpeed = 0.015f;
            maxSpeed = 0.04f;
        } else {
            minSpeed = 0.03f;
            maxSpeed = 0.08f;
        }
    }

    /** More precipitation shows more of the pool; a quarter always floats. */
    public final void updateDensity() {
        // Intensity 0.1 gives round(60 × 0.5) = 30; from 0.3 upward the count reaches the cap of
        // 60.
        activeCount = Math.min(MAX_PARTICLES, Math.round(MAX_PARTICLES * (0.25f + 2.5f * intensity)));
    }

    public void initGl() {
        program = createProgram(context, "shaders/particle/particle.vert", "shaders/particle/particle.frag", "", "");
        positionAttrib = glGetAttribLocation(program, "a_Position");
        sizeAttrib = glGetAttribLocation(program, "a_Size");
        alphaAttrib = glGetAttribLocation(program, "a_Alpha");
        colorUniform = glGetUniformLocation(program, "u_Color");
    }

    public void onSurfaceChanged(int width, int height) {
        viewHeight = Math.max(1, height);
    }

    public void draw(float dt) {
        if (!enabled) return;
        WindState wind = scene.windState;
        // Without a wind state the particles only sway and sink.
        float windX = wind != null ? wind.dirX() : 0f;
        int vert = 0;
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            p.phase += dt;
            // With windX 1, speed 0.05 and no sway, the drift is 0.6 × 0.05 × 4 = 0.12 units per
            // second.
            p.posX += (windX * 0.6f + 0.1f * (float) Math.sin(p.phase * 0.7f)) * p.speed * dt * 4f;
            p.posY -= p.speed * dt;
            // Wrapping at ±1.05, past the -1..1 edges, lets a particle leave fully before
            // reappearing opposite.
            if (p.posY < -1.05f) p.posY = 1.05f;
            if (p.posX > 1.05f) p.posX = -1.05f;
            else if (p.posX < -1.05f) p.posX = 1.05f;
            // Slots past the active count fade out rather than vanish.
            float target = i < activeCount ? 0.35f + 0.5f * p.depth : 0f;
            // Eases at rate 1 per second; any dt of 1 or more jumps straight to the target.
            p.alpha += (target - p.alpha) * Math.min(1f, dt);
            // Invisible particles are not packed, so vert counts only drawn points.
            if (p.alpha < 0.01f) continue;
            vertexData[vert++] = p.posX;
            vertexData[vert++] = p.posY;
            // Point size follows the view height: on 1920 pixels it runs from 3.84 at depth 0 to
            // 15.36 at depth 1.
            vertexData[vert++] = viewHeight * (0.002f + 0.006f * p.depth);
            vertexData[vert++] = p.alpha;
        }
        // Nothing is visible, or initGl has not built the program yet.
        if (vert == 0 || program == 0) return;

        vertexBuffer.position(0);
        vertexBuffer.put(vertexData, 0, vert);
        useBlended(program, GL_ONE_MINUS_SRC_ALPHA);
        glUniform4fv(colorUniform, 1, colorRgba, 0);
        drawVertices(GL_POINTS, vert / FLOATS_PER_VERTEX, vertexBuffer, new int[] {positionAttrib, sizeAttrib, alphaAttrib}, 2, 1, 1);
    }
}
