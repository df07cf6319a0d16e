/*
 * Template locations hold fractions [left, top, right, bottom] of the group's size, and onLayout
 * maps them onto the places in list order. The frame view is added last, so it draws over every
 * place. onTouchEvent tells taps, drags and swaps apart by hit-testing the places' laid-out
 * bounds. Filters set with no photo selected are kept in fields so photos placed later inherit
 * them, but only where the photo has none of its own. loadBitmap decodes and applies the glitch
 * effect off the main thread, then keeps only results that are still current. The context must be
 * a TemplateActivity.
 */
package com.prisario.photoeditor.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.utils.transform.PhotoTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import filter.GpuFilter;
import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The poster template of the template editor: one {@link TemplateView} per photo place of the
 * template, under the template's frame picture. A tap selects a place (the editor then offers the
 * single-photo tools), a drag moves the photo inside its place, and while swapping is enabled a
 * drag that ends on another place swaps the two photos. Filters set with no place selected apply
 * to every photo.
 */
public class TemplateViewGroup extends FrameLayout {

    /** Steps of the move buttons and the zoom buttons. */
    private static final float MOVE_STEP = 0.05f;
    /**
     * Zooming out divides by the same factor, so one press in and one out return to the starting
     * scale.
     */
    private static final float ZOOM_STEP = 1.1f;

    private final List<TemplateView> templateViews = new ArrayList<>();
    private final ImageView frameView;
    private TemplateBean.Template template;
    /**
     * The selected place, which may be empty.
     */
    private TemplateView currentTemplateView;
    private boolean swapEnabled = true;
    private GpuFilter filter;
    private int filterSetPosition;
    private GpuFilter adjustFilter;
    private GpuFilter glitchFilter;
    /**
     * The place under the finger at touch down; null stops the rest of the gesture from being
     * handled.
     */
    private TemplateView touchView;
    private float downX, downY, lastX, lastY;
    /**
     * Becomes true once the finger has travelled more than 20 px from the down point.
     */
    private boolean moved;

    public TemplateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameView = new ImageView(context);
        // The frame is stretched over the whole group.
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /** Lays out one place per template location and fills them with the photos in order. */
    public void setTemplate(TemplateBean.Template template, List<TemplatePhoto> photos) {
        this.template = template;
        // This also removes the frame view, which is added again below.
        removeAllViews();
        templateViews.clear();
        currentTemplateView = null;
        for (int i = 0; i < template.getLocation().size(); i++) {
            TemplateView view = new TemplateView(getContext());
            templateViews.add(view);
            addView(view);
            // Photos beyond the number of places are ignored; with fewer photos the last places
            // stay empty.
            if (i < photos.size()) {
                setPhoto(view, photos.get(i));
            }
        }
        // The frame is a file named "frame" in the template's folder; if it cannot be decoded the
        // result is null and no frame shows.
        frameView.setImageBitmap(BitmapFactory.decodeFile(template.getUnzipPath() + File.separator + "frame"));
        // Added last so it draws on top of the places.
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestLayout();
    }

    public TemplateBean.Template getTemplate() {
        return template;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < templateViews.size(); i++) {
            // For example {0, 0, 0.5, 1} on a 1080 x 1080 group gives 0, 0, 540, 1080. Before any
            // template is set the list is empty, so this loop does not run.
            float[] rect = template.getLocation().get(i);
            templateViews.get(i).layout((int) (rect[0] * width), (int) (rect[1] * height),
                    (int) (rect[2] * width), (int) (rect[3] * height));
        }
        frameView.layout(0, 0, width, height);
    }

    /** The photos of the places, in place order; empty places are skipped. */
    public List<TemplatePhoto> getPhotos() {
        List<TemplatePhoto> photos = new ArrayList<>();
        for (TemplateView view : templateViews) {
            if (view.photo != null) {
                photos.add(view.photo);
            }
        }
        return photos;
    }

    public TemplateView getCurrentTemplateView() {
        return currentTemplateView;
    }

    public TemplatePhoto getCurrentPhoto() {
        return currentTemplateView == null ? null : currentTemplateView.photo;
    }

    public void setCurrentTemplateViewNull() {
        setCurrentTemplateView(null);
    }

    /** Selects the first empty place, where the next added photo goes. */
    public void setAddCurrentTemplateView() {
        for (TemplateView view : templateViews) {
            if (view.photo == null) {
                setCurrentTemplateView(view);
                return;
            }
        }
    }

    private void setCurrentTemplateView(TemplateView view) {
        currentTemplateView = view;
        for (TemplateView v : templateViews) {
            // The selected flag is what TemplateView.onDraw reads to outline a place.
            v.setSelected(v == view);
        }
    }

    /** Puts the photo into the selected place, or the first empty one. */
    public void addPhoto(TemplatePhoto photo) {
        // Falls back to the first empty place. When every place is full, the selection does not
        // change and the photo is not placed.
        if (currentTemplateView == null || currentTemplateView.photo != null) {
            setAddCurrentTemplateView();
        }
        if (currentTemplateView != null && currentTemplateView.photo == null) {
            setPhoto(currentTemplateView, photo);
            // Moves on so the next added photo fills the following empty place.
            setAddCurrentTemplateView();
        }
    }

    /** Puts the photo into the selected place instead of its photo. */
    public void replacePhoto(TemplatePhoto photo) {
        if (currentTemplateView != null) {
            setPhoto(currentTemplateView, photo);
        }
    }

    private void setPhoto(TemplateView view, TemplatePhoto photo) {
        // A photo brings its own filters if it has them; otherwise it takes the ones kept for all
        // photos.
        if (photo.getFilter() == null && filter != null) {
            photo.setFilter(getContext(), filter, filterSetPosition);
        }
        if (photo.getAdjustFilter() == null && adjustFilter != null) {
            photo.setAdjustFilter(getContext(), adjustFilter);
        }
        if (photo.getGlitchFilter() == null) {
            // Copied even when the kept glitch filter is null.
            photo.setGlitchFilter(glitchFilter);
        }
        view.setPhoto(photo);
        // The place resets its move, zoom and tilt for the new photo.
        loadBitmap(view);
    }

    /** Loads the place's photo again with its turns, flips and filters, off the main thread. */
    public void loadBitmap(final TemplateView view) {
        final TemplatePhoto photo = view.photo;
        if (photo == null) {
            return;
        }
        final String path = photo.getRealPath();
        final PhotoTransformation transformation = photo.getTransformation();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = GlideImageLoader.loadBitmapSync(getContext(), templateViews.size(), path, transformation);
                    if (bitmap != null && photo.getGlitchFilter() != null) {
                        // The glitch effect is applied on top of the loaded bitmap, still on the
                        // background thread.
                        GPUImage gpuImage = new GPUImage(getContext());
                        gpuImage.setFilter(photo.getGlitchFilter());
                        bitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                // Hands the result back to the UI thread through this view.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Loads may end out of order: only the one for the photo's current path and turns is kept.
                        if (view.photo == photo && path.equals(photo.getRealPath()) && transformation == photo.getTransformation()) {
                            photo.setBitmap(result);
                            view.invalidate();
                        }
                    }
                });
            }
        });
    }

    public void setSwapEnabled(boolean swapEnabled) {
        this.swapEnabled = swapEnabled;
    }

    public GpuFilter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    /** Sets the selected photo's filter, or with none selected every photo's. */
    public void setFilter(GpuFilter filter, int filterSetPosition) {
        // An empty selected place counts as no selection, so the filter goes to every photo and is
        // kept for later ones.
        if (currentTemplateView != null && currentTemplateView.photo != null) {
            currentTemplateView.photo.setFilter(getContext(), filter, filterSetPosition);
            loadBitmap(currentTemplateView);
            return;
        }
        this.filter = filter;
        this.filterSetPosition = filterSetPosition;
        for (TemplateView view : templateViews) {
            if (view.photo != null) {
                view.photo.setFilter(getContext(), filter, filterSetPosition);
                loadBitmap(view);
            }
        }
    }

    public GpuFilter getAdjustFilter() {
        return adjustFilter;
    }

    /** Sets the selected photo's adjust filter, or with none selected every photo's. */
    public void setAdjustFilter(GpuFilter adjustFilter) {
        if (currentTemplateView != null && currentTemplateView.photo != null) {
            currentTemplateView.photo.setAdjustFilter(getContext(), adjustFilter);
            loadBitmap(currentTemplateView);
            return;
        }
        this.adjustFilter = adjustFilter;
        for (TemplateView view : templateViews) {
            if (view.photo != null) {
                view.photo.setAdjustFilter(getContext(), adjustFilter);
                loadBitmap(view);
            }
        }
    }

    public GpuFilter getGlitchFilter() {
        return glitchFilter;
    }

    /** Sets the selected photo's glitch effect, or with none selected every photo's. */
    public void setGlitchFilter(GpuFilter glitchFilter) {
        if (currentTemplateView != null && currentTemplateView.photo != null) {
            currentTemplateView.photo.setGlitchFilter(glitchFilter);
            loadBitmap(currentTemplateView);
            return;
        }
        this.glitchFilter = glitchFilter;
        for (TemplateView view : templateViews) {
            if (view.photo != null) {
                view.photo.setGlitchFilter(glitchFilter);
                loadBitmap(view);
            }
        }
    }

    private void transformCurrent(int degrees, boolean hFlip, boolean vFlip) {
        if (currentTemplateView != null && currentTemplateView.photo != null) {
            // Turns and flips change the photo itself and need a reload, unlike tilt, zoom and
            // move, which live in the place.
            currentTemplateView.photo.transform(getContext(), degrees, hFlip, vFlip);
            loadBitmap(currentTemplateView);
        }
    }

    public void setSingleFlipH() {
        transformCurrent(0, true, false);
    }

    public void setSingleFlipV() {
        transformCurrent(0, false, true);
    }

    /** Turns the selected photo by a quarter. */
    public void setSingleRotate() {
        transformCurrent(90, false, false);
    }

    /** Tilts the selected photo by the given degrees from where the rotate menu found it. */
    public void setSingleRotate(float degrees) {
        if (currentTemplateView != null) {
            // Replaced, not added: the value is the whole tilt since the rotate menu opened.
            currentTemplateView.putDegrees = degrees;
            currentTemplateView.invalidate();
        }
    }

    public void setSingleZoomIn() {
        zoomCurrent(ZOOM_STEP);
    }

    public void setSingleZoomOut() {
        zoomCurrent(1 / ZOOM_STEP);
    }

    private void zoomCurrent(float factor) {
        if (currentTemplateView != null) {
            // Each press multiplies the scale: two zoom-ins give 1.21.
            currentTemplateView.scale *= factor;
            currentTemplateView.invalidate();
        }
    }

    public void setSingleTranslateLeft() {
        moveCurrent(-MOVE_STEP, 0);
    }

    public void setSingleTranslateRight() {
        moveCurrent(MOVE_STEP, 0);
    }

    public void setSingleTranslateTop() {
        moveCurrent(0, -MOVE_STEP);
    }

    public void setSingleTranslateBottom() {
        moveCurrent(0, MOVE_STEP);
    }

    private void moveCurrent(float x, float y) {
        if (currentTemplateView != null) {
            // Steps are fractions of the place's size: 0.05 of a 400 px wide place is 20 px.
            currentTemplateView.offsetX += x * currentTemplateView.getWidth();
            currentTemplateView.offsetY += y * currentTemplateView.getHeight();
            currentTemplateView.invalidate();
        }
    }

    /** Keeps the tilt and zoom of the rotate menu; its reset goes back to here. */
    public void saveSingleOperation() {
        if (currentTemplateView != null) {
            // The menu's tilt is folded into the kept tilt.
            currentTemplateView.savedDegrees += currentTemplateView.putDegrees;
            currentTemplateView.putDegrees = 0;
            // The scale that resetSingleOperation returns to; the move offsets are neither saved
            // nor reset.
            currentTemplateView.savedScale = currentTemplateView.scale;
        }
    }

    /** Undoes the tilt and zoom made since the rotate menu opened. */
    public void resetSingleOperation() {
        if (currentTemplateView != null) {
            currentTemplateView.putDegrees = 0;
            currentTemplateView.scale = currentTemplateView.savedScale;
            currentTemplateView.invalidate();
        }
    }

    private TemplateView findTemplateView(float x, float y) {
        for (TemplateView view : templateViews) {
            // Half-open bounds in group coordinates; where places overlap, the first one in list
            // order wins.
            if (x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
                return view;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchView = findTemplateView(x, y);
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                // Only a down on a place claims the gesture.
                return touchView != null;
            case MotionEvent.ACTION_MOVE:
                if (touchView == null) {
                    return false;
                }
                // The distance is measured as |dx| + |dy|: a move of (12, 9) gives 21, so it
                // counts as a drag.
                if (Math.abs(x - downX) + Math.abs(y - downY) > 20) {
                    moved = true;
                }
                // The photo moves only while the finger stays over its own place; leaving the
                // place freezes it.
                if (moved && touchView.photo != null && touchView == findTemplateView(x, y)) {
                    touchView.offsetX += x - lastX;
                    touchView.offsetY += y - lastY;
                    touchView.invalidate();
                }
                // Updated even when the photo did not move, so coming back into the place causes
                // no jump.
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (touchView == null) {
                    return false;
                }
                TemplateView upView = findTemplateView(x, y);
                if (!moved) {
                    // The activity is told whether the tapped place is empty.
                    setCurrentTemplateView(touchView);
                    ((TemplateActivity) getContext()).onTemplateViewClick(touchView.photo == null);
                } else if (swapEnabled && upView != null && upView != touchView && touchView.photo != null) {
                    // Each place resets its move, zoom and tilt; the bitmaps travel with the
                    // photos, so no reload is needed.
                    TemplatePhoto photo = touchView.photo;
                    touchView.setPhoto(upView.photo);
                    upView.setPhoto(photo);
                }
                touchView = null;
                return true;
            default:
                // Cancel and other actions end the gesture.
                touchView = null;
                return false;
        }
    }

    /**
     * One photo place: draws its photo filling the place, moved, zoomed and tilted as the user
     * left it; an empty or selected place is outlined.
     */
    public static class TemplateView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private TemplatePhoto photo;
        /**
         * Offsets in place pixels, added after the photo is centred.
         */
        private float offsetX, offsetY;
        /**
         * Multiplies the centre-crop scale; savedScale is the value the rotate menu's reset
         * returns to.
         */
        private float scale = 1f, savedScale = 1f;
        /**
         * savedDegrees holds the kept tilt, and putDegrees the tilt added since the rotate menu
         * opened; both are added when drawing.
         */
        private float savedDegrees, putDegrees;

        public TemplateView(Context context) {
            super(context);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(4);
            outlinePaint.setColor(0xFF3DA4FF);
        }

        void setPhoto(TemplatePhoto photo) {
            this.photo = photo;
            // A new photo starts centred, unzoomed and untilted.
            offsetX = offsetY = 0;
            scale = savedScale = 1f;
            savedDegrees = putDegrees = 0;
            invalidate();
        }

        /** The tilt put on the photo since the rotate menu opened. */
        public float getPutDegrees() {
            return putDegrees;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap bitmap = photo == null ? null : photo.getBitmap();
            if (bitmap != null) {
                float w = getWidth();
                float h = getHeight();
                // Centre-crop the photo into the place, then apply the user's zoom, tilt and move.
                float s = Math.max(w / bitmap.getWidth(), h / bitmap.getHeight()) * scale;
                Matrix matrix = new Matrix();
                // Moving the photo's centre to the origin first makes the scale and rotation turn
                // about that centre before it is placed at the place's centre plus the offset.
                matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
                matrix.postScale(s, s);
                matrix.postRotate(savedDegrees + putDegrees);
                matrix.postTranslate(w / 2f + offsetX, h / 2f + offsetY);
                canvas.save();
                // A zoomed or moved photo never spills into the next place.
                canvas.clipRect(0, 0, w, h);
                canvas.drawBitmap(bitmap, matrix, paint);
                canvas.restore();
            }
            if (photo == null || isSelected()) {
                // An inset of half the 4 px stroke keeps the whole outline inside the place.
                canvas.drawRect(new RectF(2, 2, getWidth() - 2, getHeight() - 2), outlinePaint);
            }
        }
    }
}
