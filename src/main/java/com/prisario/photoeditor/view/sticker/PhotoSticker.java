/*
 * A bitmap sticker that places itself lazily. attach gives it the host view and a StickerLayout,
 * and the first draw with a bitmap asks the layout to position it within the host's current size.
 * setBitmap and restoreState change the matrix and repaint through the host. saveState and
 * restoreState copy the matrix out and back, and a restored sticker is marked placed so the layout
 * never overrides it.
 */
package com.prisario.photoeditor.view.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.prisario.photoeditor.myview.sticker.Sticker;
import com.prisario.photoeditor.puzzle.editor.free.StickerLayout;
import com.prisario.photoeditor.view.sticker.listener.StickerListener;

/**
 * A photo of the puzzle's free mode: a bitmap sticker on a {@link StickerView}. It is placed by
 * its {@link StickerLayout} when first drawn and tells its {@link StickerListener} when it is
 * tapped or deleted.
 */
public class PhotoSticker extends Sticker {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    private StickerListener mListener;
    private View mHost;
    private StickerLayout mLayout;
    /**
     * Set once the matrix holds a real placement, by the first layout pass or by restoreState;
     * until then draw lets the layout position the sticker.
     */
    private boolean mPlaced;

    void attach(View host, StickerLayout layout) {
        mHost = host;
        mLayout = layout;
    }

    /**
     * A new bitmap of another size keeps the sticker's centre and the shown length of its longer
     * side.
     */
    public void setBitmap(Bitmap bitmap) {
        // Only a placed sticker with both an old and a new bitmap is rescaled; otherwise the
        // bitmap is swapped as is. Example: replacing 1000x800 by 500x400 gives k = 2, so the new
        // pixels are drawn twice as large, and the centre shift measured before and after the
        // scale is moved back.
        if (mPlaced && mBitmap != null && bitmap != null) {
            PointF before = getCenterPoint();
            float k = (float) Math.max(mBitmap.getWidth(), mBitmap.getHeight()) / Math.max(bitmap.getWidth(), bitmap.getHeight());
            mBitmap = bitmap;
            getMatrix().preScale(k, k);
            PointF after = getCenterPoint();
            getMatrix().postTranslate(before.x - after.x, before.y - after.y);
        } else {
            mBitmap = bitmap;
        }
        refresh();
    }

    public void setStickerListener(StickerListener listener) {
        mListener = listener;
    }

    StickerListener getStickerListener() {
        return mListener;
    }

    /**
     * The centre in the sticker view's coordinates.
     */
    public PointF getCenterPoint() {
        PointF point = new PointF();
        mapCenterPoint(point, new float[2], new float[2]);
        return point;
    }

    public void refresh() {
        if (mHost != null) {
            mHost.invalidate();
        }
    }

    /**
     * The placement (a copy of the matrix), for {@link #restoreState}.
     */
    public Object saveState() {
        return new Matrix(getMatrix());
    }

    public void restoreState(Object state) {
        setMatrix((Matrix) state);
        mPlaced = true;
        refresh();
    }

    @Override
    public Drawable getDrawable() {
        // A new BitmapDrawable wraps the same bitmap on every call; without a host it is built
        // with no resources.
        return mBitmap == null ? null : new BitmapDrawable(mHost == null ? null : mHost.getResources(), mBitmap);
    }

    @Override
    public int getWidth() {
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        // Placement waits for the first draw because the layout needs the host's laid-out width
        // and height.
        if (!mPlaced && mHost != null && mLayout != null) {
            mLayout.place(this, mHost.getWidth(), mHost.getHeight());
            mPlaced = true;
        }
        canvas.drawBitmap(mBitmap, getMatrix(), mPaint);
    }
}
