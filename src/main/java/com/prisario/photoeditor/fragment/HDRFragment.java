/*
 * Applies Android's media-effect auto-fix filter to the activity's current bitmap on a
 * GLSurfaceView, with a seek bar setting the filter's strength. When the surface is created, the
 * bitmap is uploaded into the first of two textures. Each requested frame lazily creates the
 * effect, filters texture 0 into texture 1 and draws texture 1. Seek bar changes update the effect
 * parameter and request a redraw. Confirming reads texture 1 back into a bitmap on the GL thread
 * and hands it to the activity on the UI thread.
 */
package com.prisario.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ViewIds;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.prisario.photoeditor.photoeditor.utils.gl.GlUtils;
import com.prisario.photoeditor.photoeditor.utils.gl.TextureRenderer;

public class HDRFragment extends BaseFragment implements GLSurfaceView.Renderer, SeekBarChangeListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Index 0 holds the uploaded source bitmap and index 1 the effect output; both are generated
     * again whenever the surface is created.
     */
    private int[] mTextures = new int[2];
    private GLSurfaceView mGlView;
    private EffectContext mEffectContext;
    private Effect mEffect;
    private TextureRenderer mTexRenderer = new TextureRenderer();
    private TextView mHdrValueTxt;
    private CustomSeekBar mHdrSb;
    private PhotoEditorActivity mActivity;
    private Bitmap mCurrentBitmap;

    /**
     * Must run on the GL thread with the context current, which is why onClick calls it through
     * queueEvent. It attaches the texture to a temporary framebuffer, reads it back as RGBA bytes
     * into a bitmap, then unbinds and deletes the framebuffer so later draws go to the default
     * one. The buffer needs 4 bytes per pixel, so a 100 by 50 texture takes 20000 bytes.
     */
    public Bitmap getBitmap(int texId, int width, int height) {
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texId, 0);
        ByteBuffer mPixelBuffer = ByteBuffer.allocate(width * height * 4); // 用于存储前端渲染的图像数据
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixelBuffer);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.copyPixelsFromBuffer(mPixelBuffer);
        // 清理
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        return b;
    }

    private void applyEffect() {
        // Reads texture 0 and writes texture 1 at the bitmap's size. Before initEffect has run
        // nothing is written, and any failure is only printed.
        try {
            if (mEffect != null) mEffect.apply(mTextures[0], mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight(), mTextures[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEffect() {
        // A null effect means none exists yet for the current GL context, because onSurfaceCreated
        // clears it. The starting scale of 0 matches the "0" the label is set to.
        if (mEffect == null) {
            EffectFactory factory = mEffectContext.getFactory();
            mEffect = factory.createEffect("android.media.effect.effects.AutoFixEffect");
            mEffect.setParameter("scale", 0f);
        }

    }

    @Override
    protected int getViewLayoutId() {
        return LayoutIds.fragmentHdr;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        rootView.setOnTouchListener(this);
        mCurrentBitmap = mActivity.getCurrentBitmap();
        mGlView = rootView.findViewById(ViewIds.glView);
        mGlView.setEGLContextClientVersion(2);
        // Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil.
        mGlView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGlView.setRenderer(this);
        mGlView.getHolder().setFormat(PixelFormat.RGBA_8888);
        // Frames are drawn only when requestRender is called or the surface changes, so seek bar
        // moves are what drive redraws.
        mGlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mHdrSb = rootView.findViewById(ViewIds.hdrSeekBar);
        mHdrSb.setOnSeekBarChangeListener(this);
        mHdrValueTxt = rootView.findViewById(ViewIds.hdrValue);
        mHdrValueTxt.setText("0");
        rootView.findViewById(ViewIds.reset).setOnClickListener(this);
        rootView.findViewById(ViewIds.back).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.back) {
            onBackPressed();
        } else if (id == ViewIds.confirm) {
            mGlView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Runs on the GL thread via queueEvent so texture 1 can be read. The result is
                    // then posted to the UI thread, because onBitmapChanged and onBackPressed work
                    // with views.
                    final Bitmap result = getBitmap(mTextures[1], mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight());
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.onBitmapChanged(result);
                            onBackPressed();
                        }
                    });
                }
            });
        } else if (id == ViewIds.reset) {
            mHdrSb.setProgress(0);
        }
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        initEffect();
        applyEffect();
        renderResult();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
        // Until the first frame has created the effect, moves are ignored and the label is not
        // updated. Progress is divided by 100, so 50 sets a scale of 0.5.
        if (mEffect != null) {
            mHdrValueTxt.setText(String.valueOf(progress));
            mEffect.setParameter("scale", (float) progress / 100);
            mGlView.requestRender();
        }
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
            mTexRenderer.resize(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int color = mActivity.getResources().getColor(ColorRes.glBackground);
        // The color's 0 to 255 channels are scaled to the 0 to 1 range GL expects, so a red of 255
        // becomes 1.0.
        GLES20.glClearColor(Color.red(color) / 255F, Color.green(color) / 255F, Color.blue(color) / 255F, 1.0f);
        GLES20.glDisable(GL10.GL_DEPTH_TEST);
        // Effects from an earlier context cannot be reused, so the next frame builds a new one
        // inside this new EffectContext.
        mEffect = null;
        mEffectContext = EffectContext.createWithCurrentGlContext();
        mTexRenderer.init();
        loadTextures();
    }

    private void loadTextures() {
        GLES20.glGenTextures(2, mTextures, 0);
        // The renderer is sized to the bitmap, and texture 1 is left for the effect to fill.
        mTexRenderer.setSize(mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight());

        // Bind texture to bitmap
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mCurrentBitmap, 0);
        GlUtils.checkGlError();
    }

    private void renderResult() {
        mTexRenderer.renderTexture(mTextures[1]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every touch keeps it from reaching views behind this fragment.
        return true;
    }
}
