/*
 * Caches the localized phase names and the enabled flag at construction; each frame draw eases
 * alpha, publishes moonlight in lightData and, once initGl has built the shader, draws one quad
 * with the phase uniforms. update must precede updatePhase, since litSide reads the waning flag it
 * sets.
 */
package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvozo.chillwallpaperproject.R;

import java.nio.FloatBuffer;

/**
 * The moon disc. SunRenderer places it (moonX/moonY in clip space, rotation), sets its lit
 * share (phaseFactor 0..1, from the illumination) and its target alpha, then calls updatePhase.
 * The lit side follows the phase name (waxing: right, waning: left), mirrored in the southern
 * hemisphere; the terminator runs from 1 (nothing lit) to -1 (all lit).
 */
public final class MoonRenderer extends CryptoUtils {
    public final RenderScene scene;
    public final Context context;
    public final SharedPreferences prefs;
    public SceneManager sceneManager;
    public final String moonPhaseKey, waxingCrescentName, firstQuarterName, waxingGibbousName;
    public final String waningGibbousName, lastQuarterName, waningCrescentName;
    public boolean enabled, active, waning;
    /**
     * moonY starts at -2, below clip space's -1 edge, so a moon not yet placed stays off screen.
     */
    public float moonX, moonY = -2f, rotation, direction = 1f, earthShineAmount, shadowDepthAmount;
    /**
     * These defaults give a half moon lit on the right; updatePhase turns phaseFactor 0.5 into
     * terminator 0.
     */
    public float phaseFactor = 0.5f, manualPhase, terminator, litSide = 1f;
    /**
     * alphaAmount is the target and alpha the eased current value; size is a clip-space height
     * that draw narrows by aspect.
     */
    public float alphaAmount, alpha, alphaScale = 1f, size = 0.08f, aspect = 1f;
    public final float[] position = new float[2];
    /** Moonlight on the landscape (rgb and strength) for WallpaperRenderer.drawLayers. */
    public final float[] lightData = {0.75f, 0.8f, 0.95f, 0f};
    public final FloatBuffer vertexBuffer;

    public int program, positionAttrib, centerUniform, sizeUniform, rotationUniform, terminatorUniform;
    public int litSideUniform, earthShineUniform, shadowDepthUniform, directionUniform, alphaUniform;

    public MoonRenderer(RenderScene scene, Context context, SharedPreferences prefs) {
        this.scene = scene;
        this.context = context;
        this.prefs = prefs;
        this.sceneManager = scene.sceneManager;
        moonPhaseKey = context.getString(R.string.moonPhaseKey);
        waxingCrescentName = context.getString(R.string.waxing_crescent);
        firstQuarterName = context.getString(R.string.first_quarter);
        waxingGibbousName = context.getString(R.string.waxing_gibbous);
        waningGibbousName = context.getString(R.string.waning_gibbous);
        lastQuarterName = context.getString(R.string.last_quarter);
        waningCrescentName = context.getString(R.string.waning_crescent);
        enabled = prefs.getBoolean(context.getString(R.string.moonEnabledKey), true);
        vertexBuffer = floatBuffer(QUAD);
    }

    /** Reads the current phase name: whether the moon is waning. */
    public final void update() {
        // With no stored phase the moon counts as waxing; names match case-insensitively against
        // the localized strings, so stored values must use the same names.
        String phase = prefs.getString(moonPhaseKey, waxingCrescentName);
        waning = phase.equalsIgnoreCase(waningGibbousName) || phase.equalsIgnoreCase(lastQuarterName)
                || phase.equalsIgnoreCase(waningCrescentName);
    }

    /** Turns phaseFactor (lit share) into the terminator and lit side; fuller moons shine more. */
    public final void updatePhase() {
        // Clamps the lit share: phaseFactor 0.25 gives terminator 0.5 and alphaScale 0.475.
        float lit = Math.max(0f, Math.min(1f, phaseFactor));
        terminator = 1f - 2f * lit;
        // Each factor flips the side, so a waning moon in the southern hemisphere gives -1 × -1
        // and is lit on the right.
        litSide = (waning ? -1f : 1f) * (sceneManager.isSouthern ? -1f : 1f);
        // alphaScale runs from 0.3 to 1 and scales only lightData, not the drawn disc.
        alphaScale = 0.3f + 0.7f * lit;
    }

    /**
     * Returns the same array each call, overwritten, so a caller keeping it sees later positions.
     */
    public final float[] getMoonPosition() {
        position[0] = moonX;
        position[1] = moonY;
        return position;
    }

    public void initGl() {
        // Needs a current GL context; until it runs program stays 0 and draw skips the quad.
        program = createProgram(context, "shaders/moon/moon.vert", "shaders/moon/moon.frag", "", "");
        positionAttrib = glGetAttribLocation(program, "a_Position");
        centerUniform = glGetUniformLocation(program, "u_Center");
        sizeUniform = glGetUniformLocation(program, "u_Size");
        rotationUniform = glGetUniformLocation(program, "u_Rotation");
        terminatorUniform = glGetUniformLocation(program, "u_Terminator");
        litSideUniform = glGetUniformLocation(program, "u_LitSide");
        earthShineUniform = glGetUniformLocation(program, "u_EarthShine");
        shadowDepthUniform = glGetUniformLocation(program, "u_ShadowDepth");
        directionUniform = glGetUniformLocation(program, "u_Direction");
        alphaUniform = glGetUniformLocation(program, "u_Alpha");
    }

    public void onSurfaceChanged(int width, int height) {
        aspect = height > 0 ? width / (float) height : 1f;
    }

    public void draw(float dt) {
        if (!enabled) {
            // Zeroing alpha makes a re-enabled moon fade in and keeps a disabled one from lighting
            // the landscape.
            alpha = 0f;
            lightData[3] = 0f;
            return;
        }
        // Eases at rate 2 per second: with dt 0.1 alpha closes 20% of the gap, and any dt of 0.5
        // or more jumps straight to the target.
        alpha += (alphaAmount - alpha) * Math.min(1f, dt * 2f);
        // Set before the early return, so moonlight follows the fade even while the shader is not
        // built.
        lightData[3] = alpha * alphaScale;
        if (alpha < 0.01f || program == 0) return;

        useBlended(program, GL_ONE_MINUS_SRC_ALPHA);
        glUniform2f(centerUniform, moonX, moonY);
        // On a 1080x1920 portrait surface aspect is 0.5625, so x is 0.142 and y 0.08, each about
        // 77 pixels.
        glUniform2f(sizeUniform, size / aspect, size);
        glUniform1f(rotationUniform, (float) Math.toRadians(rotation));
        glUniform1f(terminatorUniform, terminator);
        glUniform1f(litSideUniform, litSide);
        glUniform1f(earthShineUniform, earthShineAmount);
        glUniform1f(shadowDepthUniform, shadowDepthAmount);
        glUniform1f(directionUniform, direction);
        glUniform1f(alphaUniform, alpha);
        drawQuad(positionAttrib, vertexBuffer);
    }
}
