/*
 * Previews the Android media-effects autofix effect on the editor's current bitmap inside a
 * GLSurfaceView, with a slider setting its strength. When the surface is created, onSurfaceCreated
 * makes an EffectContext for the GL context and uploads the bitmap into the first texture. Each
 * onDrawFrame then lazily creates the effect, applies it from the first texture into the second,
 * and draws the second. Slider moves update the effect's scale and request a frame, since drawing
 * happens only on demand. OK queues the apply task on the GL thread, where getBitmap can read a
 * texture back into a bitmap.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.res.ColorRes;
import app.res.ViewIds;
import res.Layouts;

import com.prisario.photoeditor.photoeditor.EditorBitmapHolder;
import com.prisario.photoeditor.photoeditor.PhotoEditorActivity;
import com.prisario.photoeditor.photoeditor.utils.gl.GlUtils;
import com.prisario.photoeditor.photoeditor.utils.gl.TextureRenderer;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HDRFragment extends Fragment implements GLSurfaceView.Renderer, SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener {
    PhotoEditorActivity mActivity;
    Bitmap mCurrentBitmap;
    /**
     * Index 0 holds the uploaded source bitmap and index 1 receives the effect output. Both IDs
     * are generated in loadTextures.
     */
    int[] mTextures = new int[2];
    private TextureRenderer mTexRenderer = new TextureRenderer();
    private GLSurfaceView mGlView;
    private AppCompatSeekBar mHdrSb;
    private TextView mHdrValueTxt;
    private EffectContext mEffectContext;
    private Effect mEffect;

    /**
     * The effect writes into texture 1 at the bitmap's own size. Before the effect exists nothing
     * is applied, and any exception is printed and swallowed so the frame still renders.
     */
    private void applyEffect() {
        try {
            if (mEffect != null) {
                mEffect.apply(mTextures[0], mCurrentBitmap.getWidth(),
                        mCurrentBitmap.getHeight(), mTextures[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first draw, because the factory comes from an EffectContext bound to the GL
     * thread. The scale is taken from the slider's current value.
     */
    private void initEffect() {
        if (mEffect == null) {
            EffectFactory effectFactory = mEffectContext.getFactory();
            mEffect = effectFactory
                    .createEffect(EffectFactory.EFFECT_AUTOFIX);
            // Slider progress is divided by 100, so a progress of 50 gives a scale of 0.5.
            mEffect.setParameter("scale", mHdrSb.getProgress() / 100.0f);
        }
    }

    /**
     * Both texture IDs are generated, but only texture 0 receives pixels; texture 1 is filled by
     * the effect. This must run on the GL thread with a current context, as it does from
     * onSurfaceCreated.
     */
    private void loadTextures() {
        GLES20.glGenTextures(2, mTextures, 0);

        mTexRenderer.setSize(mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mCurrentBitmap, 0);
        GlUtils.initTexParams();
    }

    private void renderResult() {
        mTexRenderer.renderTexture(mTextures[1]);
    }

    /**
     * Attaches the texture to a temporary framebuffer and reads width × height × 4 bytes of RGBA,
     * so 100 by 50 needs 20,000 bytes. It copies them into an ARGB_8888 bitmap, then unbinds and
     * deletes the framebuffer. It needs the GL thread.
     */
    public Bitmap getBitmap(int textureID, int width, int height) {
        int[] frame = new int[1];
        GLES20.glGenFramebuffers(1, frame, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureID, 0);
        ByteBuffer buf = ByteBuffer.allocate(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.copyPixelsFromBuffer(buf);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frame, 0);
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.cancel_btn) {
            mActivity.onBackPressed();
        } else if (id == ViewIds.ok_btn) {
            // queueEvent runs the task on the GL thread, where the effect's textures can be read.
            mGlView.queueEvent(new HdrApplyTask(this));
        } else if (id == ViewIds.btn_reset) {
            // If the value actually changes, onProgressChanged then updates the label, the
            // effect's scale and the preview.
            mHdrSb.setProgress(0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.fragment_hdr, null);
        view.setOnTouchListener(this);
        mCurrentBitmap = EditorBitmapHolder.getInstance().getCurrentBitmap();
        mGlView = view.findViewById(ViewIds.gl_surface_view);
        mGlView.setEGLContextClientVersion(2);
        // The config asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil.
        mGlView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGlView.setRenderer(this);
        mGlView.getHolder().setFormat(PixelFormat.RGBA_8888);
        // Frames are drawn only after requestRender or a surface event, not continuously.
        mGlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mHdrSb = view.findViewById(ViewIds.hdr_seek_bar);
        mHdrSb.setOnSeekBarChangeListener(this);
        mHdrValueTxt = view.findViewById(ViewIds.hdr_value_txt);
        mHdrValueTxt.setText("0");
        view.findViewById(ViewIds.btn_reset).setOnClickListener(this);
        view.findViewById(ViewIds.cancel_btn).setOnClickListener(this);
        view.findViewById(ViewIds.ok_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // initEffect must come first, because applyEffect does nothing while mEffect is null.
        initEffect();
        applyEffect();
        renderResult();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mHdrValueTxt.setText(String.valueOf(progress));
        // Before the first draw the effect does not exist yet, and initEffect later reads the
        // slider's value instead.
        if (mEffect != null) {
            mEffect.setParameter("scale", progress / 100.0f);
        }
        mGlView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mTexRenderer != null) {
            // Passes the view's size to the renderer, which was given the bitmap size in
            // loadTextures.
            mTexRenderer.resize(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int color = mActivity.getResources().getColor(ColorRes.content_background_color);
        GLES20.glClearColor(android.graphics.Color.red(color) / 255.0f, android.graphics.Color.green(color) / 255.0f, android.graphics.Color.blue(color) / 255.0f, 1);
        GLES20.glDisable(GL10.GL_DEPTH_TEST);
        // The effect context is tied to this GL context, so mEffect is cleared and recreated on
        // the next draw whenever the surface is recreated.
        mEffectContext = EffectContext.createWithCurrentGlContext();
        mEffect = null;
        mTexRenderer.init();
        // Textures are generated and uploaded again on every surface creation.
        loadTextures();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
