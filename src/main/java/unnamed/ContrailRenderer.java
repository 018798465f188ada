/*
 * update runs the launch countdown and moves each Contrail through FLYING, FADING and IDLE. draw
 * builds a ribbon of ten segments from the tail to the head for every non-idle contrail and draws
 * them all in one triangle batch. setColors and updatePhase keep one colour for all trails, shared
 * by every contrail. When the feature is disabled, draw returns before update, so the countdown
 * and every trail stand still.
 */
package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvozo.chillwallpaperproject.R;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Aircraft contrails. Now and then, by day and under a mostly clear, dry sky, a plane crosses the
 * sky leaving a trail that spreads behind it; once the plane is gone the trail widens and fades,
 * and the slot is free again. Colours follow the sky (sunset light tints them).
 */
public final class ContrailRenderer extends CryptoUtils {
    /**
     * Three contrail slots, ten segments per trail, and five floats per vertex: x, y, t, side,
     * alpha.
     */
    private static final int MAX_CONTRAILS = 3, SEGMENTS = 10, FLOATS_PER_VERTEX = 5;
    /** Trail length as a share of the path. */
    private static final float TRAIL = 0.35f;

    public final RenderScene scene;
    public final Context context;
    public final Random random = new Random();
    public final Contrail[] contrails = new Contrail[MAX_CONTRAILS];
    public boolean enabled;
    public float nextContrailCountdown;
    public float nightAmount, twilight;
    public final float[] skyColors = CloudRenderer.SKY_COLORS.clone();
    public final float[] color = {1f, 1f, 1f};
    /**
     * 3 × 10 × 6 × 5 = 900 floats, enough for every slot at once.
     */
    public final float[] vertexData = new float[MAX_CONTRAILS * SEGMENTS * 6 * FLOATS_PER_VERTEX];
    public final FloatBuffer vertexBuffer;
    public float aspect = 1f;

    public int program, positionAttrib, texCoordAttrib, alphaAttrib, colorUniform;

    public ContrailRenderer(RenderScene scene, Context context, SharedPreferences prefs) {
        this.scene = scene;
        this.context = context;
        enabled = prefs.getBoolean(context.getString(R.string.contrailsEnabledKey), true);
        for (int i = 0; i < MAX_CONTRAILS; i++) contrails[i] = new Contrail();
        // The first plane may come 4..15 s after start.
        nextContrailCountdown = 4f + random.nextFloat() * 11f;
        vertexBuffer = floatBuffer(vertexData);
    }

    public final void setColors(int[] colors) {
        if (CloudRenderer.readColors(colors, skyColors)) updateLight();
    }

    public final void updatePhase(float dayProgress, boolean[] phaseFlags) {
        float[] fade = WindRenderer.fadeFromTransition(dayProgress, phaseFlags);
        nightAmount = fade[0];
        twilight = fade[1];
        updateLight();
    }

    public final void updateLight() {
        // Full night leaves 0.15 of the brightness. At full twilight the trail takes 80% of the
        // way toward the horizon colour.
        float dim = 1f - 0.85f * nightAmount;
        for (int c = 0; c < 3; c++) color[c] = (1f + (skyColors[6 + c] - 1f) * 0.8f * twilight) * dim;
    }

    public void initGl() {
        program = createProgram(context, "shaders/contrail/contrail.vert", "shaders/contrail/contrail.frag", "", "");
        positionAttrib = glGetAttribLocation(program, "a_Position");
        texCoordAttrib = glGetAttribLocation(program, "a_TexCoord");
        alphaAttrib = glGetAttribLocation(program, "a_Alpha");
        colorUniform = glGetUniformLocation(program, "u_Color");
    }

    public void onSurfaceChanged(int width, int height) {
        aspect = height > 0 ? width / (float) height : 1f;
    }

    /** Launches new contrails when the sky allows and moves every contrail through its states. */
    public final void update(float dt) {
        SceneManager sm = scene.sceneManager;
        // Needs night below half, cover under 70 and no precipitation.
        boolean skyAllows = nightAmount < 0.5f && sm.cloudCover < 70 && sm.precipAmount == 0;
        // The countdown keeps falling while the sky forbids planes, so the first allowed frame
        // after a long wait launches at once.
        nextContrailCountdown -= dt;
        if (skyAllows && nextContrailCountdown <= 0f) {
            for (Contrail c : contrails) {
                if (c.state != Contrail.IDLE) continue;
                boolean leftToRight = random.nextBoolean();
                // Starts 1.3 off screen on a random side and ends mirrored on the other.
                c.startX = leftToRight ? -1.3f : 1.3f;
                c.endX = -c.startX;
                c.startY = 0.35f + random.nextFloat() * 0.55f;
                // startY lies in 0.35..0.9, and endY differs from it by at most ±0.25.
                c.endY = c.startY + random.nextFloat() * 0.5f - 0.25f;
                // progress grows by speed per second, so a crossing takes 30..50 s.
                c.speed = 1f / (30f + random.nextFloat() * 20f);
                c.width = 0.004f + random.nextFloat() * 0.003f;
                c.fadeTime = 10f + random.nextFloat() * 5f;
                c.progress = 0f;
                c.state = Contrail.FLYING;
                break;
            }
            // Resets even when every slot was busy, so that round launches nothing; the next try
            // comes 20..60 s later.
            nextContrailCountdown = 20f + random.nextFloat() * 40f;
        }
        for (Contrail c : contrails) {
            if (c.state == Contrail.FLYING) {
                c.progress += c.speed * dt;
                if (c.progress >= 1f) {
                    // Any overshoot past 1 is dropped and the fade starts from 0.
                    c.state = Contrail.FADING;
                    c.progress = 0f;
                }
            } else if (c.state == Contrail.FADING) {
                // The fade takes fadeTime, which is 10..15 s.
                c.progress += dt / c.fadeTime;
                if (c.progress >= 1f) {
                    c.state = Contrail.IDLE;
                    c.progress = 0f;
                }
            }
        }
    }

    public void draw(float dt) {
        if (!enabled) return;
        update(dt);
        int vert = 0;
        for (Contrail c : contrails) {
            if (c.state == Contrail.IDLE) continue;
            boolean fading = c.state == Contrail.FADING;
            // While flying, the head follows progress; while fading, it stays at the path's end.
            // For example, progress 0.2 gives tail max(0, −0.15) = 0, so a young trail is shorter.
            float head = fading ? 1f : c.progress;
            float tail = Math.max(0f, head - TRAIL);
            // While fading, spread grows from 1 to 3 and alpha falls from 0.55 to 0.
            float spread = fading ? 1f + 2f * c.progress : 1f;
            float alpha = 0.55f * (fading ? 1f - c.progress : 1f);
            float dx = c.endX - c.startX, dy = c.endY - c.startY;
            // The small minimum keeps the normal from dividing by zero.
            float len = Math.max(0.001f, (float) Math.hypot(dx, dy));
            // Unit normal of the path, corrected for the screen's aspect.
            float nx = -dy / len / aspect, ny = dx / len;
            float lastX = 0f, lastY = 0f, lastW = 0f, lastT = 0f;
            for (int seg = 0; seg <= SEGMENTS; seg++) {
                float t = seg / (float) SEGMENTS;
                // t runs from 0 at the head to 1 at the tail.
                float p = head - (head - tail) * t;
                float x = c.startX + dx * p, y = c.startY + dy * p;
                // The trail is thin at the plane and spreads behind it.
                float w = c.width * (0.3f + 1.7f * t) * spread;
                // The first point is only stored; each later point closes a quad of two triangles
                // with the point before it.
                if (seg > 0) {
                    // Opacity falls along the trail from full alpha at the head to zero at the
                    // tail.
                    float a0 = alpha * (1f - lastT), a1 = alpha * (1f - t);
                    // side marks the two edges of the ribbon as +1 and −1 for the shader.
                    vert = put(vert, lastX + nx * lastW, lastY + ny * lastW, lastT, 1f, a0);
                    vert = put(vert, lastX - nx * lastW, lastY - ny * lastW, lastT, -1f, a0);
                    vert = put(vert, x + nx * w, y + ny * w, t, 1f, a1);
                    vert = put(vert, lastX - nx * lastW, lastY - ny * lastW, lastT, -1f, a0);
                    vert = put(vert, x - nx * w, y - ny * w, t, -1f, a1);
                    vert = put(vert, x + nx * w, y + ny * w, t, 1f, a1);
                }
                lastX = x;
                lastY = y;
                lastW = w;
                lastT = t;
            }
        }
        if (vert == 0 || program == 0) return;

        vertexBuffer.position(0);
        vertexBuffer.put(vertexData, 0, vert);
        useBlended(program, GL_ONE_MINUS_SRC_ALPHA);
        glUniform3fv(colorUniform, 1, color, 0);
        // Vertices are floats divided by five; the sizes 2, 2, 1 follow put's order.
        drawVertices(GL_TRIANGLES, vert / FLOATS_PER_VERTEX, vertexBuffer,
                new int[] {positionAttrib, texCoordAttrib, alphaAttrib}, 2, 2, 1);
    }

    /**
     * Writes one vertex at idx and returns the index after it.
     */
    private int put(int idx, float x, float y, float t, float side, float alpha) {
        vertexData[idx++] = x;
        vertexData[idx++] = y;
        vertexData[idx++] = t;
        vertexData[idx++] = side;
        vertexData[idx++] = alpha;
        return idx;
    }
}
