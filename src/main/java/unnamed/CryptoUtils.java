package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

/**
 * GL helpers shared by the renderers, and the app's hidden strings. Shader text comes from the
 * asset path when the app ships it, else the given text is compiled as it stands; hidden strings
 * are never decoded.
 */
public class CryptoUtils {
    /** The full-screen quad as a triangle strip of x, y pairs. */
    public static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    public static int loadProgram(Context context, String vertexAsset, String fragmentAsset, String vertexText, String fragmentText) {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, readAsset(context, vertexAsset, vertexText));
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, readAsset(context, fragmentAsset, fragmentText));
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("CryptoUtils", "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    public static int createProgram(Context context, String vertexAsset, String fragmentAsset, String vertexText, String fragmentText) {
        return loadProgram(context, vertexAsset, fragmentAsset, vertexText, fragmentText);
    }

    public static String readAsset(Context context, String path, String fallback) {
        try (InputStream in = context.getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return fallback;
        }
    }

    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("CryptoUtils", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** out = first x second, uploaded with the scale to the program's u_MVPMatrix and u_Scale. */
    public static void applyMvpMatrix(int program, float[] first, float[] second, float[] out, float scale) {
        Matrix.multiplyMM(out, 0, first, 0, second, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_MVPMatrix"), 1, false, out, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_Scale"), scale);
    }

    /** Identity model, orthographic projection over the given edges, and their product. */
    public static void initOrthoMatrices(float[] model, float[] projection, float[] mvp, float left, float right, float bottom, float top) {
        Matrix.setIdentityM(model, 0);
        Matrix.orthoM(projection, 0, left, right, bottom, top, -10.0F, 10.0F);
        Matrix.multiplyMM(mvp, 0, projection, 0, model, 0);
    }

    /** A direct, native-order buffer holding the values, positioned at 0, for GL to read. */
    public static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Turns on alpha blending of the source over what is drawn (dstFactor) and uses the program. */
    public static void useBlended(int program, int dstFactor) {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, dstFactor);
        GLES20.glUseProgram(program);
    }

    /**
     * Points each attribute at its floats in the buffer's vertices, which hold the attributes one
     * after another (sizes, in the attributes' order), and enables it.
     */
    public static void enableAttributes(FloatBuffer buffer, int[] attribs, int... sizes) {
        int stride = 0;
        for (int size : sizes) {
            stride += size * 4;
        }
        for (int i = 0, offset = 0; i < attribs.length; offset += sizes[i++]) {
            buffer.position(offset);
            GLES20.glEnableVertexAttribArray(attribs[i]);
            GLES20.glVertexAttribPointer(attribs[i], sizes[i], GLES20.GL_FLOAT, false, stride, buffer);
        }
    }

    public static void disableAttributes(int[] attribs) {
        for (int attrib : attribs) {
            GLES20.glDisableVertexAttribArray(attrib);
        }
    }

    /** Draws the buffer's first count vertices (laid out as enableAttributes reads them) as mode. */
    public static void drawVertices(int mode, int count, FloatBuffer buffer, int[] attribs, int... sizes) {
        enableAttributes(buffer, attribs, sizes);
        GLES20.glDrawArrays(mode, 0, count);
        disableAttributes(attribs);
    }

    /** Draws the quad buffer's four x, y pairs as a triangle strip through the position attribute. */
    public static void drawQuad(int positionAttrib, FloatBuffer quad) {
        drawVertices(GLES20.GL_TRIANGLE_STRIP, 4, quad, new int[] { positionAttrib }, 2);
    }

    /** Binds the texture, makes it linear and edge-clamped and uploads the bitmap into it. */
    public static void uploadTexture(int texture, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public static void deleteTexture(int texture) {
        GLES20.glDeleteTextures(1, new int[] { texture }, 0);
    }

    public static String decryptString(String hidden) {
        return hidden;
    }

    public static String getDec(String hidden) {
        return hidden;
    }
}
