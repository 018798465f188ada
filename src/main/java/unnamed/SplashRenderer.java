package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvozo.chillwallpaperproject.R;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Raindrop splashes on the ground: while rain (not snow) falls, dropCount (from the amount of
 * precipitation) sets how many splashes start per second; each ring widens and fades.
 */
public final class SplashRenderer extends CryptoUtils {
    private static final int MAX_SPLASHES = 32, FLOATS_PER_VERTEX = 4;
    private static final float LIFE = 0.45f;

    public final RenderScene scene;
    public final Context context;
    public final Random random = new Random();
    public boolean enabled;
    public int dropCount;
    public float spawnDebt;
    public final float[] splashX = new float[MAX_SPLASHES], splashY = new float[MAX_SPLASHES];
    public final float[] splashAge = new float[MAX_SPLASHES];
    public final float[] vertexData = new float[MAX_SPLASHES * FLOATS_PER_VERTEX];
    public final FloatBuffer vertexBuffer;
    public float viewHeight = 1f;

    public int program, positionAttrib, sizeAttrib, alphaAttrib;

    public SplashRenderer(RenderScene scene, Context context, SharedPreferences prefs) {
        this.scene = scene;
        this.context = context;
        enabled = prefs.getBoolean(context.getString(R.string.precipitationsEnabledKey), true);
        refresh(null, 0);
        vertexBuffer = floatBuffer(vertexData);
    }

    /** Ends every splash and starts count new ones at places drawn from random (own when null). */
    public final void refresh(Random random, int count) {
        Random r = random != null ? random : this.random;
        for (int i = 0; i < MAX_SPLASHES; i++) {
            splashAge[i] = i < count ? r.nextFloat() * LIFE : LIFE;
            place(i, r);
        }
        spawnDebt = 0f;
    }

    /** Puts splash i at a random place on the ground; nearer (lower) splashes are more spread out. */
    private void place(int i, Random r) {
        splashX[i] = r.nextFloat() * 2f - 1f;
        splashY[i] = -1f + 0.35f * r.nextFloat() * r.nextFloat();
    }

    public void initGl() {
        program = createProgram(context, "shaders/splash/splash.vert", "shaders/splash/splash.frag", "", "");
        positionAttrib = glGetAttribLocation(program, "a_Position");
        sizeAttrib = glGetAttribLocation(program, "a_Size");
        alphaAttrib = glGetAttribLocation(program, "a_Alpha");
    }

    public void onSurfaceChanged(int width, int height) {
        viewHeight = Math.max(1, height);
    }

    public void draw(float dt) {
        if (!enabled) return;
        SceneManager sm = scene.sceneManager;
        boolean raining = sm.isRaining && !sm.isSnowing && dropCount > 0;
        spawnDebt = raining ? spawnDebt + dropCount * 5f * dt : 0f;
        int vert = 0;
        for (int i = 0; i < MAX_SPLASHES; i++) {
            splashAge[i] += dt;
            if (splashAge[i] >= LIFE && spawnDebt >= 1f) {
                spawnDebt -= 1f;
                splashAge[i] = 0f;
                place(i, random);
            }
            if (splashAge[i] >= LIFE) continue;
            float t = splashAge[i] / LIFE;
            float near = (-0.65f - splashY[i]) / 0.35f;
            vertexData[vert++] = splashX[i];
            vertexData[vert++] = splashY[i];
            vertexData[vert++] = viewHeight * (0.004f + 0.012f * near) * (0.3f + t);
            vertexData[vert++] = 0.5f * (1f - t);
        }
        // Splashes that could not start this frame are not carried over.
        spawnDebt = Math.min(spawnDebt, 1f);
        if (vert == 0 || program == 0) return;

        vertexBuffer.position(0);
        vertexBuffer.put(vertexData, 0, vert);
        useBlended(program, GL_ONE_MINUS_SRC_ALPHA);
        drawVertices(GL_POINTS, vert / FLOATS_PER_VERTEX, vertexBuffer, new int[] {positionAttrib, sizeAttrib, alphaAttrib}, 2, 1, 1);
    }
}
