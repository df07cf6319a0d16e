/*
 * Lays out a list of photos in the cells of a template, decodes each photo in the background and
 * draws the cells with a corner radius, an optional border and a selection outline. relayout turns
 * the template's fractional cells into pixel bounds and reuses cell objects by index, and
 * assignBitmaps pairs cell i with photo i. Loads run on BackgroundExecutor and report back on the
 * UI thread, where stale results are dropped. A touch picks a cell on down, drags or looks for a
 * swap target on move, and on up decides between tap, swap and settle. Nothing is placed until
 * both a template and a non-zero size exist.
 */
package com.prisario.photoeditor.view.collage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;
import com.prisario.photoeditor.myview.layout.util.LayoutProvider;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.utils.transform.PhotoTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.ColorRes;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.GpuFilter;

/**
 * The photos of the collage editor laid out in the cells of a grid template (the same
 * {@link LayoutItem} templates as the grid collage), with outer padding, space between cells,
 * rounded corners and an optional border. A tap selects a cell; the selected photo can be dragged
 * inside its cell; dragging another cell onto a cell swaps their photos. Filters apply to the
 * selected photo, or to every photo when none is selected.
 */
public class CollageView extends View {
    /**
     * Cells in template order. Cell i shows photo i, so the list index is the only link between
     * cells and collagePhotos.
     */
    private final List<CollageItem> items = new ArrayList<>();
    /**
     * Filled only by finished loads. A photo whose load has not returned yet has no entry, so its
     * cell is given null.
     */
    private final Map<CollagePhoto, Bitmap> bitmaps = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Adds anti-aliasing and bitmap filtering to every paint drawn during onDraw, including the
     * paints used inside the cells.
     */
    private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int touchSlop;
    /**
     * Border width at borderRatio 100; the width actually drawn scales linearly with the ratio.
     */
    private final int borderMaxWidth;
    private List<CollagePhoto> collagePhotos = new ArrayList<>();
    private LayoutItem template;
    private CollageOperateListener operateListener;
    private View guideLineView;
    /**
     * The selected cell, or null. It is also the cell that replacePhoto fills and the source of a
     * pending swap.
     */
    private CollageItem currentLayout;
    /**
     * The cell under the finger at ACTION_DOWN, kept for the whole gesture.
     */
    private CollageItem downItem;
    /**
     * The cell a dragged photo would swap into. It is outlined while set and cleared on every up
     * or cancel.
     */
    private CollageItem dropItem;
    private int padding;
    private int space;
    private int radius;
    private int borderColor;
    /**
     * Percent of borderMaxWidth; 50 draws a border of half the maximum width.
     */
    private int borderRatio = 50;
    private boolean pickerBorderColor;
    private boolean swapEnabled = true;
    private boolean moveEnabled = true;
    private boolean adjustEnabled = true;
    private boolean adjusting;
    /**
     * Set by setSwapAction: the next tap swaps photos with currentLayout instead of selecting.
     */
    private boolean swapAction;
    private boolean output;
    /**
     * Becomes true once the finger leaves the touch slop; a gesture that never does is treated as
     * a tap.
     */
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Loads started but not yet returned to the UI thread.
     */
    private int loadingCount;
    /**
     * Remembers the filter chosen while no cell was selected, which is the one applied to every
     * photo. A choice made for one selected photo leaves these fields as they were.
     */
    private GpuFilter filter;
    private int filterSetPosition;
    private AdjustFilterGroup adjustFilter;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum travel before a touch counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderMaxWidth = DensityUtils.dp2px(context, 8);
        padding = DisplayUtils.getInstance().getCollagePadding();
        space = DisplayUtils.getInstance().getCollageSpace();
        radius = DisplayUtils.getInstance().getCollageRadius();
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setOperateListener(CollageOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    void setGuideLineView(View guideLineView) {
        this.guideLineView = guideLineView;
    }

    List<CollageItem> getItems() {
        return items;
    }

    public List<CollagePhoto> getCollagePhotos() {
        return collagePhotos;
    }

    public void setCollagePhotos(List<CollagePhoto> photos) {
        // The list is stored, not copied, so later adds and removes here also change the caller's
        // list.
        this.collagePhotos = photos;
        // Cells are built before any load starts, so arriving bitmaps already have cells to go
        // into.
        relayout();
        loadBitmaps();
    }

    public LayoutItem getTemplate() {
        return template;
    }

    public void setTemplate(LayoutItem template) {
        this.template = template;
        relayout();
        if (operateListener != null) {
            operateListener.onLayoutChanged();
        }
    }

    public void setPadding(int padding) {
        this.padding = padding;
        relayout();
    }

    public void setSpace(int space) {
        this.space = space;
        relayout();
    }

    public void setRadius(int radius) {
        // Only drawing depends on the radius, so no relayout is needed.
        this.radius = radius;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public boolean isPickerBorderColor() {
        return pickerBorderColor;
    }

    public void setBorderColor(int borderColor, boolean pickerBorderColor) {
        this.borderColor = borderColor;
        this.pickerBorderColor = pickerBorderColor;
        invalidate();
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    public void setBorderRatio(int borderRatio) {
        this.borderRatio = borderRatio;
        invalidate();
    }

    /** While a border slider is dragged the guide line view outlines the cells. */
    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
        if (guideLineView != null) {
            guideLineView.invalidate();
        }
    }

    boolean isAdjusting() {
        return adjusting;
    }

    public void setSwapEnabled(boolean swapEnabled) {
        this.swapEnabled = swapEnabled;
    }

    public void setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
    }

    /** With adjusting off, taps no longer change the selected cell. */
    public void setAdjustEnabled(boolean adjustEnabled) {
        this.adjustEnabled = adjustEnabled;
    }

    /** Output mode draws no selection, for saving and colour picking. */
    public void setOutput(boolean output) {
        this.output = output;
        invalidate();
    }

    public boolean isLoadingPhoto() {
        return loadingCount > 0;
    }

    public CollageItem getCurrentLayout() {
        return currentLayout;
    }

    public void setCurrentLayoutNull() {
        currentLayout = null;
        swapAction = false;
        invalidate();
    }

    /** Marks the first empty cell as the one a new photo goes to; none when every cell is full. */
    public void setAddCurrentLayout() {
        currentLayout = null;
        for (CollageItem item : items) {
            if (item.getPhotoIndex() < 0) {
                currentLayout = item;
                break;
            }
        }
        invalidate();
    }

    /** The next tapped cell swaps its photo with the selected one. */
    public void setSwapAction() {
        // Without a selected cell there is nothing to swap from, so the mode stays off.
        swapAction = currentLayout != null;
        invalidate();
    }

    /** Keeps the selected photo covering its cell after a rotation. */
    public void saveSingleOperation() {
        if (currentLayout != null) {
            currentLayout.settle();
            invalidate();
        }
    }

    public CollagePhoto getCurrentPhoto() {
        // Empty cells carry index -1, and the upper bound guards against an index past the end of
        // the list.
        if (currentLayout == null || currentLayout.getPhotoIndex() < 0 || currentLayout.getPhotoIndex() >= collagePhotos.size()) {
            return null;
        }
        return collagePhotos.get(currentLayout.getPhotoIndex());
    }

    public void addPhoto(CollagePhoto photo) {
        collagePhotos.add(photo);
        // The new photo gets a cell only if the template has one at its index; photos beyond the
        // cell count are not shown.
        relayout();
        loadPhoto(photo);
        if (operateListener != null) {
            operateListener.onPhotoAdded();
        }
    }

    /** Removes the first photo with the same path. */
    public void deletePhoto(CollagePhoto photo) {
        for (CollagePhoto p : collagePhotos) {
            // Matched by path, not by object, so another CollagePhoto for the same file removes
            // the listed one. Photos with a null path never match.
            if (p.getPath() != null && p.getPath().equals(photo.getPath())) {
                removePhoto(p);
                return;
            }
        }
    }

    public void deleteCurrentPhoto() {
        CollagePhoto photo = getCurrentPhoto();
        if (photo != null) {
            removePhoto(photo);
        }
    }

    private void removePhoto(CollagePhoto photo) {
        // Photos after the removed one move up one index, so relayout puts each of them in the
        // previous cell.
        collagePhotos.remove(photo);
        bitmaps.remove(photo);
        // The selection is cleared because cell indices no longer point at the same photos.
        currentLayout = null;
        swapAction = false;
        relayout();
        if (operateListener != null) {
            operateListener.onPhotoRemoved();
        }
    }

    /** Puts the photo in the selected cell, in place of its photo if it has one. */
    public void replacePhoto(CollagePhoto photo) {
        if (currentLayout == null) {
            return;
        }
        int index = currentLayout.getPhotoIndex();
        if (index >= 0 && index < collagePhotos.size()) {
            // The old bitmap is dropped, so the cell stays empty until the new photo loads instead
            // of showing the previous picture.
            bitmaps.remove(collagePhotos.get(index));
            collagePhotos.set(index, photo);
            // Edits made for the old photo are reset so the new photo starts fresh in this cell.
            currentLayout.resetEdits();
            relayout();
            loadPhoto(photo);
        } else {
            // An empty cell lies past the end of the photo list, so appending fills the first free
            // cell. After setAddCurrentLayout that is exactly the selected cell.
            addPhoto(photo);
        }
    }

    /** Drops the photos whose files were deleted, as long as one photo stays. */
    public void checkPhotoExists() {
        List<CollagePhoto> missing = new ArrayList<>();
        for (CollagePhoto photo : collagePhotos) {
            if (!new File(photo.getRealPath()).exists()) {
                missing.add(photo);
            }
        }
        // Nothing changes when every file exists, nor when every file is missing, so this never
        // empties the collage.
        if (missing.isEmpty() || missing.size() == collagePhotos.size()) {
            return;
        }
        collagePhotos.removeAll(missing);
        for (CollagePhoto photo : missing) {
            bitmaps.remove(photo);
        }
        currentLayout = null;
        relayout();
        if (operateListener != null) {
            operateListener.onPhotoRemoved();
        }
    }

    public GpuFilter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public void setFilter(GpuFilter filter, int filterSetPosition) {
        // With a cell selected only its photo changes; otherwise every photo gets the filter and
        // it is remembered as the collage-wide one.
        CollagePhoto current = getCurrentPhoto();
        if (current != null) {
            current.setFilter(getContext(), filter, filterSetPosition);
            // The photo is decoded again so its new filter reaches the bitmap that is shown.
            loadPhoto(current);
            return;
        }
        this.filter = filter;
        this.filterSetPosition = filterSetPosition;
        for (CollagePhoto photo : collagePhotos) {
            photo.setFilter(getContext(), filter, filterSetPosition);
            loadPhoto(photo);
        }
    }

    public AdjustFilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    public void setAdjustFilter(AdjustFilterGroup adjustFilter) {
        CollagePhoto current = getCurrentPhoto();
        if (current != null) {
            current.setAdjustFilter(getContext(), adjustFilter);
            loadPhoto(current);
            return;
        }
        this.adjustFilter = adjustFilter;
        for (CollagePhoto photo : collagePhotos) {
            photo.setAdjustFilter(getContext(), adjustFilter);
            loadPhoto(photo);
        }
    }

    /** Decodes every photo again, e.g. after a photo's file was replaced by a crop. */
    public void loadBitmaps() {
        for (CollagePhoto photo : collagePhotos) {
            loadPhoto(photo);
        }
    }

    private void loadPhoto(final CollagePhoto photo) {
        // The context must be an Activity; the result comes back to the UI thread through
        // runOnUiThread.
        final Activity activity = (Activity) getContext();
        final int count = collagePhotos.size();
        final String path = photo.getRealPath();
        // The transformation is captured so that a later change can be recognised by identity when
        // the load returns.
        final PhotoTransformation transformation = photo.getTransformation();
        // Incremented here and decremented in the UI-thread callback, even when the decode fails,
        // so isLoadingPhoto turns false once every started load has returned.
        loadingCount++;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = GlideImageLoader.loadBitmapSync(activity, count, path, transformation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingCount--;
                        // Loads may end out of order: only the one for the photo's current path and turns is kept.
                        if (result != null && collagePhotos.contains(photo) && path.equals(photo.getRealPath()) && transformation == photo.getTransformation()) {
                            bitmaps.put(photo, result);
                            // Every cell is reassigned because swaps made during the load may have
                            // moved the photo to another cell.
                            assignBitmaps();
                            invalidate();
                        }
                    }
                });
            }
        });
    }

    private void assignBitmaps() {
        // Cells past the end of the photo list, and photos still loading, get a null bitmap.
        for (CollageItem item : items) {
            int index = item.getPhotoIndex();
            item.setBitmap(index >= 0 && index < collagePhotos.size() ? bitmaps.get(collagePhotos.get(index)) : null);
        }
    }

    /** Places the cells of the template in the view; cells keep the edits of their photo. */
    private void relayout() {
        // There is nothing to place without a template or before the first measure; onSizeChanged
        // calls this again once a size exists.
        if (template == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Cell edges come as fractions of the inner area, from 0 to 1.
        List<RectF> cells = LayoutProvider.parseCells(template.getDescription());
        List<CollageItem> old = new ArrayList<>(items);
        items.clear();
        // The inner area, after padding on both sides.
        float w = getWidth() - 2f * padding;
        float h = getHeight() - 2f * padding;
        // Half the space is taken off each inner edge, so neighbouring cells end up exactly space
        // apart. Edges on the outer border (0 or 1, within 0.001) stay on the padding. For
        // example, width 1000, padding 20, space 10: a cell with left 0.5 starts at 20 + 0.5 * 960
        // + 5 = 505, and a cell with right 0.5 ends at 495.
        float half = space / 2f;
        for (int i = 0; i < cells.size(); i++) {
            RectF c = cells.get(i);
            // Cells are reused by index, so a cell keeps its translation and other edits across
            // relayouts. Old cells beyond the template's count are dropped.
            CollageItem item = i < old.size() ? old.get(i) : new CollageItem();
            item.setBounds(padding + c.left * w + (c.left > 0.001f ? half : 0),
                    padding + c.top * h + (c.top > 0.001f ? half : 0),
                    padding + c.right * w - (c.right < 0.999f ? half : 0),
                    padding + c.bottom * h - (c.bottom < 0.999f ? half : 0));
            item.setPhotoIndex(i < collagePhotos.size() ? i : -1);
            items.add(item);
        }
        // A selection that was among the dropped cells is cleared.
        if (currentLayout != null && !items.contains(currentLayout)) {
            currentLayout = null;
        }
        assignBitmaps();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        relayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        for (CollageItem item : items) {
            item.draw(canvas, paint, radius);
        }
        if (borderColor != 0 && borderRatio != 0) {
            // With an 8 dp maximum, ratio 50 gives a 4 dp stroke.
            float width = borderMaxWidth * borderRatio / 100f;
            linePaint.setColor(borderColor);
            linePaint.setStrokeWidth(width);
            for (CollageItem item : items) {
                RectF r = new RectF(item.getBounds());
                // Inset by half the stroke so the whole border lies inside the cell instead of
                // half of it spilling into the space.
                r.inset(width / 2f, width / 2f);
                canvas.drawRoundRect(r, radius, radius, linePaint);
            }
        }
        // The accent outline marks the selection and the drop target. Output mode leaves it out so
        // saved and sampled images stay plain.
        if (!output) {
            linePaint.setColor(ContextCompat.getColor(getContext(), ColorRes.color_accent));
            linePaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2));
            if (currentLayout != null) {
                canvas.drawRoundRect(currentLayout.getBounds(), radius, radius, linePaint);
            }
            if (dropItem != null) {
                canvas.drawRoundRect(dropItem.getBounds(), radius, radius, linePaint);
            }
        }
    }

    /** The collage as it is saved, for the colour picker to sample. */
    public Bitmap createColorPickerBitmap() {
        // createBitmap rejects zero sizes, so at least 1x1 is used before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        boolean oldOutput = output;
        // Output mode is on only for this draw and is then restored, so the on-screen view keeps
        // its selection outline.
        output = true;
        draw(new Canvas(bitmap));
        output = oldOutput;
        return bitmap;
    }

    private CollageItem findItem(float x, float y) {
        // When cells overlap, the first in template order wins. Null means the touch fell in the
        // padding or the space.
        for (CollageItem item : items) {
            if (item.contains(x, y)) {
                return item;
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
                // A down outside every cell leaves downItem null; the up then counts as a tap on
                // nothing, which clears the selection.
                downItem = findItem(x, y);
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                // Returning true for the down is needed to receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the gesture stays a drag until up. With slop 8, a move of (6,
                // 6) gives about 8.49 and starts a drag.
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                // Only a cell holding a photo can be dragged.
                if (dragging && downItem != null && downItem.getPhotoIndex() >= 0) {
                    // Dragging the selected cell moves its photo inside the cell by the step since
                    // the last event; dragging any other cell looks for a swap target instead.
                    if (downItem == currentLayout && moveEnabled) {
                        downItem.translate(x - lastX, y - lastY);
                    } else if (downItem != currentLayout && swapEnabled) {
                        CollageItem target = findItem(x, y);
                        // Hovering back over the starting cell clears the target, so releasing
                        // there swaps nothing.
                        dropItem = target != downItem ? target : null;
                    }
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    onTap(downItem);
                } else if (dropItem != null) {
                    swapPhotos(downItem, dropItem);
                } else if (downItem != null && downItem == currentLayout) {
                    downItem.settle();
                }
                dropItem = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture neither taps, swaps nor settles.
                dropItem = null;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void onTap(CollageItem item) {
        // Any tap ends swap mode and clears the selection. A tap on another cell swaps first; a
        // tap on nothing or on the same cell only cancels.
        if (swapAction) {
            if (item != null && item != currentLayout) {
                swapPhotos(currentLayout, item);
            }
            setCurrentLayoutNull();
            return;
        }
        // Checked after swap mode, so a pending swap still completes while adjusting is off.
        if (!adjustEnabled) {
            return;
        }
        // Tapping the selected cell again, or outside every cell, deselects it.
        if (item == null || item == currentLayout) {
            setCurrentLayoutNull();
            if (operateListener != null) {
                operateListener.onLayoutUnselected();
            }
        } else {
            currentLayout = item;
            invalidate();
            if (operateListener != null) {
                operateListener.onLayoutSelected(item);
            }
        }
    }

    /** The two cells exchange their photos together with the photos' edits. */
    private void swapPhotos(CollageItem a, CollageItem b) {
        int ia = a.getPhotoIndex();
        int ib = b.getPhotoIndex();
        // An empty cell has no photo to give, so the swap is skipped.
        if (ia < 0 || ib < 0) {
            return;
        }
        CollagePhoto photo = collagePhotos.get(ia);
        collagePhotos.set(ia, collagePhotos.get(ib));
        collagePhotos.set(ib, photo);
        // A scratch cell holds a's edits while a takes b's, a three-way exchange.
        CollageItem edits = new CollageItem();
        edits.copyEdits(a);
        a.copyEdits(b);
        b.copyEdits(edits);
        // Bitmaps follow their photos into the other cell without being decoded again.
        assignBitmaps();
        invalidate();
    }
}
