/*
 * Draws the aurora as one blended band over the upper sky. initGl must run on the GL thread before
 * draw can show anything. Each draw eases visibility, advances the shader clock and works out
 * alpha from night, place and clouds. It writes half of that alpha into lightData even on frames
 * where it skips drawing, so the landscape light stays current.
 */
package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvozo.chillwallpaperproject.R;

import java.nio.FloatBuffer;

/**
 * Aurora curtains in the upper sky. SceneManager decides where and when: enabled (setting),
 * setScene (every scene with the "all scenes" setting, else the seasonal mountain scenes),
 * nightAmount (time of day) and targetVisibility (place). Clouds hide it. lightData is its light
 * on the landscape (rgb and strength) for WallpaperRenderer.drawLayers.
 */
public final class AuroraRenderer extends CryptoUtils {
    public static final float[] COLOR_LOW = {0.25f, 1f, 0.6f}, COLOR_HIGH = {0.6f, 0.3f, 1f};
    /** The upper sky, where the curtains hang, as a triangle strip. */
    public static final float[] BAND = {-1f, 0.1f, 1f, 0.1f, -1f, 1f, 1f, 1f};

    public final RenderScene scene;
    public final Context context;
    public final SharedPreferences prefs;
    public final String allScenesKey;
    public boolean enabled, sceneAllowed;
    /**
     * visibility eases toward targetVisibility in draw; time is the shader clock, scaled by speed.
     */
    public float speed, nightAmount, targetVisibility = 1f, visibility, alpha, time;
    public boolean firstUpdate = true;
    /**
     * The light keeps COLOR_LOW's rgb; only the strength in index 3 changes.
     */
    public final float[] lightData = {COLOR_LOW[0], COLOR_LOW[1], COLOR_LOW[2], 0f};
    public final FloatBuffer vertexBuffer;
    public float aspect = 1f;

    public int program, positionAttrib, timeUniform, alphaUniform, colorLowUniform, colorHighUniform, aspectUniform;

    public AuroraRenderer(RenderScene scene, Context context, SharedPreferences prefs) {
        this.scene = scene;
        this.context = context;
        this.prefs = prefs;
        allScenesKey = context.getString(R.string.aurora_all_scenes_key);
        enabled = prefs.getBoolean(context.getString(R.string.auroraEnabledKey), true);
        speed = prefs.getFloat(context.getString(R.string.aurora_speed_key), 1f);
        setScene(prefs.getInt(context.getString(R.string.sceneIndexKey), 0));
        vertexBuffer = floatBuffer(BAND);
    }

    public final void setScene(int sceneMode) {
        // Modes 0, 1, 2 and 10 always allow the aurora; any other mode needs the all-scenes
        // setting, which defaults to true.
        boolean seasonal = sceneMode == 0 || sceneMode == 1 || sceneMode == 2 || sceneMode == 10;
        sceneAllowed = prefs.getBoolean(allScenesKey, true) || seasonal;
    }

    public void initGl() {
        program = createProgram(context, "shaders/aurora/aurora.vert", "shaders/aurora/aurora.frag", "", "");
        positionAttrib = glGetAttribLocation(program, "a_Position");
        timeUniform = glGetUniformLocation(program, "u_Time");
        alphaUniform = glGetUniformLocation(program, "u_Alpha");
        colorLowUniform = glGetUniformLocation(program, "u_ColorLow");
        colorHighUniform = glGetUniformLocation(program, "u_ColorHigh");
        aspectUniform = glGetUniformLocation(program, "u_Aspect");
    }

    public void onSurfaceChanged(int width, int height) {
        // A zero height would divide by zero, so the aspect falls back to 1.
        aspect = height > 0 ? width / (float) height : 1f;
    }

    public void draw(float dt) {
        // When disabled, the alpha and the landscape light drop to zero at once instead of fading.
        if (!enabled) {
            alpha = 0f;
            lightData[3] = 0f;
            return;
        }
        // Eases at half the gap per second, and a frame of 2 s or more snaps to the target. For
        // example, dt 0.1 moves visibility from 0 to 0.05 when the target is 1.
        visibility += (targetVisibility - visibility) * Math.min(1f, dt * 0.5f);
        time += dt * speed;
        // Cover is clamped to 0..100, so a cover of 40 gives clear 0.6.
        float clear = 1f - Math.max(0, Math.min(100, scene.sceneManager.cloudCover)) * 0.01f;
        // For example, full night, full visibility and cover 40 give alpha 0.6 and light strength
        // 0.3.
        alpha = sceneAllowed ? nightAmount * visibility * clear : 0f;
        lightData[3] = alpha * 0.5f;
        // Faint or unbuilt: the light data is already set, only the GL work is skipped.
        if (alpha < 0.01f || program == 0) return;

        useBlended(program, GL_ONE);
        glUniform1f(timeUniform, time);
        glUniform1f(alphaUniform, alpha);
        glUniform3fv(colorLowUniform, 1, COLOR_LOW, 0);
        glUniform3fv(colorHighUniform, 1, COLOR_HIGH, 0);
        glUniform1f(aspectUniform, aspect);
        drawQuad(positionAttrib, vertexBuffer);
        // Restores the usual alpha blend so later layers don't draw with the aurora's blend.
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    }
}
