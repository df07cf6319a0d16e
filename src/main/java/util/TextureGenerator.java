/*
 * Allocates one GL texture name, binds it as an external OES texture, and sets linear filtering
 * and edge clamping on it. It returns the name, or -1 on failure. Every call acts on the current
 * context's bound state.
 */
package util;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Creates the external (OES) texture the camera preview is streamed into; call on the GL thread.
 */
public class TextureGenerator {

    /** The new texture's id, or -1 when GL gave none. */
    public static int generateTextureId() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // GL never hands out 0 as a texture name, so 0 here means allocation failed.
        if (textures[0] == 0) {
            return -1;
        }
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }
}
