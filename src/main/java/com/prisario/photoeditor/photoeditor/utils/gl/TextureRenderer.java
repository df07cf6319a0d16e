/*
 * Draws a texture as a quad over the whole default framebuffer, letterboxed so that the texture
 * keeps its aspect ratio. init builds the program on the GL thread, then setSize (texture size)
 * and resize (view size) each store their half and recompute the quad. renderTexture draws nothing
 * until both sizes are known and positive, because the quad is only built then.
 */
package com.prisario.photoeditor.photoeditor.utils.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a texture onto the current GL surface, fitted inside it with its aspect ratio kept.
 */
public class TextureRenderer {
    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n" +
            "attribute vec2 a_texcoord;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_Position = a_position;\n" +
            "  v_texcoord = a_texcoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D tex_sampler;\n" +
            "varying vec2 v_texcoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
            "}\n";
    // Texture rows start at the bitmap's top, so v runs downwards
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Handle from init; renderTexture uses it, so init must run first on the same context.
     */
    private int mProgram;
    private int mTexWidth, mTexHeight;
    private int mViewWidth, mViewHeight;
    /**
     * Stays the same for every size, so it is built once; its four pairs match the quad's corners
     * in mPositions order.
     */
    private final FloatBuffer mTexCoords = floatBuffer(TEX_COORDS);
    /**
     * Null until both sizes are positive; renderTexture uses null as its "not ready" test.
     */
    private FloatBuffer mPositions;

    /**
     * Builds the shader program; call on the GL thread with a current context.
     */
    public void init() {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, GlUtils.loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, GlUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        GlUtils.checkGlError();
    }

    public void setSize(int texWidth, int texHeight) {
        mTexWidth = texWidth;
        mTexHeight = texHeight;
        computeOutputVertices();
    }

    public void resize(int viewWidth, int viewHeight) {
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        computeOutputVertices();
    }

    public void renderTexture(int texId) {
        if (mPositions == null) {
            return;
        }
        // Framebuffer 0 is the window surface, so drawing goes to the screen even if an offscreen
        // target was bound earlier.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(mProgram);
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        // Blending stays off so that the texture's alpha does not mix with the cleared background.
        GLES20.glDisable(GLES20.GL_BLEND);
        int position = GLES20.glGetAttribLocation(mProgram, "a_position");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "a_texcoord");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mPositions);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "tex_sampler"), 0);
        // Clears first so that the bars left beside or above the fitted quad show the clear colour
        // and no old frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The four vertices, ordered bottom-left, bottom-right, top-left, top-right, form two
        // triangles as a strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void computeOutputVertices() {
        // Any size of zero or less leaves the previous quad, or none, in place, which also avoids
        // a division by zero below.
        if (mTexWidth <= 0 || mTexHeight <= 0 || mViewWidth <= 0 || mViewHeight <= 0) {
            return;
        }
        // The ratio of view aspect to texture aspect: above 1 the view is relatively wider, so the
        // quad is narrowed; otherwise it is flattened. For example, a 1080x1920 view (0.5625) with
        // a 1000x1000 texture (1.0) gives 0.5625, so x stays 1 and y becomes 0.5625, filling the
        // width and 56% of the height.
        float relativeAspect = ((float) mViewWidth / mViewHeight) / ((float) mTexWidth / mTexHeight);
        float x = 1f, y = 1f;
        if (relativeAspect > 1) {
            x = 1 / relativeAspect;
        } else {
            y = relativeAspect;
        }
        // Coordinates are in clip space, where ±1 reaches the edge of the viewport.
        mPositions = floatBuffer(new float[]{-x, -y, x, -y, -x, y, x, y});
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads vertex data from native memory, so the buffer is direct, uses native byte order
        // and takes 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The position is reset to 0 so that GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
