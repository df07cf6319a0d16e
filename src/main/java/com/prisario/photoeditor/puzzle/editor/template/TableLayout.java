/*
 * Lays out child views on a grid whose columns split the width evenly and whose rows are a set
 * multiple of the column width, placing each child by the row, column and spans in its
 * LayoutParams. Setters store the grid values and request a new layout. The background color shows
 * through the gaps as the spacing color. Touch events go first to a TableDragHelper, which owns a
 * dragging container and reports swaps to a listener. getTableBitmap clears selection and renders
 * the whole view into a bitmap scaled by the hosting PuzzleActivity's save scale.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.photoeditor.puzzle.editor.PuzzleActivity;

public class TableLayout extends ViewGroup {
    /**
     * Created in the constructor; both touch entry points delegate to it.
     */
    private TableDragHelper mTableDragHelper;

    /**
     * A zero or negative count is treated as one column when laying out.
     */
    private int mColumnCount;
    /**
     * Cell height divided by cell width; zero or negative falls back to square cells.
     */
    private float mItemRatio;
    private int mRowCount;
    private int mSpacing;

    public TableLayout(Context context) {
        super(context);
        mTableDragHelper = new TableDragHelper(this);
    }

    /**
     * Only direct children are deselected, so selection highlights are not drawn into the saved
     * bitmap.
     */
    public void clearSelect() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get a single cell at row 0, column 0.
        return new LayoutParams(0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Only width and height are copied from the source; row, column and spans start at their
        // defaults.
        return new LayoutParams(layoutParams);
    }

    public FrameLayout getDraggingContainer() {
        return mTableDragHelper.getDraggingContainer();
    }

    public Bitmap getTableBitmap() {
        clearSelect();
        // Returns null before the view has a size, because Bitmap.createBitmap throws on a zero
        // width or height.
        if (getWidth() <= 0 || getHeight() <= 0) return null;

        // The context must be a PuzzleActivity, or this cast throws ClassCastException.
        float scale = ((PuzzleActivity) getContext()).getSaveImageScale();
        float w = getWidth(), h = getHeight();
        // A 1000 by 1000 view at scale 2 gives a 2000 by 2000 bitmap; the canvas scale below lets
        // draw() keep using view coordinates.
        Bitmap bitmap = Bitmap.createBitmap((int) (w * scale), (int) (h * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // White is painted first, then draw() paints the background color over it and the children
        // on top.
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // If the drag helper claims the gesture, the rest of the gesture comes to onTouchEvent
        // instead of the children.
        return mTableDragHelper.onInterceptTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnCount = Math.max(mColumnCount, 1);
        float ratio = mItemRatio > 0f ? mItemRatio : 1; // cellHeight = ratio * cellWidth
        // The width is reduced by one spacing before dividing. Example: width 1000, spacing 10, 3
        // columns gives cellWidth 330; column 2 with span 1 lays out from 670 to 990, leaving a 10
        // pixel gap at the right edge.
        float cellWidth = (r - l - mSpacing) / (float) columnCount;
        float cellHeight = ratio * cellWidth;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            TableLayout.LayoutParams layoutParams = (TableLayout.LayoutParams) child.getLayoutParams();
            // Only left and top are inset by the spacing, so each gap between neighbouring cells
            // is one spacing wide, not two.
            int left = (int) (layoutParams.column * cellWidth) + mSpacing;
            int top = (int) (layoutParams.row * cellHeight) + mSpacing;
            int right = (int) ((layoutParams.column + layoutParams.columnSpan) * cellWidth);
            int bottom = (int) ((layoutParams.row + layoutParams.rowSpan) * cellHeight);
            child.layout(left, top, right, bottom);
        }
    }

    /**
     * The view is square, and its height comes from the width spec; children are never measured
     * here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both dimensions
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTableDragHelper.onTouchEvent(event);
    }

    /**
     * Besides relaying out, this also asks for focus.
     */
    public void setItemRatio(float ratio) {
        mItemRatio = ratio;
        requestFocus();
        requestLayout();
    }

    public void setOnTableSwapListener(TableDragHelper.OnTableSwapListener onTableSwapListener) {
        mTableDragHelper.setOnTableSwapListener(onTableSwapListener);
    }

    public void setRowColumnCount(int rowCount, int columnCount) {
        mRowCount = rowCount;
        mColumnCount = columnCount;
        requestLayout();
    }

    public void setSpacing(int spacing) {
        mSpacing = spacing;
        requestLayout();
    }

    /**
     * The spacing color is simply the background, visible only in the gaps between children.
     */
    public void setSpacingColor(int spacingColor) {
        setBackgroundColor(spacingColor);
    }

    /**
     * Grid position and span of a child, in cell units; spans default to one cell.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        private static final int DEFAULT_SPAN = 1;
        public int column;
        public int columnSpan = DEFAULT_SPAN;
        public int row;
        public int rowSpan = DEFAULT_SPAN;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int getColumn() {
            return column;
        }

        public int getColumnSpan() {
            return columnSpan;
        }

        public int getRow() {
            return row;
        }

        public int getRowSpan() {
            return rowSpan;
        }

        /**
         * Null gives column 0; text that is not an integer makes Integer.parseInt throw
         * NumberFormatException.
         */
        public void setColumn(String column) {
            this.column = column == null ? 0 : Integer.parseInt(column);
        }

        /**
         * Null gives a span of one cell; as with the other setters, non-numeric text throws.
         */
        public void setColumnSpan(String columnSpan) {
            this.columnSpan = columnSpan == null ? DEFAULT_SPAN : Integer.parseInt(columnSpan);
        }

        public void setRow(String row) {
            this.row = row == null ? 0 : Integer.parseInt(row);
        }

        public void setRowSpan(String rowSpan) {
            this.rowSpan = rowSpan == null ? DEFAULT_SPAN : Integer.parseInt(rowSpan);
        }
    }
}
