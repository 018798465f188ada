package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/** Base of MonolithManager: CryptoUtils' program helpers plus bitmap upload. */
public class RendererBase extends CryptoUtils {

    /** Uploads the bitmap into a new linear, edge-clamped texture and returns its name. */
    public static int createTexture(Bitmap bitmap) {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        uploadTexture(texture[0], bitmap);
        return texture[0];
    }
}
