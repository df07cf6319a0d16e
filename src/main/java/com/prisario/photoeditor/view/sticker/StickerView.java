/*
 * A FrameLayout that draws stickers over its children and turns touches into edits of them.
 * Touches are taken from the children unless the view is locked. onTouchEvent routes each gesture
 * by mode to a drag, a two-finger zoom and rotation, a corner icon or, in cutout mode, an erasing
 * stroke, and reports the results to one StickerViewListenerAdapter. dispatchDraw paints the list
 * in order, then the selected sticker's border and icons, and records each icon's position for the
 * next hit test. The stickers list doubles as z-order: the last entry is drawn on top and is hit
 * first.
 */
package com.prisario.photoeditor.view.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.myview.sticker.StickerViewListenerAdapter;
import com.prisario.photoeditor.myview.sticker.TouchableDrawableSticker;
import com.prisario.photoeditor.myview.sticker.DeleteStickerListener;
import com.prisario.photoeditor.puzzle.editor.free.StickerLayout;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import filter.GpuFilter;
import photo.selfie.beauty.candy.camera.R;
import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stickers over its child views (the edited photo). The selected ("handling") sticker
 * gets a border and the icons at its corners (icon action type = corner: 0 top-left, 1
 * top-right, 2 bottom-left, 3 bottom-right). One finger drags a sticker, two fingers zoom and
 * rotate it, a double tap reports onStickerFlipped. In cutout mode one finger erases parts of the
 * selected bitmap sticker instead.
 */
public class StickerView extends FrameLayout {
    /**
     * Gesture state of the current touch sequence: MODE_DRAG moves the selected sticker, MODE_ZOOM
     * scales and rotates it with two fingers, and MODE_ICON hands the events to the touched icon.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<TouchableDrawableSticker> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The selected sticker's matrix at the start of a gesture; each move rebuilds moveMatrix from
     * it and the total finger offset, so rounding errors do not build up over many moves.
     */
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    /**
     * Scratch arrays reused by drawing and hit tests so nothing is allocated per frame or per
     * event; corners gets the unmapped corner points and mapped gets their view coordinates.
     */
    private final float[] corners = new float[8];
    private final float[] mapped = new float[8];
    private final float[] point = new float[2];
    private final float[] tmp = new float[2];
    private final GestureDetector gestureDetector;
    private Sticker handlingSticker;
    private TouchableDrawableSticker currentIcon;
    private StickerViewListenerAdapter onStickerOperationListener;
    private boolean locked;
    private boolean constrained;
    private boolean hideCurrentTextSticker;
    private int mode = MODE_NONE;
    /**
     * True once a drag or zoom has changed the matrix, so lifting the finger is not reported as a
     * click.
     */
    private boolean moved;
    private float downX;
    private float downY;
    /**
     * Finger distance and angle at the start of a zoom; the current distance divided by
     * oldDistance gives the scale, and the angle difference gives the rotation.
     */
    private float oldDistance;
    private float oldRotation;
    /**
     * Pivot of the zoom and rotation; also reused as scratch for the sticker centre in constrain
     * and resetStickerScale.
     */
    private PointF midPoint = new PointF();
    private final Paint cutoutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean cutout;
    /**
     * Last stroke point in the cutout sticker's bitmap coordinates, so each event draws a segment
     * joined to the previous one.
     */
    private float lastCutX;
    private float lastCutY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        // The border is 2dp wide: at density 3 the stroke is 6 pixels.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
        cutoutPaint.setStyle(Paint.Style.STROKE);
        cutoutPaint.setStrokeCap(Paint.Cap.ROUND);
        cutoutPaint.setStrokeJoin(Paint.Join.ROUND);
        // CLEAR mode makes every stroke drawn with this paint set the covered pixels to
        // transparent instead of painting a colour.
        cutoutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The detector only reports double taps. It is fed every event in onTouchEvent, alongside
        // the drag handling, and a double tap on a sticker is reported as onStickerFlipped.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Sticker sticker = findSticker(e.getX(), e.getY());
                if (sticker != null && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerFlipped(sticker);
                }
                return sticker != null;
            }
        });
    }

    public void setIcons(List<TouchableDrawableSticker> icons) {
        // The entries are copied into the view's own list, so later changes to the caller's list
        // do not change the icons.
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * When constrained, a sticker's centre cannot leave the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(StickerViewListenerAdapter listener) {
        this.onStickerOperationListener = listener;
    }

    public StickerViewListenerAdapter getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    public BitmapSticker getCurrentBitmapSticker() {
        return handlingSticker instanceof BitmapSticker ? (BitmapSticker) handlingSticker : null;
    }

    public int getBitmapStickerCount() {
        int count = 0;
        for (Sticker sticker : stickers) {
            if (sticker instanceof BitmapSticker) {
                count++;
            }
        }
        return count;
    }

    /**
     * In cutout mode a finger on the view erases the selected bitmap sticker's pixels (see
     * {@link BitmapSticker#applyCutout()}) instead of moving it.
     */
    public void setCutout(boolean cutout) {
        this.cutout = cutout;
        invalidate();
    }

    /**
     * Loads the sticker's picture again from its path (after a crop changed it), keeping its centre
     * and the shown length of its longer side, and applies its glitch filter again.
     */
    public void refreshSticker(final Activity activity, final BitmapSticker sticker) {
        Glide.with(activity).asBitmap().load(sticker.getPath())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(640, 640)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        // Sizes are read before setSourceBitmap replaces the picture. Example: an
                        // old 640x480 picture cropped to 320x320 gives scale 2; preScale draws the
                        // crop at 640x640, and preTranslate by (0, -80) moves its centre from
                        // (320, 320) back to the old centre (320, 240).
                        int oldWidth = sticker.getWidth();
                        int oldHeight = sticker.getHeight();
                        float scale = (float) Math.max(oldWidth, oldHeight) / Math.max(resource.getWidth(), resource.getHeight());
                        sticker.setSourceBitmap(resource);
                        sticker.getMatrix().preTranslate((oldWidth - resource.getWidth() * scale) / 2f,
                                (oldHeight - resource.getHeight() * scale) / 2f);
                        sticker.getMatrix().preScale(scale, scale);
                        // The stored filter is rendered again on the new source, which would
                        // otherwise show unfiltered.
                        if (sticker.getGlitchFilter() != null) {
                            setGlitchFilter(activity, sticker, sticker.getGlitchFilter());
                        }
                        invalidate();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Renders the sticker's picture through the filter off the main thread and shows the result,
     * unless another filter or picture was set on the sticker in the meantime.
     */
    public void setGlitchFilter(final Activity activity, final BitmapSticker sticker, final GpuFilter filter) {
        if (sticker == null) {
            return;
        }
        sticker.setGlitchFilter(filter);
        // The source is captured now so the result can be checked against the sticker's source
        // when it arrives.
        final Bitmap source = sticker.getSourceBitmap();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result;
                // One filter object is set up in one off-screen GL context at a time.
                synchronized (BitmapSticker.class) {
                    GPUImage gpuImage = new GPUImage(activity);
                    gpuImage.setFilter(filter);
                    result = gpuImage.getBitmapWithFilterApplied(source);
                }
                // post returns to the main thread before the sticker and the view are touched
                // again.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Identity checks drop a stale result: if another setGlitchFilter or a
                        // reload ran while this one rendered, only the later request applies.
                        if (sticker.getGlitchFilter() == filter && sticker.getSourceBitmap() == source) {
                            sticker.setFilteredBitmap(result);
                            invalidate();
                        }
                    }
                });
            }
        });
    }

    public TextSticker getCurrentTextSticker() {
        return handlingSticker instanceof TextSticker ? (TextSticker) handlingSticker : null;
    }

    public void setHandlingSticker(Sticker sticker) {
        this.handlingSticker = sticker;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * While true the selected text sticker is not drawn (its text is being edited).
     */
    public void setHideCurrentTextSticker(boolean hide) {
        this.hideCurrentTextSticker = hide;
        invalidate();
    }

    /**
     * Adds the sticker centred and scaled to half the view's shorter side, selects it and reports
     * onStickerAdded.
     */
    public void addSticker(final Sticker sticker) {
        // Before the first layout the view's size is zero and the sticker would be scaled to
        // nothing, so the call is retried after layout through post.
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    addSticker(sticker);
                }
            });
            return;
        }
        // Example: in a 1080x1920 view a 400x200 sticker gets scale 540 / 400 = 1.35, so its
        // longer side shows at 540 pixels; the translate centres it, and scaling about the view
        // centre keeps it centred.
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight());
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        // It goes to the end of the list, so it is drawn on top and is hit first.
        stickers.add(sticker);
        handlingSticker = sticker;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void removeCurrentSticker() {
        Sticker sticker = handlingSticker;
        // A sticker no longer in the list is neither removed nor reported.
        if (sticker == null || !stickers.remove(sticker)) {
            return;
        }
        handlingSticker = null;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(sticker);
        }
        invalidate();
    }

    /**
     * Undo/redo of sticker history without reporting to the listener: mode 0 adds the sticker
     * back, 1 removes it, 2 sets its matrix.
     */
    public void restore(Sticker sticker, int mode, Matrix matrix) {
        if (mode == 0) {
            // The contains check keeps a repeated redo from adding the sticker twice.
            if (!stickers.contains(sticker)) {
                stickers.add(sticker);
            }
        } else if (mode == 1) {
            stickers.remove(sticker);
            // A removed sticker does not stay selected.
            if (handlingSticker == sticker) {
                handlingSticker = null;
            }
        } else if (mode == 2 && matrix != null) {
            sticker.setMatrix(matrix);
        }
        invalidate();
    }

    /**
     * Remembers the selected sticker's matrix and the finger's distance and angle to its centre,
     * the start of {@link #zoomAndRotateCurrentSticker}.
     */
    public void resetStickerScale() {
        if (handlingSticker == null) {
            return;
        }
        // This must run before zoomAndRotateCurrentSticker, with downX and downY from the last
        // press; the pivot is the sticker's centre rather than the midpoint of two fingers.
        handlingSticker.mapCenterPoint(midPoint, point, tmp);
        downMatrix.set(handlingSticker.getMatrix());
        oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
        oldRotation = rotation(midPoint.x, midPoint.y, downX, downY);
    }

    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // A zero start distance, from a press exactly on the centre or before any start was
        // recorded, would divide by zero, so nothing changes.
        if (handlingSticker == null || oldDistance == 0) {
            return;
        }
        // Example: a press 100 pixels from the centre that is now 150 away gives scale 1.5; moving
        // from 0 to 45 degrees around the centre rotates the sticker by 45.
        float newDistance = distance(midPoint.x, midPoint.y, event.getX(), event.getY());
        float newRotation = rotation(midPoint.x, midPoint.y, event.getX(), event.getY());
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(newDistance / oldDistance, newDistance / oldDistance, midPoint.x, midPoint.y);
        moveMatrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
        handlingSticker.setMatrix(moveMatrix);
        invalidate();
    }

    /**
     * Draws the view and its stickers, without selection marks, scaled by the given factors.
     * Returns null when there is no memory for it.
     */
    public Bitmap createBitmap(float scaleX, float scaleY) {
        // Example: a 1080x1920 view at 0.5 gives a 540x960 bitmap.
        return createBitmap(scaleX, scaleY, Math.round(getWidth() * scaleX), Math.round(getHeight() * scaleY));
    }

    /**
     * Like {@link #createBitmap(float, float)} on a bitmap of the given size.
     */
    public Bitmap createBitmap(float scale, int width, int height) {
        return createBitmap(scale, scale, width, height);
    }

    private Bitmap createBitmap(float scaleX, float scaleY, int width, int height) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(scaleX, scaleY);
            // Clearing the selection for one draw removes the border and icons, and also draws a
            // text sticker that is hidden while being edited; the selection is put back
            // afterwards.
            Sticker selected = handlingSticker;
            handlingSticker = null;
            draw(canvas);
            handlingSticker = selected;
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the photo lies under every sticker.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            if (sticker == handlingSticker && hideCurrentTextSticker && sticker instanceof TextSticker) {
                continue;
            }
            sticker.draw(canvas);
        }
        // The contains check skips the marks for a selected sticker that has been removed from the
        // list.
        if (handlingSticker != null && !locked && stickers.contains(handlingSticker)) {
            handlingSticker.fillCornerPoints(corners);
            handlingSticker.mapPoints(mapped, corners);
            // corners: 0,1 top-left, 2,3 top-right, 4,5 bottom-left, 6,7 bottom-right
            canvas.drawLine(mapped[0], mapped[1], mapped[2], mapped[3], borderPaint);
            canvas.drawLine(mapped[0], mapped[1], mapped[4], mapped[5], borderPaint);
            canvas.drawLine(mapped[2], mapped[3], mapped[6], mapped[7], borderPaint);
            canvas.drawLine(mapped[6], mapped[7], mapped[4], mapped[5], borderPaint);
            for (TouchableDrawableSticker icon : icons) {
                // The action type indexes the corner pairs in mapped: type 1 reads mapped[2] and
                // mapped[3], the top-right corner.
                int corner = icon.getActionType();
                float x = mapped[corner * 2];
                float y = mapped[corner * 2 + 1];
                // These offsets are what findIcon tests against, so an icon can only be hit where
                // it was last drawn.
                icon.setOffsetX(x);
                icon.setOffsetY(y);
                icon.getMatrix().reset();
                icon.getMatrix().postTranslate(x - icon.getWidth() / 2f, y - icon.getHeight() / 2f);
                icon.draw(canvas, borderPaint);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While unlocked, every touch is taken from the children, so they see no touches while
        // stickers are editable.
        return !locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            // While locked, the view falls back to FrameLayout's plain touch handling.
            return super.onTouchEvent(event);
        }
        // Cutout is checked first, so in cutout mode neither the double-tap detector nor the drag
        // handling sees the events.
        if (cutout && handlingSticker instanceof BitmapSticker) {
            cutoutTouch((BitmapSticker) handlingSticker, event);
            return true;
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a press that misses every sticker makes Android send no
                // further events of that gesture to this view.
                return onDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only when the second finger lands; the midpoint is fixed at that
                // moment and serves as pivot for the whole gesture. Example: fingers 200 pixels
                // apart that spread to 300 scale the sticker by 1.5.
                if (handlingSticker != null && event.getPointerCount() == 2) {
                    mode = MODE_ZOOM;
                    downMatrix.set(handlingSticker.getMatrix());
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Ending the zoom with MODE_NONE keeps the finger still down from dragging the
                // sticker, and since moved is set, the final lift is not a click.
                if (mode == MODE_ZOOM) {
                    mode = MODE_NONE;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        // Icons are checked before stickers, so an icon at a corner wins over a sticker lying
        // under it.
        currentIcon = findIcon(downX, downY);
        if (currentIcon != null) {
            mode = MODE_ICON;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerMoved(handlingSticker);
            }
            currentIcon.onActionDown(this, event);
        } else {
            handlingSticker = findSticker(downX, downY);
            if (handlingSticker == null) {
                mode = MODE_NONE;
                if (onStickerOperationListener != null) {
                    // Only a miss is reported through onTouchEvent; the selection is now null, so
                    // the redraw removes the border and icons.
                    onStickerOperationListener.onTouchEvent(event);
                }
                invalidate();
                return false;
            }
            mode = MODE_DRAG;
            // brought to the front, so it is drawn over the others
            stickers.remove(handlingSticker);
            stickers.add(handlingSticker);
            downMatrix.set(handlingSticker.getMatrix());
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerSelected(handlingSticker, true);
                onStickerOperationListener.onStickerMoved(handlingSticker);
            }
        }
        invalidate();
        return true;
    }

    private void onMove(MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        if (mode == MODE_DRAG) {
            moveMatrix.set(downMatrix);
            // The offset is measured from the press, not from the previous move.
            moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
            handlingSticker.setMatrix(moveMatrix);
            if (constrained) {
                // constrain runs after the new matrix is set and pulls the centre back inside the
                // view.
                constrain(handlingSticker);
            }
            moved = true;
        } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2) {
            float distance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            float angle = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            moveMatrix.set(downMatrix);
            moveMatrix.postScale(distance / oldDistance, distance / oldDistance, midPoint.x, midPoint.y);
            moveMatrix.postRotate(angle - oldRotation, midPoint.x, midPoint.y);
            handlingSticker.setMatrix(moveMatrix);
            moved = true;
        } else if (mode == MODE_ICON && currentIcon != null) {
            currentIcon.onActionMove(this, event);
        }
        invalidate();
    }

    private void onUp(MotionEvent event) {
        if (mode == MODE_ICON && currentIcon != null) {
            currentIcon.onActionUp(this, event);
        } else if (handlingSticker != null && !moved && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerClicked(handlingSticker);
        }
        mode = MODE_NONE;
        currentIcon = null;
        invalidate();
    }

    /**
     * Erases along the finger in the sticker's own pixels; the stroke is 24dp wide on screen
     * whatever the sticker's zoom.
     */
    private void cutoutTouch(BitmapSticker sticker, MotionEvent event) {
        Matrix inverse = new Matrix();
        // The inverse maps the finger from view coordinates into the sticker's bitmap pixels,
        // where the mask is drawn.
        sticker.getMatrix().invert(inverse);
        point[0] = event.getX();
        point[1] = event.getY();
        inverse.mapPoints(point);
        // A new stroke starts at the press point, so it is not joined to the end of the previous
        // stroke.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastCutX = point[0];
            lastCutY = point[1];
        }
        // Example: at density 3 and a sticker scale of 2 the stroke is 72 / 2 = 36 bitmap pixels,
        // which shows as 72 screen pixels.
        cutoutPaint.setStrokeWidth(24 * getResources().getDisplayMetrics().density / sticker.getMatrixScale(sticker.getMatrix()));
        // The segment is drawn into the sticker's pending mask, and the CLEAR paint makes it
        // transparent along the stroke.
        new Canvas(sticker.getPendingMask()).drawLine(lastCutX, lastCutY, point[0], point[1], cutoutPaint);
        lastCutX = point[0];
        lastCutY = point[1];
        invalidate();
    }

    private void constrain(Sticker sticker) {
        sticker.mapCenterPoint(midPoint, point, tmp);
        // Only the part of the centre outside the view is corrected. Example: a centre at x = -30
        // gives dx = 30, one at x = width + 20 gives dx = -20, and inside the view both terms are
        // 0.
        float dx = Math.max(0, -midPoint.x) - Math.max(0, midPoint.x - getWidth());
        float dy = Math.max(0, -midPoint.y) - Math.max(0, midPoint.y - getHeight());
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private TouchableDrawableSticker findIcon(float x, float y) {
        if (handlingSticker == null || !stickers.contains(handlingSticker)) {
            return null;
        }
        for (TouchableDrawableSticker icon : icons) {
            // Example: a 48x48 icon with padding 8 is hit within 32 pixels of its centre.
            float radius = Math.max(icon.getWidth(), icon.getHeight()) / 2f + icon.getPadding();
            if (distance(icon.getOffsetX(), icon.getOffsetY(), x, y) <= radius) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        tmp[0] = x;
        tmp[1] = y;
        // The search runs from the end, so the topmost sticker under the point wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(tmp)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        // Angle in degrees of the line from the first point to the second; the difference between
        // two calls gives the rotation.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * The sticker view of the puzzle's free mode: a delete icon at the top-right corner of the
     * selected photo; taps and deletes are told to the photo's own listener.
     */
    public static StickerView getDefault(Context context) {
        StickerView view = new StickerView(context);
        // Action type 1 puts the icon at the top-right corner.
        TouchableDrawableSticker delete = new TouchableDrawableSticker(ContextCompat.getDrawable(context, R.drawable.vector_sticker_delete), 1);
        delete.setOperationListener(new DeleteStickerListener());
        List<TouchableDrawableSticker> icons = new ArrayList<>();
        icons.add(delete);
        view.setIcons(icons);
        // Adds and misses are ignored; taps and deletes are forwarded only for PhotoSticker
        // entries that have a listener.
        view.setOnStickerOperationListener(new StickerViewListenerAdapter() {
            @Override
            public void onStickerAdded(Sticker sticker) {
            }

            @Override
            public void onTouchEvent(MotionEvent event) {
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                if (sticker instanceof PhotoSticker && ((PhotoSticker) sticker).getStickerListener() != null) {
                    ((PhotoSticker) sticker).getStickerListener().onStickerClicked();
                }
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                if (sticker instanceof PhotoSticker && ((PhotoSticker) sticker).getStickerListener() != null) {
                    ((PhotoSticker) sticker).getStickerListener().onStickerDeleted();
                }
            }
        });
        return view;
    }

    /**
     * Adds a photo of the puzzle's free mode; it places itself by the layout once it has a bitmap.
     */
    public void addSticker(PhotoSticker sticker, StickerLayout layout) {
        // Unlike addSticker(Sticker), this keeps the matrix, selects nothing and reports nothing;
        // placement happens in the photo's first draw.
        sticker.attach(this, layout);
        stickers.add(sticker);
        invalidate();
    }

    /**
     * The free-mode puzzle as saved: background, photos, no selection marks.
     */
    public Bitmap getStickerBitmap() {
        // Scale 1 gives a bitmap the size of the view.
        return createBitmap(1f, 1f);
    }
}
