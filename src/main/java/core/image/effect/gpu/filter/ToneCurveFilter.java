/*
 * Keeps four 256-entry curves on the CPU and folds them into one 256 x 1 RGBA lookup texture that
 * the shader reads per channel. updateCurves builds the bytes on the calling thread and queues the
 * upload for the next draw. onInitialized uploads again in a fresh context, and onDestroy deletes
 * the texture.
 */
package core.image.effect.gpu.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import filter.GpuFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * The tone curve of the adjust screen: a master curve and one curve per colour channel, each
 * 256 output levels from 0 to 1. Callers write into the arrays the getters return and then call
 * updateCurves. The shader looks each channel up in a 256 x 1 table, channel curve first, then
 * the master curve.
 */
public class ToneCurveFilter extends GpuFilter {

    private final float[] rgbCurve = new float[256];
    private final float[] redCurve = new float[256];
    private final float[] greenCurve = new float[256];
    private final float[] blueCurve = new float[256];
    private ByteBuffer table;
    private int texture = OpenGlUtils.NO_TEXTURE;

    public ToneCurveFilter() {
        // The lookup lands on texel centres: x = 0 reads 0.5/256 and x = 1 reads 255.5/256.
        super(adjust("uniform sampler2D curveTexture;\n"
                        + "vec4 curve(float x) { return texture2D(curveTexture, vec2((x * 255.0 + 0.5) / 256.0, 0.5)); }\n",
                "c = vec3(curve(c.r).r, curve(c.g).g, curve(c.b).b);"), 100);
        for (int i = 0; i < 256; i++) {
            // Every curve starts as the identity, so level i maps to i / 255.
            rgbCurve[i] = redCurve[i] = greenCurve[i] = blueCurve[i] = i / 255f;
        }
        // The first table is built here. Its upload waits for a draw, and onInitialized uploads it
        // as well.
        updateCurves();
    }

    public float[] getRgbCurve() {
        return rgbCurve;
    }

    public float[] getRedCurve() {
        return redCurve;
    }

    public float[] getGreenCurve() {
        return greenCurve;
    }

    public float[] getBlueCurve() {
        return blueCurve;
    }

    /** Takes up the values now in the curve arrays for the next draw. */
    public void updateCurves() {
        ByteBuffer bytes = ByteBuffer.allocateDirect(256 * 4);
        for (int i = 0; i < 256; i++) {
            // The channel curve is applied first, then the master curve. For example, red[i] = 0.6
            // gives level 153, and rgbCurve[153] picks the output, which is 153 again for the
            // identity.
            bytes.put((byte) level(rgbCurve, level(redCurve, i)));
            bytes.put((byte) level(rgbCurve, level(greenCurve, i)));
            bytes.put((byte) level(rgbCurve, level(blueCurve, i)));
            // Alpha is fixed because the shader reads only r, g and b.
            bytes.put((byte) 255);
        }
        // Rewound so the upload reads from the first texel.
        bytes.position(0);
        table = bytes;
        // Deferred because GL calls must run on the GL thread, which may not be the caller's
        // thread.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    private static int level(float[] curve, int index) {
        // Clamps to 0..1 before scaling, so 1.3 becomes 255 and -0.2 becomes 0.
        return Math.round(Math.max(0f, Math.min(1f, curve[index])) * 255f);
    }

    private void upload() {
        if (texture == OpenGlUtils.NO_TEXTURE) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Nearest filtering makes each lookup read exactly one level, with no blending between
            // neighbours.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        }
        // 256 RGBA texels of one byte per component fill the 1024 bytes allocated in updateCurves.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, table);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // A new GL context (the filter was destroyed and set up again) needs its own table.
        upload();
    }

    @Override
    protected void onDrawArraysPre() {
        // Uses unit 3 so the table does not take unit 0, where the input image is bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(getProgram(), "curveTexture"), 3);
    }

    @Override
    public void onDestroy() {
        if (texture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            // Reset so a later upload creates a new texture instead of binding a deleted name.
            texture = OpenGlUtils.NO_TEXTURE;
        }
        super.onDestroy();
    }
}
