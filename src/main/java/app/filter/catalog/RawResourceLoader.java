/*
 * Creates the GL texture that a camera SurfaceTexture writes its frames into, bound to the
 * external OES target such frame streams use.
 */
package app.filter.catalog;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/** GL resources of the camera preview: the external texture the camera frames go into. */
public class RawResourceLoader {

    /** A new external (OES) texture, linear and clamped, for a camera SurfaceTexture. */
    public static int createTexture() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        // The parameter calls below apply to whatever texture is bound to the OES target, so
        // binding must come first; the texture stays bound on return.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        // External textures allow only linear or nearest filtering, with no mipmaps, and
        // clamp-to-edge wrapping.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }
}
