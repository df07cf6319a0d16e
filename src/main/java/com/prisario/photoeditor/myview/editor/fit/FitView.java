/*
 * Draws the fit tool's picture: a background filling the view, then a shadow, a coloured border
 * and the photo centred at its fitted size. drawContent is the one drawing path; onDraw, the
 * export in createBitmap and the colour sampling in pickColor all use it. The setters only store
 * values and invalidate, and the next draw reads them. When the picker is enabled, touches move a
 * loupe that shows the colour under the finger. On release that colour goes to the background, the
 * border or both, and the listener is told.
 */
package com.prisario.photoeditor.myview.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.entity.BgParams;

import background.ImageBackground;

/**
 * Preview of the fit tool: the photo centred on a background (a colour, a drawable such as a
 * gradient, a picture or a tiled pattern), with an optional coloured border and a shadow. The
 * photo can be shrunk or enlarged ({@link #setScale}). With the colour picker enabled a touch
 * picks the colour under the finger for the background or the border.
 */
public class FitView extends View implements ImageBackground {

    /**
     * Receives the colour chosen when the finger lifts, whichever targets it was applied to.
     */
    public interface OnColorPickerChangeListener {
        void onColorPicker(int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF photoRect = new RectF();
    private final Matrix matrix = new Matrix();
    private final float density;
    private Bitmap originalBitmap;
    /**
     * Holds an Integer, Drawable, Bitmap or Shader; drawBackground picks how to paint it by its
     * type. Any other type leaves the background unpainted.
     */
    private Object backgroundObj = Color.WHITE;
    private String backgroundImagePath = "";
    private int backgroundBlurProgress = 125;
    private int shaderDrawableId;
    private String imagePath;
    /**
     * Multiplier on the fitted size, kept within 0.1 to 2 by setScale. 1 means the photo just fits
     * the view.
     */
    private float scale = 1f;
    private int borderType = 1;
    private int borderColor = Color.WHITE;
    private int borderWidthProgress;
    private int shadowColor = Color.BLACK;
    private int shadowOpacity = 50;
    private int shadowSize;
    private boolean colorPickerEnabled;
    private boolean pickerBgColor;
    private boolean pickerBorderColor;
    private boolean paletteBorderColor;
    /**
     * -1 means no loupe is shown; onDraw tests pickerX >= 0.
     */
    private float pickerX = -1;
    private float pickerY = -1;
    private OnColorPickerChangeListener onColorPickerChangeListener;

    public FitView(Context context) {
        this(context, null);
    }

    public FitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        pickerPaint.setStyle(Paint.Style.STROKE);
        pickerPaint.setStrokeWidth(4 * density);
        // shadow layers need software drawing
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.onColorPickerChangeListener = listener;
    }

    /**
     * @param refit true puts the photo back at its fitted size; false keeps the current size
     */
    public void setOriginalBitmap(Bitmap bitmap, boolean refit) {
        this.originalBitmap = bitmap;
        if (refit) {
            // With refit false the old multiplier carries over, so a new bitmap keeps the current
            // zoom.
            scale = 1f;
        }
        invalidate();
    }

    /**
     * Multiplies the photo's size, for example 0.98 makes it 2% smaller.
     */
    public void setScale(float scale) {
        // Multiplies rather than sets, so repeated calls compound: five calls of 0.98 from 1 give
        // about 0.904. The product is clamped to 0.1 to 2, so calls at a limit have no effect.
        this.scale = Math.max(0.1f, Math.min(this.scale * scale, 2f));
        invalidate();
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * The picture chosen as background in the image list.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The background: an Integer colour, a Drawable, a Bitmap or a Shader.
     */
    public Object getBackgroundObj() {
        return backgroundObj;
    }

    /**
     * A snapshot of the background, to put back with {@link #setBgParams}.
     */
    public BgParams getBgParams() {
        return new BgParams(backgroundObj, pickerBgColor, 0, shaderDrawableId, imagePath);
    }

    public void setBgParams(BgParams params) {
        // All fields are restored before setBackgroundObj, whose invalidate then redraws with the
        // complete state.
        pickerBgColor = params.isPickerColor();
        shaderDrawableId = params.getShaderDrawableId();
        imagePath = params.getImagePath();
        setBackgroundObj(params.getBgObject());
    }

    public void setBackgroundObj(Object backgroundObj) {
        this.backgroundObj = backgroundObj;
        invalidate();
    }

    /**
     * A loaded picture (blurred or not) as the background.
     */
    @Override
    public void setImageBg(Bitmap bitmap) {
        setBackgroundObj(bitmap);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Routed into backgroundObj, so this view paints the colour in drawContent instead of
        // View's own background. This makes it part of exported bitmaps.
        setBackgroundObj(color);
    }

    @Override
    public void setBackground(Drawable background) {
        setBackgroundObj(background);
    }

    /**
     * Tiles the drawable over the background.
     */
    public void setShaderBg(int drawableId) {
        Bitmap tile = BitmapFactory.decodeResource(getResources(), drawableId);
        // An undecodable resource leaves the previous background and shaderDrawableId unchanged.
        if (tile == null) {
            return;
        }
        shaderDrawableId = drawableId;
        // REPEAT on both axes tiles the image from the canvas origin over the rectangle filled in
        // drawBackground.
        setBackgroundObj(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    /**
     * Path of the picture behind a picture background; "" for none.
     */
    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public void setBackgroundImagePath(String path) {
        this.backgroundImagePath = path == null ? "" : path;
    }

    /**
     * Blur of a picture background, in tenths of a pixel radius.
     */
    public int getBackgroundBlurProgress() {
        return backgroundBlurProgress;
    }

    public void setBackgroundBlurProgress(int progress) {
        this.backgroundBlurProgress = progress;
    }

    /**
     * 1: a coloured border drawn around the photo; 2: a border style composed into the photo.
     */
    public void setBorderType(int borderType) {
        this.borderType = borderType;
        invalidate();
    }

    public int getBorderType() {
        return borderType;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public int getBorderWidthProgress() {
        return borderWidthProgress;
    }

    /**
     * 0 to 100; 100 is a border a tenth of the photo's shorter side.
     */
    public void setBorderWidthProgress(int progress) {
        this.borderWidthProgress = progress;
        invalidate();
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    public void setShadowOpacity(int opacity) {
        this.shadowOpacity = opacity;
        invalidate();
    }

    public void setShadowSize(int size) {
        this.shadowSize = size;
        invalidate();
    }

    public void setColorPickerEnabled(boolean enabled) {
        this.colorPickerEnabled = enabled;
        if (!enabled) {
            // Hides the loupe when the picker is switched off, so it does not reappear on the next
            // enable.
            pickerX = -1;
        }
        invalidate();
    }

    public boolean isPickerBgColor() {
        return pickerBgColor;
    }

    /**
     * Whether picked colours go to the background.
     */
    public void setPickerBgColor(boolean pickerBgColor) {
        this.pickerBgColor = pickerBgColor;
    }

    public boolean isPickerBorderColor() {
        return pickerBorderColor;
    }

    /**
     * Whether picked colours go to the border.
     */
    public void setPickerBorderColor(boolean pickerBorderColor) {
        this.pickerBorderColor = pickerBorderColor;
    }

    public boolean isPaletteBorderColor() {
        return paletteBorderColor;
    }

    /**
     * Whether the border colour came from the photo's palette.
     */
    public void setPaletteBorderColor(boolean paletteBorderColor) {
        this.paletteBorderColor = paletteBorderColor;
    }

    /**
     * The picture at this view's look, scaled by ratio, on a width x height bitmap.
     */
    public Bitmap createBitmap(float ratio, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The layout is computed at the view's own size and then scaled. Callers pass width and
        // height equal to the view size times ratio: a 500x400 view with ratio 2 needs a 1000x800
        // bitmap, and smaller sizes crop the right and bottom. The loupe is not drawn here.
        canvas.scale(ratio, ratio);
        drawContent(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
        if (colorPickerEnabled && pickerX >= 0) {
            float radius = 24 * density;
            pickerPaint.setColor(Color.WHITE);
            // The loupe sits two radii above the finger so the finger does not hide it. A white
            // ring one stroke width wider sits behind the sampled-colour ring.
            canvas.drawCircle(pickerX, pickerY - radius * 2, radius + pickerPaint.getStrokeWidth(), pickerPaint);
            // Samples the picture without the loupe, so the ring never shows its own colour.
            pickerPaint.setColor(pickColor(pickerX, pickerY));
            canvas.drawCircle(pickerX, pickerY - radius * 2, radius, pickerPaint);
        }
    }

    private void drawContent(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        drawBackground(canvas, w, h);
        if (originalBitmap == null) {
            return;
        }
        // Fits the whole photo inside the view, then applies the user's multiplier. For example, a
        // 1000x800 view and a 2000x1000 photo give min(0.5, 0.8) = 0.5, so the photo is 1000x500
        // at (0,150)-(1000,650).
        float fit = Math.min(w / (float) originalBitmap.getWidth(), h / (float) originalBitmap.getHeight()) * scale;
        float pw = originalBitmap.getWidth() * fit;
        float ph = originalBitmap.getHeight() * fit;
        photoRect.set((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
        RectF outer = new RectF(photoRect);
        if (borderType == 1 && borderWidthProgress > 0) {
            // The border grows outward from the photo by up to a tenth of its shorter side. In
            // that example, progress 50 gives 500 × 0.1 × 0.5 = 25 pixels on each side. Border
            // type 2 draws no border here.
            float border = Math.min(pw, ph) * 0.1f * borderWidthProgress / 100f;
            outer.inset(-border, -border);
        }
        if (shadowSize > 0) {
            shadowPaint.setColor(Color.WHITE);
            // Keeps the shadow colour's RGB and replaces its alpha with the opacity percentage
            // scaled to 0-255, so 50 gives 127.
            int color = (shadowColor & 0x00FFFFFF) | ((shadowOpacity * 255 / 100) << 24);
            // The blur radius runs from 0 to 30dp as size goes from 0 to 100. A white rectangle
            // casts the shadow; the border or photo drawn next covers the rectangle, leaving only
            // the shadow visible around it.
            shadowPaint.setShadowLayer(shadowSize * 30 * density / 100f, 0, 0, color);
            canvas.drawRect(outer, shadowPaint);
        }
        // A border is filled only when the outer rectangle was actually inset. With type 2 or zero
        // width this is skipped.
        if (!outer.equals(photoRect)) {
            paint.setColor(borderColor);
            canvas.drawRect(outer, paint);
        }
        // FILL stretches the bitmap's full bounds onto photoRect; both have the bitmap's aspect,
        // so nothing is distorted.
        matrix.setRectToRect(new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()), photoRect, Matrix.ScaleToFit.FILL);
        canvas.drawBitmap(originalBitmap, matrix, paint);
    }

    private void drawBackground(Canvas canvas, int w, int h) {
        if (backgroundObj instanceof Integer) {
            canvas.drawColor((Integer) backgroundObj);
        } else if (backgroundObj instanceof Drawable) {
            Drawable drawable = (Drawable) backgroundObj;
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        } else if (backgroundObj instanceof Bitmap) {
            // centre-cropped to the view
            Bitmap bg = (Bitmap) backgroundObj;
            // The larger ratio makes the picture cover the view, and the centred translation trims
            // the excess equally from both sides.
            float s = Math.max(w / (float) bg.getWidth(), h / (float) bg.getHeight());
            Matrix m = new Matrix();
            m.setScale(s, s);
            m.postTranslate((w - bg.getWidth() * s) / 2, (h - bg.getHeight() * s) / 2);
            canvas.drawBitmap(bg, m, paint);
        } else if (backgroundObj instanceof Shader) {
            Paint shaderPaint = new Paint();
            shaderPaint.setShader((Shader) backgroundObj);
            canvas.drawRect(0, 0, w, h, shaderPaint);
        }
    }

    /**
     * The colour of the picture (background, border and photo) at a point of this view.
     */
    private int pickColor(float x, float y) {
        // Renders the whole picture at view size and reads one pixel. The coordinates are clamped
        // to the bitmap so a touch dragged outside the view still samples the nearest edge pixel.
        // The Math.max(1, …) guards keep a zero-sized view from failing in createBitmap.
        Bitmap bitmap = createBitmap(1f, Math.max(1, getWidth()), Math.max(1, getHeight()));
        int px = (int) Math.max(0, Math.min(x, bitmap.getWidth() - 1));
        int py = (int) Math.max(0, Math.min(y, bitmap.getHeight() - 1));
        int color = bitmap.getPixel(px, py);
        bitmap.recycle();
        return color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!colorPickerEnabled) {
            return false;
        }
        // Every event moves the loupe, so it follows the finger while it is down.
        pickerX = event.getX();
        pickerY = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int color = pickColor(pickerX, pickerY);
            if (pickerBgColor) {
                // Assigned straight to the fields; the invalidate at the end repaints with them.
                // Both targets can receive the same colour when both flags are set.
                backgroundObj = color;
            }
            if (pickerBorderColor) {
                borderColor = color;
            }
            // Hides the loupe after the pick so it disappears when the finger lifts.
            pickerX = -1;
            if (onColorPickerChangeListener != null) {
                onColorPickerChangeListener.onColorPicker(color);
            }
        }
        invalidate();
        return true;
    }
}
