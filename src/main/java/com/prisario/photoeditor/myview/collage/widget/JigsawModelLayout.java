/*
 * Lays out one JigsawModelView per photo in the cells of the current template, and handles all
 * touches itself. photos and modelViews are parallel lists: the view at index i shows
 * photos.get(i). reDraw rebuilds the views and reLayout only repositions them, and the swap,
 * replace and filter methods keep the two lists in step. The background is stored as an Integer
 * colour, a Drawable or a Bitmap in backgroundObj. A Bitmap is drawn centre-cropped in onDraw, and
 * the frame is set as the foreground so it covers the children. The hosting context must be a
 * GridCollageActivity, which receives tap and drag notifications.
 */
package com.prisario.photoeditor.myview.collage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.myview.editor.frame.manager.FrameManager;
import com.prisario.photoeditor.myview.editor.frame.model.FrameItem;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;
import com.prisario.photoeditor.myview.layout.util.LayoutProvider;
import com.prisario.photoeditor.myview.layout.util.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

import background.ImageBackground;
import filter.GpuFilter;

/**
 * The grid collage: one {@link JigsawModelView} per photo, placed in the cells of the current
 * template (LayoutProvider), inside the outer padding, with space between cells and rounded
 * corners. The background is a colour, a drawable (gradient) or a picture (Bitmap, centre
 * cropped, with its path and blur level kept for the panels); a frame is drawn over everything.
 * A tap on a photo opens its editor in the activity; a long press drags it onto another cell to
 * swap the two photos.
 */
public class JigsawModelLayout extends FrameLayout implements ImageBackground {

    /**
     * The photo at index i is shown by modelViews.get(i). Only setImagePathList, the delete
     * methods, the swap and the replace methods change this list.
     */
    private final ArrayList<CollagePhoto> photos = new ArrayList<>();
    private final List<JigsawModelView> modelViews = new ArrayList<>();
    private LayoutItem templateEntity;
    private FrameItem frameEntity;
    /**
     * Gap in pixels between neighbouring cells. Half of it is taken from each inner cell edge.
     */
    private int space = 10;
    private int radius;
    private JigsawModelView currentSelectedView;
    private boolean showSelectedState = true;

    /**
     * Holds an Integer colour, a Drawable or a Bitmap, whichever background was set last.
     */
    private Object backgroundObj;
    /**
     * These three values are only stored here for other code to read back.
     */
    private boolean pickerBgColor;
    private String backgroundImagePath = "";
    private int backgroundBlurProgress = 125;

    private JigsawModelView dragView;
    private final GestureDetector gestureDetector;
    private final Rect hitRect = new Rect();

    public JigsawModelLayout(Context context) {
        this(context, null);
    }

    public JigsawModelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw unless this flag is cleared, and onDraw is needed for the
        // Bitmap background.
        setWillNotDraw(false);
        // The four-argument super call avoids the overload below, which also relays out the cells.
        super.setPadding(10, 10, 10, 10);
        setBackgroundColor(-1);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down event lets the detector go on to report taps and long
                // presses.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                JigsawModelView view = findViewAt(e.getX(), e.getY());
                if (view != null) {
                    selectView(view);
                    ((GridCollageActivity) getContext()).onPhotoTaped(view);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Dragging only makes sense with at least two photos, so with one photo no drag
                // starts.
                dragView = photos.size() > 1 ? findViewAt(e.getX(), e.getY()) : null;
                if (dragView != null) {
                    selectView(dragView);
                    ((GridCollageActivity) getContext()).onStartDrag();
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken from the children, which are then hit-tested by findViewAt, so the
        // photo views never get touches of their own.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (dragView != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            // Only a release over another view swaps. A cancel, or a release over the same view or
            // over no view, just ends the drag.
            JigsawModelView target = event.getAction() == MotionEvent.ACTION_UP ? findViewAt(event.getX(), event.getY()) : null;
            if (target != null && target != dragView) {
                // Only the photos trade places, through the shared index, and the views stay where
                // they are. For example, dragging from 0 to 2 turns [A, B, C] into [C, B, A], and
                // views 0 and 2 are given their new photos.
                int from = modelViews.indexOf(dragView);
                int to = modelViews.indexOf(target);
                CollagePhoto photo = photos.get(from);
                photos.set(from, photos.get(to));
                photos.set(to, photo);
                dragView.setCollagePhoto(photos.get(from));
                target.setCollagePhoto(photos.get(to));
                selectView(target);
            }
            dragView = null;
        }
        return true;
    }

    private JigsawModelView findViewAt(float x, float y) {
        for (JigsawModelView view : modelViews) {
            view.getHitRect(hitRect);
            // Hit rects are in this layout's coordinates, as the event coordinates are. The first
            // view in list order that contains the point wins.
            if (hitRect.contains((int) x, (int) y)) {
                return view;
            }
        }
        return null;
    }

    private void selectView(JigsawModelView view) {
        // At most one view shows a boundary, and it does so only while showSelectedState is true.
        if (currentSelectedView != null) {
            currentSelectedView.setNeedDrawBoundary(false);
        }
        currentSelectedView = view;
        view.setNeedDrawBoundary(showSelectedState);
    }

    public JigsawModelView getCurrentSelectedView() {
        return currentSelectedView;
    }

    public void setShowSelectedState(boolean showSelectedState) {
        this.showSelectedState = showSelectedState;
        if (currentSelectedView != null) {
            currentSelectedView.setNeedDrawBoundary(showSelectedState);
        }
    }

    public void setImagePathList(ArrayList<CollagePhoto> list) {
        photos.clear();
        photos.addAll(list);
    }

    public ArrayList<CollagePhoto> getImagePaths() {
        // Returns the internal list itself, so callers' changes to it alter the collage data.
        return photos;
    }

    public int getItemCount() {
        return photos.size();
    }

    public List<JigsawModelView> getModelViewList() {
        return modelViews;
    }

    public LayoutItem getTemplateEntity() {
        return templateEntity;
    }

    public void setTemplateEntity(LayoutItem templateEntity) {
        this.templateEntity = templateEntity;
    }

    /** Creates the photo views anew for the photos and lays them out at w x h. */
    public void reDraw(int w, int h) {
        removeAllViews();
        modelViews.clear();
        // The old views are removed, so the selection is cleared with them.
        currentSelectedView = null;
        for (CollagePhoto photo : photos) {
            JigsawModelView view = new JigsawModelView(getContext());
            view.setRadius(radius);
            view.setCollagePhoto(photo);
            modelViews.add(view);
            addView(view);
        }
        reLayout(w, h);
    }

    /** Places the existing photo views in the template's cells for a w x h collage. */
    public void reLayout(int w, int h) {
        if (templateEntity == null) {
            return;
        }
        // Cell rectangles are fractions of the content area inside the padding.
        List<RectF> cells = LayoutProvider.parseCells(templateEntity.getDescription());
        int cw = w - getPaddingLeft() - getPaddingRight();
        int ch = h - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < modelViews.size() && i < cells.size(); i++) {
            RectF c = cells.get(i);
            // Half of space is taken only on inner edges, so outer cells meet the padding and
            // neighbours end up exactly space apart. For cw 1000 and space 10, a cell edge at 0.5
            // gives left 505 for one cell and right 495 for the other. FrameLayout adds these
            // margins to the padding.
            int left = Math.round(c.left * cw) + (c.left > 0 ? space / 2 : 0);
            int top = Math.round(c.top * ch) + (c.top > 0 ? space / 2 : 0);
            int right = Math.round(c.right * cw) - (c.right < 1 ? space / 2 : 0);
            int bottom = Math.round(c.bottom * ch) - (c.bottom < 1 ? space / 2 : 0);
            // Sizes are kept at least 1 px when space exceeds a cell. Views beyond the template's
            // cell count are not repositioned.
            LayoutParams params = new LayoutParams(Math.max(1, right - left), Math.max(1, bottom - top));
            params.leftMargin = left;
            params.topMargin = top;
            modelViews.get(i).setLayoutParams(params);
        }
    }

    private void reDrawWithNewCount() {
        // Takes the first template (index 0) for the new photo count, then rebuilds all the views
        // at the current size.
        templateEntity = LayoutUtils.getLayoutItem(getContext(), LayoutUtils.getLayoutCount(photos.size()), 0);
        reDraw(getWidth(), getHeight());
    }

    public void deleteSelectedBitmap(CollagePhoto photo) {
        photos.remove(photo);
        reDrawWithNewCount();
    }

    public void deleteSomeBitmap(List<CollagePhoto> list) {
        photos.removeAll(list);
        reDrawWithNewCount();
    }

    /** Puts the picture at path (a crop or mosaic result) in place of the selected photo. */
    public void replaceSelectedBitmap(String path) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // Reads only the picture's size from the file, without loading its pixels.
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        replaceSelectedBitmap(new CollagePhoto(getContext(), new Photo(path, options.outWidth, options.outHeight)));
    }

    public void replaceSelectedBitmap(CollagePhoto photo) {
        if (currentSelectedView == null) {
            return;
        }
        // The selected view's index is also the index of its photo.
        photos.set(modelViews.indexOf(currentSelectedView), photo);
        currentSelectedView.setCollagePhoto(photo);
    }

    public void rotateSelectedBitmap(CollagePhoto photo) {
        photo.rotate(getContext());
        updatePhoto(photo);
    }

    /** Flips the photo left-right (horizontal true) or upside down. */
    public void flipSelectedBitmap(CollagePhoto photo, boolean horizontal) {
        if (horizontal) {
            photo.hFlip(getContext());
        } else {
            photo.vFlip(getContext());
        }
        updatePhoto(photo);
    }

    /** Sets the filter (isFilter true) or the adjust filter of every photo. */
    public void setFilter(GpuFilter filter, boolean isFilter) {
        for (CollagePhoto photo : photos) {
            setFilter(photo, filter, isFilter);
        }
    }

    /** Sets the filter (isFilter true) or the adjust filter of one photo. */
    public void setFilter(CollagePhoto photo, GpuFilter filter, boolean isFilter) {
        if (isFilter) {
            photo.setFilter(getContext(), filter);
        } else {
            photo.setAdjustFilter(getContext(), filter);
        }
        updatePhoto(photo);
    }

    private void updatePhoto(CollagePhoto photo) {
        // indexOf matches by equals. A photo that is not in the list, or has no view yet, is
        // skipped.
        int index = photos.indexOf(photo);
        if (index >= 0 && index < modelViews.size()) {
            modelViews.get(index).setCollagePhoto(photo);
        }
    }

    /** Sets the outer padding and lays the cells out again for a w x h collage. */
    public void setPadding(int padding, int w, int h) {
        super.setPadding(padding, padding, padding, padding);
        reLayout(w, h);
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space, int w, int h) {
        this.space = space;
        reLayout(w, h);
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // Views created later get the radius in reDraw.
        for (JigsawModelView view : modelViews) {
            view.setRadius(radius);
        }
    }

    public FrameItem getFrameEntity() {
        return frameEntity;
    }

    /** Draws the frame over the collage; null removes it. */
    public void setFrameEntity(FrameItem frameEntity) {
        this.frameEntity = frameEntity;
        // The foreground is drawn above the children, so the frame covers the photos.
        setForeground(frameEntity == null ? null : FrameManager.createDrawable(getContext(), frameEntity));
    }

    public Object getBackgroundObj() {
        return backgroundObj;
    }

    /** Puts back a background taken with getBackgroundObj (colour, drawable or picture). */
    public void setBackgroundObj(Object backgroundObj) {
        if (backgroundObj instanceof Integer) {
            setBackgroundColor((Integer) backgroundObj);
        } else if (backgroundObj instanceof Bitmap) {
            setImageBg((Bitmap) backgroundObj);
        } else {
            // Any other value, null included, goes to setBackground, so null clears the
            // background.
            setBackground((Drawable) backgroundObj);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // This setter and setBackground record what they set, so getBackgroundObj can return it
        // and setBackgroundObj can restore it.
        backgroundObj = color;
        super.setBackgroundColor(color);
    }

    @Override
    public void setBackground(Drawable background) {
        backgroundObj = background;
        super.setBackground(background);
    }

    @Override
    public void setImageBg(Bitmap bitmap) {
        // The super call clears the view background without the override, so backgroundObj keeps
        // the Bitmap that onDraw paints.
        super.setBackground(null);
        backgroundObj = bitmap;
        invalidate();
    }

    public boolean isPickerBgColor() {
        return pickerBgColor;
    }

    public void setPickerBgColor(boolean pickerBgColor) {
        this.pickerBgColor = pickerBgColor;
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public void setBackgroundImagePath(String backgroundImagePath) {
        this.backgroundImagePath = backgroundImagePath;
    }

    public int getBackgroundBlurProgress() {
        return backgroundBlurProgress;
    }

    public void setBackgroundBlurProgress(int backgroundBlurProgress) {
        this.backgroundBlurProgress = backgroundBlurProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundObj instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) backgroundObj;
            // Centre crop: the larger ratio makes the bitmap cover the view, and the overflow is
            // split evenly. For a 1000 × 1000 view and a 500 × 2000 bitmap, the scale is 2, giving
            // 1000 × 4000, shifted up by 1500.
            float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            canvas.save();
            canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    /** The collage as it looks now, for picking a colour from it. */
    public Bitmap createColorPickerBitmap() {
        // createBitmap rejects a zero size, so an unmeasured layout yields a 1 × 1 bitmap. draw
        // renders the background, this onDraw, the children and the frame.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
