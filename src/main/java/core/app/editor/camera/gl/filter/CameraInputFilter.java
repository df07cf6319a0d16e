/*
 * Samples the camera's external texture through a shader that applies a texture transform matrix,
 * then draws a full quad. It draws either to the bound frame buffer or into its own frame buffer
 * texture. Call init on the GL thread before drawing, and initFrameBuffer before drawToTexture,
 * which otherwise returns NO_TEXTURE.
 */
package core.app.editor.camera.gl.filter;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Draws the camera's external (OES) texture with the SurfaceTexture's transform, either straight
 * to the screen or into a frame buffer whose texture the app's filters then draw from.
 */
public class CameraInputFilter extends GPUImageFilter {

    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + " gl_Position = position;\n"
            + " textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}";
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + " gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /**
     * Corners of the full viewport in clip space, in the order a four-vertex triangle strip needs.
     */
    private final FloatBuffer cubeBuffer = buffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private final FloatBuffer textureBuffer = buffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    /**
     * Identity until a matrix is set, so frames are sampled untransformed.
     */
    private float[] textureTransform = new float[16];
    private int oesTextureId;
    private int[] frameBuffer;
    private int[] frameBufferTexture;
    private int frameWidth;
    private int frameHeight;

    public CameraInputFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        Matrix.setIdentityM(textureTransform, 0);
    }

    public CameraInputFilter(Context context) {
        this();
    }

    private static FloatBuffer buffer(float[] values) {
        // Four bytes per float in native order, as GL reads vertex data. Position 0 makes the
        // first draw start at the beginning.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void init() {
        // Compiles the program only if it is not yet initialised, so it must run with the GL
        // context current.
        ifNeedInit();
    }

    public void onDisplaySizeChanged(int width, int height) {
        // Sets the output size that drawToTexture restores as the viewport after drawing into the
        // frame buffer.
        onOutputSizeChanged(width, height);
    }

    /** The camera frame size; the frame buffer is made at initFrameBuffer. */
    public void onInputSizeChanged(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setTextureTransformMatrix(float[] matrix) {
        // The caller's array is kept, not copied, so later writes to it change the next draw.
        textureTransform = matrix;
    }

    /** Draws the camera texture to the bound frame buffer (the screen). */
    public void onDrawFrame(int textureId, FloatBuffer cube, FloatBuffer texture) {
        oesTextureId = textureId;
        // NO_TEXTURE keeps the base draw from binding a 2D texture; onDrawArraysPre binds the
        // external texture instead.
        onDraw(OpenGlUtils.NO_TEXTURE, cube, texture);
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unit 0 holds the external texture, and the sampler uniform is pointed at that unit.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glUniform1i(getUniformTexture(), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(getProgram(), "textureTransform"), 1, false, textureTransform, 0);
    }

    /** Draws the camera texture into the frame buffer and returns its texture, or NO_TEXTURE without one. */
    public int drawToTexture(int textureId) {
        if (frameBuffer == null) {
            return OpenGlUtils.NO_TEXTURE;
        }
        // The viewport must match the frame buffer texture while drawing into it. It is set back
        // to the output size after unbinding.
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        onDrawFrame(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
        return frameBufferTexture[0];
    }

    /** Makes the frame buffer drawToTexture draws into, of the given size. */
    public void initFrameBuffer(int width, int height) {
        // Deletes any earlier buffer first, so repeated calls replace it rather than leave it
        // allocated.
        destroyFrameBuffer();
        frameWidth = width;
        frameHeight = height;
        frameBuffer = new int[1];
        frameBufferTexture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, frameBufferTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTexture[0]);
        // A null pointer reserves storage of the given size without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Clamp-to-edge with no mipmaps keeps a non-power-of-two size usable in GLES 2.0.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        // Attaches the texture as the colour target, then unbinds so later draws go to the screen
        // again.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameBufferTexture[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void destroyFrameBuffer() {
        if (frameBuffer != null) {
            GLES20.glDeleteTextures(1, frameBufferTexture, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            // Nulling both arrays makes drawToTexture return NO_TEXTURE and makes a second call do
            // nothing.
            frameBuffer = null;
            frameBufferTexture = null;
        }
    }
}
