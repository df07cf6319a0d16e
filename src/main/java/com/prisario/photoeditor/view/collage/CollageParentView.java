/*
 * A FrameLayout that paints a background before its children. The background is one object whose
 * type picks how it is drawn: an Integer colour, a Drawable stretched to the view, a Shader
 * filling the area, or a Bitmap drawn through a centre-crop matrix. Alongside it, the picker flag,
 * gradient and shader resource ids and image path record where the background came from, and
 * getBgParams and setBgParams carry all five fields together. The colour, gradient and shader
 * setters set every field through setBg, while a picture arrives in two steps, setImagePath then
 * setImageBg.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.entity.BgParams;

import background.ImageBackground;

/**
 * The collage editor's canvas: it draws the background (a colour, a gradient drawable, a tiled
 * matte or a picture, centre cropped) under its children, the collage, drawing, sticker and frame
 * layers. Saving draws this view into the output bitmap.
 */
public class CollageParentView extends FrameLayout implements ImageBackground {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix bgMatrix = new Matrix();
    /**
     * Starts as opaque white stored as an Integer, so the colour branch draws it.
     */
    private Object bgObject = 0xffffffff;
    private boolean isPickerColor;
    private int gradientDrawableId;
    private int shaderDrawableId;
    private String imagePath;

    public CollageParentView(Context context) {
        this(context, null);
    }

    public CollageParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw, so the background lies under every child.
        if (bgObject instanceof Integer) {
            canvas.drawColor((Integer) bgObject);
        } else if (bgObject instanceof Drawable) {
            ((Drawable) bgObject).setBounds(0, 0, getWidth(), getHeight());
            ((Drawable) bgObject).draw(canvas);
        } else if (bgObject instanceof Shader) {
            // The shader tiles from the view's origin across the whole rectangle.
            paint.setShader((Shader) bgObject);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        } else if (bgObject instanceof Bitmap) {
            // Clears a shader left on the shared paint by an earlier matte background, so the
            // bitmap draws plainly.
            paint.setShader(null);
            canvas.drawBitmap((Bitmap) bgObject, bgMatrix, paint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size needs a new centre-crop matrix for a picture background.
        if (bgObject instanceof Bitmap) {
            fitBackgroundBitmap();
        }
    }

    private void fitBackgroundBitmap() {
        Bitmap bm = (Bitmap) bgObject;
        bgMatrix.reset();
        // Before layout the matrix stays reset, and onSizeChanged refits it later.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For example, a 1080x1080 view with a 2000x1000 bitmap gives s = max(0.54, 1.08) = 1.08.
        // The picture becomes 2160x1080 and is shifted left by 540, so 540 px are cut from each
        // side.
        float s = Math.max(getWidth() / (float) bm.getWidth(), getHeight() / (float) bm.getHeight());
        bgMatrix.postScale(s, s);
        bgMatrix.postTranslate((getWidth() - bm.getWidth() * s) / 2f, (getHeight() - bm.getHeight() * s) / 2f);
    }

    public Object getBgObject() {
        return bgObject;
    }

    public boolean isPickerColor() {
        return isPickerColor;
    }

    public int getGradientDrawableId() {
        return gradientDrawableId;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public BgParams getBgParams() {
        // All five fields go in together, so passing the result to setBgParams later restores this
        // state.
        return new BgParams(bgObject, isPickerColor, gradientDrawableId, shaderDrawableId, imagePath);
    }

    public void setBgParams(BgParams bgParams) {
        bgObject = bgParams.getBgObject();
        isPickerColor = bgParams.isPickerColor();
        gradientDrawableId = bgParams.getGradientDrawableId();
        shaderDrawableId = bgParams.getShaderDrawableId();
        imagePath = bgParams.getImagePath();
        // A restored picture needs its matrix rebuilt for the current view size.
        if (bgObject instanceof Bitmap) {
            fitBackgroundBitmap();
        }
        invalidate();
    }

    public void setColorBg(int color, boolean isPickerColor) {
        // A colour clears the resource ids and the path. isPickerColor marks a colour picked from
        // the picture.
        setBg(color, isPickerColor, 0, 0, null);
    }

    public void setGradientBg(int res) {
        // The resource id is kept so getBgParams can report which gradient is in use.
        setBg(ContextCompat.getDrawable(getContext(), res), false, res, 0, null);
    }

    /** The resource picture is tiled in both directions. */
    public void setShaderBg(int res) {
        // The matte picture is decoded from resources on every call.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), res);
        setBg(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT), false, 0, res, null);
    }

    private void setBg(Object bg, boolean pickerColor, int gradientId, int shaderId, String path) {
        bgObject = bg;
        isPickerColor = pickerColor;
        gradientDrawableId = gradientId;
        shaderDrawableId = shaderId;
        imagePath = path;
        // bgMatrix is left as it is, since only a Bitmap background uses it.
        invalidate();
    }

    @Override
    public void setImageBg(Bitmap bitmap) {
        // The other fields are kept, so a path recorded earlier by setImagePath stays with the
        // picture.
        bgObject = bitmap;
        fitBackgroundBitmap();
        invalidate();
    }

    /** Records the path of a picture background only; the picture comes through setImageBg. */
    public void setImagePath(String imagePath) {
        // bgObject is not changed here, so the old background keeps showing until setImageBg
        // delivers the picture.
        isPickerColor = false;
        gradientDrawableId = 0;
        shaderDrawableId = 0;
        this.imagePath = imagePath;
    }
}
