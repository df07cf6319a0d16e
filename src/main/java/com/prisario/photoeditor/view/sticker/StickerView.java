package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.myview.sticker.StickerViewListenerAdapter;
import com.prisario.photoeditor.myview.sticker.TouchableDrawableSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stickers over its child views (the edited photo). The selected ("handling") sticker
 * gets a border and the icons at its corners (icon action type = corner: 0 top-left, 1
 * top-right, 2 bottom-left, 3 bottom-right). One finger drags a sticker, two fingers zoom and
 * rotate it, a double tap reports onStickerFlipped.
 */
public class StickerView extends FrameLayout {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<TouchableDrawableSticker> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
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
    private boolean moved;
    private float downX;
    private float downY;
    private float oldDistance;
    private float oldRotation;
    private PointF midPoint = new PointF();

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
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
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    addSticker(sticker);
                }
            });
            return;
        }
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight());
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void removeCurrentSticker() {
        Sticker sticker = handlingSticker;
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
            if (!stickers.contains(sticker)) {
                stickers.add(sticker);
            }
        } else if (mode == 1) {
            stickers.remove(sticker);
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
        handlingSticker.mapCenterPoint(midPoint, point, tmp);
        downMatrix.set(handlingSticker.getMatrix());
        oldDistance = distance(midPoint.x, midPoint.y, downX, downY);
        oldRotation = rotation(midPoint.x, midPoint.y, downX, downY);
    }

    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (handlingSticker == null || oldDistance == 0) {
            return;
        }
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
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            if (sticker == handlingSticker && hideCurrentTextSticker && sticker instanceof TextSticker) {
                continue;
            }
            sticker.draw(canvas);
        }
        if (handlingSticker != null && !locked && stickers.contains(handlingSticker)) {
            handlingSticker.fillCornerPoints(corners);
            handlingSticker.mapPoints(mapped, corners);
            // corners: 0,1 top-left, 2,3 top-right, 4,5 bottom-left, 6,7 bottom-right
            canvas.drawLine(mapped[0], mapped[1], mapped[2], mapped[3], borderPaint);
            canvas.drawLine(mapped[0], mapped[1], mapped[4], mapped[5], borderPaint);
            canvas.drawLine(mapped[2], mapped[3], mapped[6], mapped[7], borderPaint);
            canvas.drawLine(mapped[6], mapped[7], mapped[4], mapped[5], borderPaint);
            for (TouchableDrawableSticker icon : icons) {
                int corner = icon.getActionType();
                float x = mapped[corner * 2];
                float y = mapped[corner * 2 + 1];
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
        return !locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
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
                    onStickerOperationListener.onTouchEvent(event);
                }
                invalidate();
                return true;
            }
            mode = MODE_DRAG;
            // brought to the front, so it is drawn over the others
            stickers.remove(handlingSticker);
            stickers.add(handlingSticker);
            downMatrix.set(handlingSticker.getMatrix());
            if (onStickerOperationListener != null) {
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
            moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
            handlingSticker.setMatrix(moveMatrix);
            if (constrained) {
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
        } else if (handlingSticker != null && moved && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerClicked(handlingSticker);
        }
        mode = MODE_NONE;
        currentIcon = null;
        invalidate();
    }

    private void constrain(Sticker sticker) {
        sticker.mapCenterPoint(midPoint, point, tmp);
        float dx = Math.max(0, -midPoint.x) - Math.max(0, midPoint.x - getWidth());
        float dy = Math.max(0, -midPoint.y) - Math.max(0, midPoint.y - getHeight());
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private TouchableDrawableSticker findIcon(float x, float y) {
        if (handlingSticker == null || !stickers.contains(handlingSticker)) {
            return null;
        }
        for (TouchableDrawableSticker icon : icons) {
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
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
