/*
 * Keeps the photos list and a parallel bounds list, rebuilt by relayout, in which bounds[i] is
 * photo i's rectangle in content pixels. relayout runs on size, orientation and border changes and
 * after each background load; loadPhoto decodes off the main thread and hands the bitmap back on
 * the UI thread. Scrolling uses the View's own scroll position, clamped to the content size. Taps
 * add that scroll to reach content coordinates. Filters set with nothing selected are kept so
 * later photos inherit them, and the context must be an Activity.
 */
package com.prisario.photoeditor.view.stitch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.utils.transform.PhotoTransformation;

import java.util.ArrayList;
import java.util.List;

import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;

/**
 * Shows the stitch editor's photos one after another, top to bottom (vertical) or left to right
 * (horizontal), each scaled to the view's width or height, with an optional border of one colour
 * between and around them. The content scrolls; a tap selects a photo (or clears the selection).
 * Filter and adjust settings go to the selected photo, or with none selected to every photo.
 * {@link #draw(Canvas)} on an unscrolled canvas draws the whole content, as saving does.
 */
public class StitchView extends View {

    private final List<StitchPhoto> photos = new ArrayList<>();
    /**
     * Matches photos only after relayout. addPhoto and replacePhoto wait for their load, so for a
     * while the two lists can differ in length.
     */
    private final List<RectF> bounds = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private OnStitchViewOperateListener operateListener;
    private StitchPhoto currentPhoto;
    private int orientation = LinearLayout.VERTICAL;
    /**
     * 0 means no border.
     */
    private int borderColor;
    /**
     * Per mille of the view's cross side: 20 on a 1080 px wide vertical view gives 21 px.
     */
    private int borderRatio = 20;
    private GpuFilter filter;
    private int filterSetPosition;
    private AdjustFilterGroup adjustFilter;
    /**
     * The content size in view pixels, set by relayout and used to clamp the scroll.
     */
    private float contentWidth;
    private float contentHeight;

    public StitchView(Context context) {
        this(context, null);
    }

    public StitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(4);
        selectPaint.setColor(Color.rgb(0x2f, 0x9b, 0xff));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The distances run from the new point back to the previous one, so adding them to
                // the scroll makes the content follow the finger.
                scrollContent(dx, dy);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // View coordinates plus the scroll give content coordinates, the space of bounds.
                selectAt(e.getX() + getScrollX(), e.getY() + getScrollY());
                return true;
            }
        });
    }

    public void setOperateListener(OnStitchViewOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public List<StitchPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(List<StitchPhoto> list) {
        photos.clear();
        // The elements are copied into this view's own list, so later changes to the caller's list
        // are not seen.
        photos.addAll(list);
        for (StitchPhoto photo : photos) {
            // Every load lays the photos out again when it ends; the relayout below uses whatever
            // bitmaps the photos already hold.
            loadPhoto(photo, true, false);
        }
        relayout();
    }

    public void addPhoto(StitchPhoto photo) {
        photos.add(photo);
        // A new photo inherits only the filters that were set with nothing selected.
        if (filter != null) {
            photo.setFilter(getContext(), filter, filterSetPosition);
        }
        if (adjustFilter != null) {
            photo.setAdjustFilter(getContext(), adjustFilter);
        }
        // No relayout until the bitmap arrives; the load triggers it.
        loadPhoto(photo, true, false);
    }

    public void deletePhoto(StitchPhoto photo) {
        photos.remove(photo);
        if (photo == currentPhoto) {
            currentPhoto = null;
        }
        relayout();
    }

    /** Puts the photo in place of the selected one. */
    public void replacePhoto(StitchPhoto photo) {
        // With nothing selected, or a selection no longer in the list, nothing happens.
        int index = photos.indexOf(currentPhoto);
        if (index < 0) {
            return;
        }
        photos.set(index, photo);
        currentPhoto = photo;
        loadPhoto(photo, true, true);
    }

    /** The photo list was reordered in place; lays the photos out in the new order. */
    public void swapPhoto() {
        // getPhotos returns the live list, which callers reorder before calling this.
        relayout();
    }

    /**
     * Decodes the photo's current file with its filters in the background, then lays the photos
     * out again when {@code relayout} (its size may have changed) and tells the listener the
     * photo is selected when {@code select}.
     */
    public void loadPhoto(final StitchPhoto photo, final boolean relayout, final boolean select) {
        // The context must be an Activity, both for this cast and for runOnUiThread.
        final Activity activity = (Activity) getContext();
        // The path and transformation are captured now and compared when the result returns.
        final String path = photo.getRealPath();
        final PhotoTransformation transformation = photo.getTransformation();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = GlideImageLoader.loadBitmapSync(activity, photos.size(), path, transformation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a failed load, or one overtaken by a newer path or turn, the photo keeps its bitmap.
                        if (result != null && path.equals(photo.getRealPath()) && transformation == photo.getTransformation()) {
                            photo.setBitmap(result);
                        }
                        // Runs even when the load failed or was dropped.
                        if (relayout) {
                            relayout();
                        } else {
                            invalidate();
                        }
                        if (select && operateListener != null) {
                            // The listener hears of the selection only after the load ends,
                            // whether it worked or not.
                            operateListener.onSelect(photo);
                        }
                    }
                });
            }
        });
    }

    public StitchPhoto getCurrentPhoto() {
        return currentPhoto;
    }

    public void setCurrentPhotoNull() {
        // Unlike a tap, this does not tell the listener.
        currentPhoto = null;
        invalidate();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // The scroll axis changes, so the view starts back at the origin.
        scrollTo(0, 0);
        relayout();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /** 0 draws no border. */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        relayout();
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    public void setBorderRatio(int borderRatio) {
        this.borderRatio = borderRatio;
        relayout();
    }

    public GpuFilter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public void setFilter(GpuFilter filter, int filterSetPosition) {
        // With a selection only that photo changes, and the stored fields stay as they were, so
        // later photos do not inherit this filter.
        if (currentPhoto != null) {
            currentPhoto.setFilter(getContext(), filter, filterSetPosition);
            loadPhoto(currentPhoto, false, false);
            return;
        }
        this.filter = filter;
        this.filterSetPosition = filterSetPosition;
        for (StitchPhoto photo : photos) {
            photo.setFilter(getContext(), filter, filterSetPosition);
            loadPhoto(photo, false, false);
        }
    }

    public AdjustFilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    public void setAdjustFilter(AdjustFilterGroup adjustFilter) {
        if (currentPhoto != null) {
            currentPhoto.setAdjustFilter(getContext(), adjustFilter);
            loadPhoto(currentPhoto, false, false);
            return;
        }
        this.adjustFilter = adjustFilter;
        for (StitchPhoto photo : photos) {
            photo.setAdjustFilter(getContext(), adjustFilter);
            loadPhoto(photo, false, false);
        }
    }

    /** The content width in view pixels, borders included. */
    public float getAllPhotoWidth() {
        return contentWidth;
    }

    /** The content height in view pixels, borders included. */
    public float getAllPhotoHeight() {
        return contentHeight;
    }

    private int getBorderWidth() {
        if (borderColor == 0) {
            return 0;
        }
        int side = orientation == LinearLayout.VERTICAL ? getWidth() : getHeight();
        // Integer maths truncates: 1080 * 20 / 1000 = 21.
        return side * borderRatio / 1000;
    }

    /** Places each loaded photo after the previous one, scaled to the view's cross size. */
    private void relayout() {
        bounds.clear();
        int border = getBorderWidth();
        boolean vertical = orientation == LinearLayout.VERTICAL;
        // The cross size left for photos after a border on both sides.
        float cross = (vertical ? getWidth() : getHeight()) - 2 * border;
        float offset = border;
        for (StitchPhoto photo : photos) {
            Bitmap bitmap = photo.getBitmap();
            // Keeps each photo's aspect ratio: with cross 1038, a vertical 3000 x 2000 bitmap gets
            // length 692. A photo without a bitmap, or no room, gets length 0, an empty rectangle
            // that taps cannot hit.
            float length = bitmap == null || cross <= 0 ? 0
                    : cross * (vertical ? bitmap.getHeight() / (float) bitmap.getWidth() : bitmap.getWidth() / (float) bitmap.getHeight());
            bounds.add(vertical ? new RectF(border, offset, border + cross, offset + length)
                    : new RectF(offset, border, offset + length, border + cross));
            // A border follows each non-empty photo, so the total is the first border plus, for
            // each photo, its length and a border.
            offset += length + (length > 0 ? border : 0);
        }
        // Across the axis the content is exactly the view's size; along it, the final offset.
        contentWidth = vertical ? getWidth() : offset;
        contentHeight = vertical ? offset : getHeight();
        // Clamps the current scroll again in case the content shrank.
        scrollContent(0, 0);
        invalidate();
    }

    private void scrollContent(float dx, float dy) {
        int maxX = (int) Math.max(0, contentWidth - getWidth());
        int maxY = (int) Math.max(0, contentHeight - getHeight());
        scrollTo((int) Math.min(maxX, Math.max(0, getScrollX() + dx)), (int) Math.min(maxY, Math.max(0, getScrollY() + dy)));
    }

    private void selectAt(float x, float y) {
        StitchPhoto hit = null;
        for (int i = 0; i < bounds.size(); i++) {
            if (bounds.get(i).contains(x, y)) {
                hit = photos.get(i);
            }
        }
        // Tapping the selected photo again, or tapping outside every photo, clears the selection.
        currentPhoto = hit == currentPhoto ? null : hit;
        invalidate();
        if (operateListener != null) {
            // Gets null when the selection was cleared.
            operateListener.onSelect(currentPhoto);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Photo sizes and the border width both depend on the view's size.
        relayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (borderColor != 0) {
            // Fills the whole canvas, so the border shows in the gaps between and around the
            // photos.
            canvas.drawColor(borderColor);
        }
        // Both sizes are checked because bounds can lag behind photos while loads are pending.
        for (int i = 0; i < bounds.size() && i < photos.size(); i++) {
            Bitmap bitmap = photos.get(i).getBitmap();
            if (bitmap != null) {
                // A null source rectangle means the whole bitmap, stretched into its computed
                // rectangle.
                canvas.drawBitmap(bitmap, null, bounds.get(i), paint);
            }
            if (photos.get(i) == currentPhoto) {
                // A 4 px outline centred on the photo's edge.
                canvas.drawRect(bounds.get(i), selectPaint);
            }
        }
    }
}
