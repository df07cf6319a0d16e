/*
 * Holds the settings of a multi-fit edit: one background, colour, glitch and adjust filters, a
 * frame, border, shadow and a scale, plus matrices that place bitmaps in the output. setColorBg,
 * setGradientBg, setShaderBg and setNotSameBg rewrite every background field, so the last of them
 * decides the kind, and getBgParams and setBgParams carry those fields out and back in as a
 * BgParams. A Bitmap background set through setImageBg or setBgParams is refitted into the square
 * preview of side viewSize. Changing the frame posts a FrameUpdateEvent on the default EventBus.
 */
package com.prisario.photoeditor.view.multifit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.entity.FrameBean;

import event.FrameUpdateEvent;

import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;

import background.ImageBackground;

public class MultiFitConfigure implements ImageBackground {
    private AdjustFilterGroup adjustFilter;
    private Context context;
    private FrameBean.Frame frame;
    private GpuFilter glitchFilter;
    /**
     * Maps the background bitmap into the square preview; recomputed only by
     * setBackgroundBitmapFitView.
     */
    private Matrix bgMatrix;
    private GpuFilter mFilter;
    /**
     * Holds an Integer colour, a Drawable, a BitmapShader, a Bitmap or null, depending on the last
     * background setter, so readers have to check its type.
     */
    private Object bgObject;
    private int mFilterSetPosition;
    private boolean isSameBg;
    private boolean isPickerColor;
    private int gradientDrawableId;
    private int shaderDrawableId;
    private int imageBlurProgress;
    private String imagePath;
    /**
     * Side of the square preview, used as both width and height when fitting the background.
     */
    private int viewSize;
    /**
     * Extra zoom applied around the output centre in getOutBitmapMatrix; 1 keeps the plain fit.
     */
    private float scale = 1f;
    private int borderColor = Color.BLACK;
    private int borderWidthRatio = 0;
    private int shadowColor = Color.BLACK;
    private int shadowSize = 50;
    private int shadowOpacity = 50;

    public MultiFitConfigure(Context context, int viewSize) {
        this.context = context;
        this.viewSize = viewSize;
        // Starts with a white colour background that did not come from the picker.
        setColorBg(Color.WHITE, false);
        this.bgMatrix = new Matrix();
    }

    public GpuFilter getAdjustFilter() {
        return adjustFilter;
    }

    public Matrix getBgMatrix() {
        return bgMatrix;
    }

    public Object getBgObject() {
        return bgObject;
    }

    public BgParams getBgParams() {
        // The snapshot leaves out bgMatrix, which setBgParams recomputes for a Bitmap background.
        return new BgParams(bgObject, isSameBg, isPickerColor, gradientDrawableId, shaderDrawableId, imagePath);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidthRatio() {
        return borderWidthRatio;
    }

    public GpuFilter getFilter() {
        return mFilter;
    }

    public int getFilterSetPosition() {
        return mFilterSetPosition;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public GpuFilter getGlitchFilter() {
        return glitchFilter;
    }

    public int getGradientDrawableId() {
        return gradientDrawableId;
    }

    public int getImageBlurProgress() {
        return imageBlurProgress;
    }

    public String getImagePath() {
        return imagePath;
    }

    // Scales the bitmap so that it covers the whole output area, centred.
    public Matrix getOutBgMatrix(Bitmap bitmap, int viewWidth, int viewHeight) {
        Matrix matrix = new Matrix();
        float scale;
        float dy;
        // E.g. output 1000x500 and bitmap 400x400: the output is wider, so scale = 2.5, the bitmap
        // becomes 1000x1000 and dy = (500 - 1000) / 2 = -250, cropping equally top and bottom.
        if (((float) viewWidth) / ((float) viewHeight) > ((float) bitmap.getWidth()) / ((float) bitmap.getHeight())) {
            scale = ((float) viewWidth) / ((float) bitmap.getWidth());
            dy = (((float) viewHeight) - (((float) bitmap.getHeight()) * scale)) / 2f;
            matrix.postScale(scale, scale);
            matrix.postTranslate(0, dy);
        } else {
            scale = ((float) viewHeight) / ((float) bitmap.getHeight());
            float dx = (((float) viewWidth) - (((float) bitmap.getWidth()) * scale)) / 2f;
            matrix.postScale(scale, scale);
            matrix.postTranslate(dx, 0);
        }
        return matrix;
    }

    // Fits the bitmap inside the output area, centred, then applies the configured scale around the centre.
    public Matrix getOutBitmapMatrix(Bitmap bitmap, int viewWidth, int viewHeight) {
        Matrix matrix = new Matrix();
        float width = (float) viewWidth;
        float height = (float) viewHeight;
        float dx;
        float dy;
        float scale;
        // E.g. output 1000x500 and bitmap 400x400: the output is wider, so scale = 500 / 400 =
        // 1.25, the bitmap becomes 500x500 and dx = (1000 - 500) / 2 = 250, leaving equal bars
        // left and right.
        if (width / height > ((float) bitmap.getWidth()) / ((float) bitmap.getHeight())) {
            scale = height / ((float) bitmap.getHeight());
            dx = (width - (scale * ((float) bitmap.getWidth()))) / 2.0f;
            matrix.postScale(scale, scale);
            matrix.postTranslate(dx, 0.0f);
        } else {
            scale = width / ((float) bitmap.getWidth());
            dy = (height - (scale * ((float) bitmap.getHeight()))) / 2.0f;
            matrix.postScale(scale, scale);
            matrix.postTranslate(0.0f, dy);
        }
        // Posted after the fit so the configured scale pivots on the output centre; with scale 0.8
        // the 500x500 example shrinks to 400x400, still centred at (500, 250).
        matrix.postScale(this.scale, this.scale, width / 2.0f, height / 2.0f);
        return matrix;
    }

    public float getScale() {
        return scale;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowOpacity() {
        return shadowOpacity;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public boolean isPickerColor() {
        return isPickerColor;
    }

    public boolean isSameBg() {
        return isSameBg;
    }

    public void setAdjustFilter(AdjustFilterGroup adjustFilter) {
        this.adjustFilter = adjustFilter;
    }

    public void setBackgroundBitmapFitView() {
        // bgObject must be a Bitmap here, or the cast throws ClassCastException.
        Bitmap bitmap = (Bitmap) bgObject;
        // Reset first so the post calls start from identity instead of stacking on the previous
        // fit.
        bgMatrix.reset();
        // The view ratio is always 1, so this tests for a bitmap taller than wide. E.g. viewSize
        // 600 and bitmap 100x200: scale 6, height 1200, dy = (600 - 1200) / 2 = -300; a 200x100 or
        // square bitmap takes the other branch and is scaled to the height.
        if (((float) viewSize) / ((float) viewSize) > ((float) bitmap.getWidth()) / ((float) bitmap.getHeight())) {
            float scale = ((float) viewSize) / ((float) bitmap.getWidth());
            float dy = (((float) viewSize) - (((float) bitmap.getHeight()) * scale)) / 2f;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(0, dy);
        } else {
            float scale = ((float) viewSize) / ((float) bitmap.getHeight());
            float dx = (((float) viewSize) - (((float) bitmap.getWidth()) * scale)) / 2f;
            bgMatrix.postScale(scale, scale);
            bgMatrix.postTranslate(dx, 0);
        }
    }

    public void setBgParams(BgParams bgParams) {
        this.bgObject = bgParams.getBgObject();
        this.isSameBg = bgParams.isSameBg();
        this.isPickerColor = bgParams.isPickerColor();
        this.gradientDrawableId = bgParams.getGradientDrawableId();
        this.shaderDrawableId = bgParams.getShaderDrawableId();
        this.imagePath = bgParams.getImagePath();
        // Only a Bitmap needs the fit matrix; other kinds leave bgMatrix as it was.
        if (this.bgObject instanceof Bitmap) {
            setBackgroundBitmapFitView();
        }
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidthRatio(int borderWidthRatio) {
        this.borderWidthRatio = borderWidthRatio;
    }

    public void setColorBg(int color, boolean isPickerColor) {
        // The colour is stored boxed as an Integer.
        this.bgObject = color;
        this.isSameBg = true;
        this.isPickerColor = isPickerColor;
        this.gradientDrawableId = 0;
        this.shaderDrawableId = 0;
        this.imagePath = null;
    }

    public void setFilter(GpuFilter iFilter, int position) {
        this.mFilter = iFilter;
        this.mFilterSetPosition = position;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        // Posted after the field is set, so subscribers reading getFrame see the new frame; it is
        // posted even when frame is null.
        org.greenrobot.eventbus.EventBus.getDefault().post(new FrameUpdateEvent());
    }

    public void setGlitchFilter(GpuFilter glitchFilter) {
        this.glitchFilter = glitchFilter;
    }

    public void setGradientBg(int drawableId) {
        // The drawable is loaded now; the id is kept so getBgParams can pass it on.
        this.bgObject = ContextCompat.getDrawable(context, drawableId);
        this.isSameBg = true;
        this.isPickerColor = false;
        this.gradientDrawableId = drawableId;
        this.shaderDrawableId = 0;
        this.imagePath = null;
    }

    @Override
    public void setImageBg(Bitmap bitmap) {
        // Only bgObject changes; isSameBg, imagePath and the drawable ids keep their values. A
        // null bitmap throws in setBackgroundBitmapFitView.
        this.bgObject = bitmap;
        setBackgroundBitmapFitView();
    }

    public void setImageBlurProgress(int imageBlurProgress) {
        this.imageBlurProgress = imageBlurProgress;
    }

    public void setImagePath(String imagePath) {
        // Leaves bgObject unchanged; only the path and the flags and ids are rewritten.
        this.isSameBg = true;
        this.isPickerColor = false;
        this.gradientDrawableId = 0;
        this.shaderDrawableId = 0;
        this.imagePath = imagePath;
    }

    public void setNotSameBg() {
        // No background object, and every other background field cleared.
        this.bgObject = null;
        this.isSameBg = false;
        this.isPickerColor = false;
        this.gradientDrawableId = 0;
        this.shaderDrawableId = 0;
        this.imagePath = null;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setShaderBg(int shaderId) {
        // Decodes the resource on each call; REPEAT on both axes tiles it across the area.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), shaderId);
        Shader.TileMode tile = Shader.TileMode.REPEAT;
        this.bgObject = new BitmapShader(bitmap, tile, tile);
        this.isSameBg = true;
        this.isPickerColor = false;
        this.gradientDrawableId = 0;
        this.shaderDrawableId = shaderId;
        this.imagePath = null;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowOpacity(int shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }
}
