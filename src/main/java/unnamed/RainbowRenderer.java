package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvozo.chillwallpaperproject.R;

import java.nio.FloatBuffer;

/**
 * A rainbow arc, shown while rain (not snow, not a storm) falls with the sun up and the sky not
 * overcast. It is brightest with a low sun (morning and evening) and fades in and out slowly.
 */
public final class RainbowRenderer extends CryptoUtils {
    public final RenderScene scene;
    public final Context context;
    public boolean enabled;
    public float alpha, targetAlpha, aspect = 1f;
    public final float[] center = {0f, -0.45f};
    public float radius = 1.05f;
    public final FloatBuffer vertexBuffer;

    public int program, positionAttrib, centerUniform, radiusUniform, aspectUniform, alphaUniform;

    public RainbowRenderer(RenderScene scene, Context context, SharedPreferences prefs) {
        this.scene = scene;
        this.context = context;
        enabled = prefs.getBoolean(context.getString(R.string.rainbowEnabledKey), true);
        vertexBuffer = floatBuffer(QUAD);
    }

    /** Sets targetAlpha from the weather and the time of day and eases alpha toward it. */
    public final void update(float dt) {
        SceneManager sm = scene.sceneManager;
        boolean[] flags = sm.getPhaseFlags();
        boolean sunUp = flags[1] || flags[2] || flags[3];
        boolean rain = sm.isRaining && !sm.isSnowing && !sm.isStormWeather && sm.precipAmount > 0;
        targetAlpha = rain && sunUp && sm.cloudCover < 80 ? (flags[2] ? 0.35f : 0.6f) : 0f;
        alpha += (targetAlpha - alpha) * Math.min(1f, dt * 0.2f);
    }

    public void initGl() {
        program = createProgram(context, "shaders/rainbow/rainbow.vert", "shaders/rainbow/rainbow.frag", "", "");
        positionAttrib = glGetAttribLocation(program, "a_Position");
        centerUniform = glGetUniformLocation(program, "u_Center");
        radiusUniform = glGetUniformLocation(program, "u_Radius");
        aspectUniform = glGetUniformLocation(program, "u_Aspect");
        alphaUniform = glGetUniformLocation(program, "u_Alpha");
    }

    public void onSurfaceChanged(int width, int height) {
        aspect = height > 0 ? width / (float) height : 1f;
    }

    public void draw(float dt) {
        if (!enabled) {
            alpha = 0f;
            return;
        }
        update(dt);
        if (alpha < 0.01f || program == 0) return;
        useBlended(program, GL_ONE);
        glUniform2fv(centerUniform, 1, center, 0);
        glUniform1f(radiusUniform, radius);
        glUniform1f(aspectUniform, aspect);
        glUniform1f(alphaUniform, alpha);
        drawQuad(positionAttrib, vertexBuffer);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    }
}
