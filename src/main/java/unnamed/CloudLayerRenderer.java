package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvozo.chillwallpaperproject.R;

import java.nio.FloatBuffer;

/**
 * Cloud sheets across the sky: layer 0 low, 1 mid, 2 high, each as dense as the weather's cover
 * for that level (SceneManager.getCloudLayerCover), and layer 3 a fog bank on foggy or misty
 * weather. RenderScene.cloudLayerLimit caps how many layers a scene shows. With drift on, the
 * sheets move with the wind along the clock (currentHour), so they keep their place over time.
 */
public final class CloudLayerRenderer extends CryptoUtils {
    public static final int LAYERS = 4;
    /** Bottom and top of each layer's band in clip space. */
    public static final float[][] BANDS = {{-0.1f, 0.45f}, {0.25f, 0.8f}, {0.55f, 1.05f}, {-1f, 0.05f}};
    public static final float[] DRIFT_SPEEDS = {0.012f, 0.008f, 0.004f, 0.003f};

    public final RenderScene scene;
    public final Context context;
    public boolean fogEnabled, driftEnabled;
    public float currentHour, sinceHour, lastHour = -1f;
    public final float[] shownCover = new float[LAYERS], offset = new float[LAYERS];
    public final float[] skyColors = CloudRenderer.SKY_COLORS.clone();
    public final float[] color = new float[3];
    /** Each layer's band as a triangle strip across the view. */
    public final FloatBuffer[] bandQuads = new FloatBuffer[LAYERS];
    public float aspect = 1f;

    public int program, positionAttrib, coverUniform, offsetUniform, colorUniform, layerUniform, aspectUniform;

    public CloudLayerRenderer(RenderScene scene, Context context, SharedPreferences prefs) {
        this.scene = scene;
        this.context = context;
        fogEnabled = prefs.getBoolean(context.getString(R.string.fogEnabledKey), true);
        driftEnabled = prefs.getBoolean(context.getString(R.string.cloud_drift_key), true);
        for (int i = 0; i < LAYERS; i++) {
            float y0 = BANDS[i][0], y1 = BANDS[i][1];
            bandQuads[i] = floatBuffer(new float[] {-1f, y0, 1f, y0, -1f, y1, 1f, y1});
        }
    }

    public final void setColors(int[] colors) {
        CloudRenderer.readColors(colors, skyColors);
    }

    public void initGl() {
        program = createProgram(context, "shaders/cloud/cloud_layer.vert", "shaders/cloud/cloud_layer.frag", "", "");
        positionAttrib = glGetAttribLocation(program, "a_Position");
        coverUniform = glGetUniformLocation(program, "u_Cover");
        offsetUniform = glGetUniformLocation(program, "u_Offset");
        colorUniform = glGetUniformLocation(program, "u_Color");
        layerUniform = glGetUniformLocation(program, "u_Layer");
        aspectUniform = glGetUniformLocation(program, "u_Aspect");
    }

    public void onSurfaceChanged(int width, int height) {
        aspect = height > 0 ? width / (float) height : 1f;
    }

    /** Sets each layer's target cover from the weather and eases the shown cover toward it. */
    public final void update(float dt) {
        SceneManager sm = scene.sceneManager;
        int limit = Math.min(LAYERS, scene.cloudLayerLimit);
        for (int i = 0; i < LAYERS; i++) {
            float target;
            if (i >= limit) target = 0f;
            else if (i == 3) target = fogEnabled && (sm.isFoggy || sm.isMist) ? 1f : 0f;
            else target = Math.max(0f, Math.min(1f, sm.getCloudLayerCover(i)));
            shownCover[i] += (target - shownCover[i]) * Math.min(1f, dt * 0.5f);
        }
        if (currentHour != lastHour) {
            lastHour = currentHour;
            sinceHour = 0f;
        }
        sinceHour += dt;
        WindState wind = scene.windState;
        float windX = wind != null ? wind.dirX() : 0.3f;
        float seconds = currentHour * 3600f + sinceHour;
        for (int i = 0; i < LAYERS; i++) {
            offset[i] = driftEnabled ? (windX < 0f ? -1f : 1f) * (Math.abs(windX) + 0.2f) * DRIFT_SPEEDS[i] * seconds % 1000f : 0f;
        }
    }

    public void draw(float dt) {
        update(dt);
        if (program == 0) return;
        // The clouds' night share, which SceneManager brings up to date with the colours.
        float dim = 1f - 0.8f * scene.cloudRenderer.nightAmount;
        useBlended(program, GL_ONE_MINUS_SRC_ALPHA);
        glUniform1f(aspectUniform, aspect);
        for (int i = 0; i < LAYERS; i++) {
            if (shownCover[i] < 0.01f) continue;
            // Higher layers take more of the sky's top colour, the fog more of the horizon's.
            int src = i == 3 ? 6 : i == 2 ? 0 : 3;
            for (int c = 0; c < 3; c++) color[c] = (0.45f * skyColors[src + c] + 0.55f) * dim;
            glUniform1f(coverUniform, shownCover[i]);
            glUniform1f(offsetUniform, offset[i]);
            glUniform3fv(colorUniform, 1, color, 0);
            glUniform1i(layerUniform, i);
            drawQuad(positionAttrib, bandQuads[i]);
        }
    }
}
