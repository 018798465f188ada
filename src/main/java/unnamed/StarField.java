package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * The star sprites over the haven layer of scene 5. WallpaperRenderer fills the lists in setupScene
 * and draws each star as the unit quad, moved and scaled by its model matrix; needs the GL thread.
 */
public final class StarField {
    // Per star: x, y (view pixels), x scale, y scale; and its RGBA colour.
    public final ArrayList<float[]> positions = new ArrayList<>();
    public final ArrayList<float[]> colors = new ArrayList<>();
    public final float[] modelMatrix = new float[16];
    public final float[] projectionMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];
    public final int program;
    public final int positionLoc;
    public final int mvpLoc;
    public final int colorLoc;
    public float scrollShift;
    // The unit quad as a triangle strip, 4 vertices of x, y, z.
    public final FloatBuffer vertexOffset = CryptoUtils.floatBuffer(new float[]{-0.5F, -0.5F, 0.0F, 0.5F, -0.5F, 0.0F, -0.5F, 0.5F, 0.0F, 0.5F, 0.5F, 0.0F});

    public StarField(Context context) {
        this.program = CryptoUtils.loadProgram(context, "shaders/haven_stars/haven_stars.vert", "shaders/haven_stars/haven_stars.frag", "", "");
        this.positionLoc = GLES20.glGetAttribLocation(this.program, "a_Position");
        this.mvpLoc = GLES20.glGetUniformLocation(this.program, "u_MVPMatrix");
        this.colorLoc = GLES20.glGetUniformLocation(this.program, "u_Color");
    }

    public final void addStar(float x, float y, float scaleX, float scaleY, float r, float g, float b) {
        this.positions.add(new float[]{x, y, scaleX, scaleY});
        this.colors.add(new float[]{r, g, b, 1.0F});
    }
}
