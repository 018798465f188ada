/*
 * Sends a rare light across the night sky. Each frame, draw calls update, which counts down only
 * while the night is clear, then starts a twelve-second flight from one side to the other and sets
 * the light's place and fade. Draw then renders one small quad with the program built in initGl.
 * The countdown, flight state and position are fields that persist between frames.
 * onSurfaceChanged stores the aspect that keeps the quad round.
 */
package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvozo.chillwallpaperproject.R;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * A rare surprise: on a clear night, every few minutes a small light crosses the sky on a
 * wobbling path, then the sky waits again.
 */
public final class EasterEggRenderer extends CryptoUtils {
    /**
     * Flight length in seconds, so t = elapsed / FLIGHT runs from 0 to 1 over one flight.
     */
    private static final float FLIGHT = 12f;

    public final RenderScene scene;
    public final Context context;
    public final Random random = new Random();
    public boolean enabled, flying;
    public float countdown, elapsed, startX, startY, endX, endY, x, y, alpha, aspect = 1f;
    public final FloatBuffer vertexBuffer;

    public int program, positionAttrib, centerUniform, sizeUniform, alphaUniform, timeUniform;

    public EasterEggRenderer(RenderScene scene, Context context, SharedPreferences prefs) {
        this.scene = scene;
        this.context = context;
        enabled = prefs.getBoolean(context.getString(R.string.easterEggsEnabledKey), true);
        // The first wait is 180 to 600 seconds of clear night; the waits after each flight are 300
        // to 900 seconds.
        countdown = 180f + random.nextFloat() * 420f;
        vertexBuffer = floatBuffer(QUAD);
    }

    /** Counts down to the next flight on a clear night and moves the light along its path. */
    public final void update(float dt) {
        SceneManager sm = scene.sceneManager;
        if (!flying) {
            boolean clearNight = sm.getPhaseFlags()[5] && sm.cloudCover < 50;
            // The && skips the subtraction when the night is not clear, so the countdown pauses
            // instead of running on.
            if (clearNight && (countdown -= dt) <= 0f) {
                boolean leftToRight = random.nextBoolean();
                // Starting at ±1.2, just past the clip-space edge at ±1, the light enters and
                // leaves off screen.
                startX = leftToRight ? -1.2f : 1.2f;
                endX = -startX;
                startY = 0.4f + random.nextFloat() * 0.4f;
                endY = 0.4f + random.nextFloat() * 0.4f;
                elapsed = 0f;
                flying = true;
            }
            // Alpha stays 0 on the frame a flight starts, so the light first shows on the next
            // frame.
            alpha = 0f;
            return;
        }
        elapsed += dt;
        float t = elapsed / FLIGHT;
        if (t >= 1f) {
            flying = false;
            countdown = 300f + random.nextFloat() * 600f;
            alpha = 0f;
            return;
        }
        x = startX + (endX - startX) * t;
        y = startY + (endY - startY) * t + 0.03f * (float) Math.sin(elapsed * 3f);
        // Fades in and out over an eighth of the flight each, 1.5 s. At elapsed 0.75 s, t = 0.0625
        // and alpha = 0.5; from t = 0.125 to 0.875 alpha is 1.
        alpha = Math.min(1f, Math.min(t, 1f - t) * 8f);
    }

    public void initGl() {
        program = createProgram(context, "shaders/easter_egg/easter_egg.vert", "shaders/easter_egg/easter_egg.frag", "", "");
        positionAttrib = glGetAttribLocation(program, "a_Position");
        centerUniform = glGetUniformLocation(program, "u_Center");
        sizeUniform = glGetUniformLocation(program, "u_Size");
        alphaUniform = glGetUniformLocation(program, "u_Alpha");
        timeUniform = glGetUniformLocation(program, "u_Time");
    }

    public void onSurfaceChanged(int width, int height) {
        // A zero height keeps aspect at 1 instead of dividing by zero.
        aspect = height > 0 ? width / (float) height : 1f;
    }

    public void draw(float dt) {
        if (!enabled) return;
        update(dt);
        // Update has already run, so the countdown and flight advance even on frames where nothing
        // is drawn.
        if (alpha < 0.01f || program == 0) return;
        useBlended(program, GL_ONE_MINUS_SRC_ALPHA);
        glUniform2f(centerUniform, x, y);
        // Dividing x by the aspect keeps the quad square on screen: at aspect 0.5 its half-width
        // in clip x is 0.06.
        glUniform2f(sizeUniform, 0.03f / aspect, 0.03f);
        glUniform1f(alphaUniform, alpha);
        glUniform1f(timeUniform, elapsed);
        drawQuad(positionAttrib, vertexBuffer);
    }
}
