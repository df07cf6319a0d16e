/*
 * Static helpers used on the GL thread: checkGlError logs the pending error after a GL step,
 * initTexParams sets sampling for the bound texture, and loadShader compiles one shader for
 * TextureRenderer to attach to its program.
 */
package com.prisario.photoeditor.photoeditor.utils.gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Small GL ES 2.0 helpers for the editor's effect previews.
 */
public class GlUtils {
    private static final String TAG = "GlUtils";

    /**
     * Logs the pending GL error, if any.
     */
    public static void checkGlError() {
        // glGetError returns one error flag per call, so each call reports at most one error.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, "glError " + error);
        }
    }

    /**
     * Linear filtering and edge clamping for the texture bound to GL_TEXTURE_2D.
     */
    public static void initTexParams() {
        // Acts on whatever texture is bound to GL_TEXTURE_2D at the time, so the texture must be
        // bound first.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // In GL ES 2.0 a texture whose sides are not powers of two can only be sampled with
        // CLAMP_TO_EDGE wrapping.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Returns the new shader's handle after compiling it from source; the caller attaches it to a
     * program.
     */
    static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
