/*
 * Renders the glow as a single quad through the program built in initGl. Draw reads the position
 * and alpha fields that other code sets, adds the glow's colour onto the frame, then restores the
 * usual blend function.
 */
package unnamed;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.FloatBuffer;

/**
 * Soft night-sky glow. SunRenderer.updatePosition sets its place (offsetX/Y, clip space,
 * following the scroll) and alpha (full at night, fading through dawn and dusk, none by day);
 * the view size and aspect come from the surface.
 */
public final class GlowEffect extends CryptoUtils {
    public static final float[] COLOR = {0.55f, 0.65f, 0.95f};

    public final Context context;
    public float aspect = 1f, viewWidth = 1f, viewHeight = 1f;
    public float offsetX, offsetY, alpha, size = 0.6f;
    public final FloatBuffer vertexBuffer;

    public int program, positionAttrib, centerUniform, sizeUniform, colorUniform, alphaUniform;

    public GlowEffect(RenderScene scene, Context context, SharedPreferences prefs) {
        this.context = context;
        vertexBuffer = floatBuffer(QUAD);
    }

    public void initGl() {
        program = createProgram(context, "shaders/glow/glow.vert", "shaders/glow/glow.frag", "", "");
        positionAttrib = glGetAttribLocation(program, "a_Position");
        centerUniform = glGetUniformLocation(program, "u_Center");
        sizeUniform = glGetUniformLocation(program, "u_Size");
        colorUniform = glGetUniformLocation(program, "u_Color");
        alphaUniform = glGetUniformLocation(program, "u_Alpha");
    }

    public void onSurfaceChanged(int width, int height) {
        // Both sizes are held at 1 or more, so the aspect never divides by zero.
        viewWidth = Math.max(1, width);
        viewHeight = Math.max(1, height);
        aspect = viewWidth / viewHeight;
    }

    public void draw(float dt) {
        if (alpha < 0.01f || program == 0) return;
        // GL_ONE makes the blend additive, so the glow only brightens what lies under it.
        useBlended(program, GL_ONE);
        glUniform2f(centerUniform, offsetX, offsetY);
        // The x half-size is divided by the aspect to keep the glow round: at 1080 × 2400, aspect
        // 0.45 gives 0.6 / 0.45 ≈ 1.33.
        glUniform2f(sizeUniform, size / aspect, size);
        glUniform3fv(colorUniform, 1, COLOR, 0);
        glUniform1f(alphaUniform, alpha * 0.35f);
        drawQuad(positionAttrib, vertexBuffer);
        // Restores source-over blending for whatever draws next; blending itself stays enabled.
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
    }
}
