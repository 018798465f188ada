/*
 * Holds twelve cloud slots, scattered at random once in the constructor. setColors and updatePhase
 * recompute the lit and shaded colours, and CloudLayerRenderer reads nightAmount to dim its
 * layers. Each draw fades every slot toward its target, moves and wraps it, and writes six
 * vertices for each slot still visible into vertexData. It then uploads only the floats written
 * and draws them as triangles.
 */
package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Drifting cloud puffs. The weather's cloud cover (SceneManager.cloudCover, 0..100) decides how
 * many of the MAX_CLOUDS slots show; each slot fades in or out on its own. Clouds drift with the
 * scene's wind and take their light from the sky colours and the time of day.
 */
public final class CloudRenderer extends CryptoUtils {
    /**
     * Each vertex is x, y, u, v, alpha and seed.
     */
    private static final int MAX_CLOUDS = 12, FLOATS_PER_VERTEX = 6;

    public final RenderScene scene;
    public final Context context;
    public final Random random = new Random();
    public final float[] cloudX = new float[MAX_CLOUDS], cloudY = new float[MAX_CLOUDS];
    public final float[] cloudSize = new float[MAX_CLOUDS], cloudSpeed = new float[MAX_CLOUDS];
    public final float[] cloudAlpha = new float[MAX_CLOUDS], cloudSeed = new float[MAX_CLOUDS];
    /**
     * 12 clouds × 6 vertices × 6 floats = 432, enough for every slot in one frame.
     */
    public final float[] vertexData = new float[MAX_CLOUDS * 6 * FLOATS_PER_VERTEX];
    public final FloatBuffer vertexBuffer;

    /** Sky colours (top, middle, horizon) as RGB 0..1 until setColors gives the scene's. */
    public static final float[] SKY_COLORS = {0.55f, 0.7f, 0.9f, 0.7f, 0.8f, 0.92f, 0.85f, 0.88f, 0.95f};

    public final float[] skyColors = SKY_COLORS.clone();
    public final float[] litColor = {1f, 1f, 1f}, shadeColor = {0.7f, 0.74f, 0.82f};
    public float nightAmount, twilight;
    public int visibleCount;
    public float aspect = 1f;

    public int program, positionAttrib, texCoordAttrib, alphaAttrib, seedAttrib, litColorUniform, shadeColorUniform;

    public CloudRenderer(RenderScene scene, Context context, SharedPreferences prefs) {
        this.scene = scene;
        this.context = context;
        for (int i = 0; i < MAX_CLOUDS; i++) {
            // x starts in -1.2..1.2, partly off screen; y in 0.2..0.9; size in 0.25..0.6.
            cloudX[i] = random.nextFloat() * 2.4f - 1.2f;
            cloudY[i] = 0.2f + random.nextFloat() * 0.7f;
            cloudSize[i] = 0.25f + random.nextFloat() * 0.35f;
            // Higher clouds look farther away, so they drift slower.
            cloudSpeed[i] = (1.2f - cloudY[i]) * (0.6f + random.nextFloat() * 0.4f);
            // A seed in 0..100, fixed for the slot's life.
            cloudSeed[i] = random.nextFloat() * 100f;
        }
        vertexBuffer = floatBuffer(vertexData);
    }

    /** Reads the three sky colours (top, middle, horizon); all-zero colours are ignored. */
    public static boolean readColors(int[] colors, float[] out) {
        // Leaves out untouched and returns false on null, fewer than three colours, or top and
        // horizon both 0; a middle colour alone is not checked.
        if (colors == null || colors.length < 3 || (colors[0] == 0 && colors[2] == 0)) return false;
        for (int i = 0; i < 3; i++) {
            // out holds top in 0..2, middle in 3..5 and horizon in 6..8, each channel divided by
            // 255.
            out[i * 3] = Color.red(colors[i]) / 255f;
            out[i * 3 + 1] = Color.green(colors[i]) / 255f;
            out[i * 3 + 2] = Color.blue(colors[i]) / 255f;
        }
        return true;
    }

    public final void setColors(int[] colors) {
        // The light is only recomputed when the colours were accepted.
        if (readColors(colors, skyColors)) updateLight();
    }

    public final void updatePhase(float dayProgress, boolean[] phaseFlags) {
        // Night and twilight shares come from WindRenderer.fadeFromTransition, and the light is
        // recomputed at once so the colours follow the phase.
        float[] fade = WindRenderer.fadeFromTransition(dayProgress, phaseFlags);
        nightAmount = fade[0];
        twilight = fade[1];
        updateLight();
    }

    // Lit side: white, tinted by the horizon at sunrise/sunset and dimmed at night. Shaded side:
    // the sky's top colour mixed with grey.
    public final void updateLight() {
        // Full night gives dim 0.2. At full twilight a horizon red of 0.85 makes the lit red 1 +
        // (0.85 − 1) × 0.7 = 0.895 before dimming.
        float dim = 1f - 0.8f * nightAmount;
        for (int c = 0; c < 3; c++) {
            float lit = 1f + (skyColors[6 + c] - 1f) * 0.7f * twilight;
            litColor[c] = lit * dim;
            shadeColor[c] = (0.5f * skyColors[c] + 0.3f) * dim;
        }
    }

    public void initGl() {
        program = createProgram(context, "shaders/cloud/cloud.vert", "shaders/cloud/cloud.frag", "", "");
        positionAttrib = glGetAttribLocation(program, "a_Position");
        texCoordAttrib = glGetAttribLocation(program, "a_TexCoord");
        alphaAttrib = glGetAttribLocation(program, "a_Alpha");
        seedAttrib = glGetAttribLocation(program, "a_Seed");
        litColorUniform = glGetUniformLocation(program, "u_LitColor");
        shadeColorUniform = glGetUniformLocation(program, "u_ShadeColor");
    }

    public void onSurfaceChanged(int width, int height) {
        aspect = height > 0 ? width / (float) height : 1f;
    }

    public void draw(float dt) {
        SceneManager sm = scene.sceneManager;
        int cover = Math.max(0, Math.min(100, sm.cloudCover));
        // Cover is clamped to 0..100; 50 shows round(6) = 6 slots and 4 shows round(0.48) = 0.
        visibleCount = Math.round(cover * 0.01f * MAX_CLOUDS);
        WindState wind = scene.windState;
        float windX = wind != null ? wind.dirX() : 0.3f;
        // Always some drift, in the wind's direction.
        float drift = (Math.abs(windX) * 0.08f + 0.01f) * (windX < 0f ? -1f : 1f);

        int vert = 0;
        for (int i = 0; i < MAX_CLOUDS; i++) {
            // The lowest-index slots show first. Storm weather raises their opacity from 0.9 to 1,
            // and every other slot fades toward 0.
            float target = i < visibleCount ? (sm.isStormWeather ? 1f : 0.9f) : 0f;
            // Same easing as elsewhere: half the gap per second, capped at a full step.
            cloudAlpha[i] += (target - cloudAlpha[i]) * Math.min(1f, dt * 0.5f);
            cloudX[i] += drift * cloudSpeed[i] * dt;
            // A puff wraps only once it is wholly past the view's edge plus its own size, then
            // reappears just beyond the other side.
            float edge = 1.2f + cloudSize[i];
            if (cloudX[i] > edge) cloudX[i] = -edge;
            else if (cloudX[i] < -edge) cloudX[i] = edge;
            // Faded slots keep drifting so they come back elsewhere, but they add no vertices.
            if (cloudAlpha[i] < 0.01f) continue;
            // Dividing the width by aspect keeps puffs from stretching on wide screens; the height
            // is 0.45 of the size.
            float hw = cloudSize[i] / aspect, hh = cloudSize[i] * 0.45f;
            float x0 = cloudX[i] - hw, x1 = cloudX[i] + hw, y0 = cloudY[i] - hh, y1 = cloudY[i] + hh;
            float a = cloudAlpha[i], s = cloudSeed[i];
            // The seed gives each puff its own shape in the shader.
            vert = put(vert, x0, y0, 0f, 0f, a, s);
            // Two triangles per puff, with texture coordinates spanning 0..1 across the quad.
            vert = put(vert, x1, y0, 1f, 0f, a, s);
            vert = put(vert, x0, y1, 0f, 1f, a, s);
            vert = put(vert, x1, y0, 1f, 0f, a, s);
            vert = put(vert, x1, y1, 1f, 1f, a, s);
            vert = put(vert, x0, y1, 0f, 1f, a, s);
        }
        if (vert == 0 || program == 0) return;

        vertexBuffer.position(0);
        // Only the floats written this frame are uploaded.
        vertexBuffer.put(vertexData, 0, vert);
        useBlended(program, GL_ONE_MINUS_SRC_ALPHA);
        glUniform3fv(litColorUniform, 1, litColor, 0);
        glUniform3fv(shadeColorUniform, 1, shadeColor, 0);
        // The vertex count is floats divided by six; the sizes 2, 2, 1, 1 follow put's order.
        drawVertices(GL_TRIANGLES, vert / FLOATS_PER_VERTEX, vertexBuffer,
                new int[] {positionAttrib, texCoordAttrib, alphaAttrib, seedAttrib}, 2, 2, 1, 1);
    }

    /**
     * Writes one vertex at idx and returns the index after it.
     */
    private int put(int idx, float x, float y, float u, float v, float alpha, float seed) {
        vertexData[idx++] = x;
        vertexData[idx++] = y;
        vertexData[idx++] = u;
        vertexData[idx++] = v;
        vertexData[idx++] = alpha;
        vertexData[idx++] = seed;
        return idx;
    }
}
