/*
 * Lets the user paint over the activity's current bitmap with a DoodleView whose "color" is a
 * bitmap fill: a pixelated copy of the image, a repeating flower tile, or an item produced off the
 * main thread by MosaicTask. onCreateView builds the DoodleView, sets up every button, and
 * installs the pixelated fill as the default. onClick switches the pen and fill, then moves the
 * check mark to the tapped button. The seek bar sets the stroke size and shows a PenSizeView
 * preview while it is dragged. The DoodleView's stack callback enables or dims undo and redo, and
 * onDestroy recycles the generated fill bitmaps.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.res.ColorRes;
import res.DrawableRes;
import app.res.ViewIds;
import res.Layouts;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.BlurUtils;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.photoeditor.view.PenSizeView;
import com.prisario.photoeditor.photoeditor.view.doodle.DoodleBitmapItem;
import com.prisario.photoeditor.photoeditor.view.doodle.DoodleOnTouchGestureListener;
import com.prisario.photoeditor.photoeditor.view.doodle.DoodleTouchDetector;
import com.prisario.photoeditor.photoeditor.view.doodle.DoodleView;
import com.prisario.photoeditor.photoeditor.view.doodle.PenMode;
import com.prisario.photoeditor.photoeditor.view.doodle.ShapeType;
import com.prisario.photoeditor.photoeditor.view.doodle.core.DoodleCanvasInfo;
import com.prisario.photoeditor.photoeditor.view.doodle.core.DoodlePen;
import com.prisario.photoeditor.photoeditor.view.doodle.core.DoodlePoint;
import com.lb.library.ScreenUtil;

public class MosaicFragment extends Fragment implements View.OnTouchListener, View.OnClickListener,
        DoodleView.OnStackChangedListener, SeekBar.OnSeekBarChangeListener {
    DoodleView mDoodleView;
    /**
     * Blur fill; its bitmap is recycled in onDestroy when this is set.
     */
    DoodleBitmapItem mBlurColor;
    AppCompatSeekBar mPenSizeSb;
    PhotoEditorActivity mActivity;
    private View mCurrentSelectedView;
    /**
     * Pixelated fill built at block size 30; it is nulled in onDestroy and rebuilt lazily by the
     * mosaic_btn0 branch.
     */
    private DoodleBitmapItem mMosaicColor;
    private View mMosaicUndoBtn, mMosaicRedoBtn;
    private MosaicFragment.MosaicPen mMosaicPen;
    /**
     * Circle preview for the pen size, created on the first seek-bar drag and reused afterwards.
     */
    private PenSizeView mPenSizeView;
    private FrameLayout mDoodleViewWrap;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to PhotoEditorActivity; any other host throws
        // ClassCastException here.
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.fragment_mosaic, null);
        view.setOnTouchListener(this);
        final Bitmap bitmap = mActivity.getCurrentBitmap();
        mPenSizeSb = (AppCompatSeekBar) view.findViewById(ViewIds.pen_size_seek_bar);
        mPenSizeSb.setOnSeekBarChangeListener(this);

        view.findViewById(ViewIds.mosaic_btn0).setOnClickListener(this);
        mCurrentSelectedView = view.findViewById(ViewIds.mosaic_btn0);
        setViewSelected((ImageView) mCurrentSelectedView, true);
        view.findViewById(ViewIds.mosaic_btn1).setOnClickListener(this);
        view.findViewById(ViewIds.mosaic_btn2).setOnClickListener(this);
        view.findViewById(ViewIds.mosaic_btn3).setOnClickListener(this);
        view.findViewById(ViewIds.mosaic_btn4).setOnClickListener(this);
        view.findViewById(ViewIds.mosaic_btn5).setOnClickListener(this);
        view.findViewById(ViewIds.mosaic_btn6).setOnClickListener(this);
        view.findViewById(ViewIds.mosaic_btn7).setOnClickListener(this);
        view.findViewById(ViewIds.mosaic_btn8).setOnClickListener(this);
        view.findViewById(ViewIds.mosaic_btn9).setOnClickListener(this);
        view.findViewById(ViewIds.mosaic_btn10).setOnClickListener(this);
        view.findViewById(ViewIds.mosaic_btn11).setOnClickListener(this);
        view.findViewById(ViewIds.mosaic_btn12).setOnClickListener(this);

        view.findViewById(ViewIds.mosaic_eraser).setOnClickListener(this);
        view.findViewById(ViewIds.cancel_btn).setOnClickListener(this);
        view.findViewById(ViewIds.ok_btn).setOnClickListener(this);

        mMosaicUndoBtn = view.findViewById(ViewIds.mosaic_undo_btn);
        mMosaicUndoBtn.setOnClickListener(this);
        mMosaicUndoBtn.setAlpha(0.4f);
        mMosaicUndoBtn.setEnabled(false);
        mMosaicRedoBtn = view.findViewById(ViewIds.mosaic_redo_btn);
        mMosaicRedoBtn.setOnClickListener(this);
        mMosaicRedoBtn.setAlpha(0.4f);
        mMosaicRedoBtn.setEnabled(false);
        // The DoodleView must exist before getMosaicColor runs below, because that method reads
        // the bitmap from it.
        mDoodleView = new DoodleView(mActivity, bitmap, true, new MosaicCallback(this), null);
        mDoodleView.setOnStackChangedListener(this);
        DoodleOnTouchGestureListener gestureListener = new DoodleOnTouchGestureListener(mDoodleView, null);
        final DoodleTouchDetector defaultDetector = new DoodleTouchDetector(mActivity, gestureListener);
        mDoodleView.setDefaultTouchDetector(defaultDetector);
        mMosaicPen = new MosaicPen();
        mDoodleView.setPen(mMosaicPen);
        mDoodleView.setShape(ShapeType.HAND_WRITE);
        mDoodleViewWrap = (FrameLayout) view.findViewById(ViewIds.mosaic_view_wrap);
        mDoodleViewWrap.addView(mDoodleView);
        // Selects pixelation at block size 30 as the starting fill, matching mosaic_btn0, which is
        // already marked selected above.
        mMosaicColor = getMosaicColor(30);
        mDoodleView.setColor(mMosaicColor);
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch on the fragment root so it does not fall through to views
        // underneath.
        return true;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Branches that end in return skip the shared check-mark update at the bottom. Fill and
        // eraser branches fall through to it.
        if (viewId == ViewIds.mosaic_btn0) {
            if (mMosaicColor == null)
                mMosaicColor = getMosaicColor(30);
            mDoodleView.setPen(PenMode.BRUSH);
            mDoodleView.setColor(mMosaicColor);
        } else if (viewId == ViewIds.mosaic_btn1) {
            // Tapping the already selected button does nothing, so MosaicTask is not started twice
            // for the same choice.
            if (mCurrentSelectedView.equals(view))
                return;
            mDoodleView.setPen(PenMode.BRUSH);
            // The check mark moves before the background task starts, so the selection changes
            // immediately.
            onClickSelectedView(view);
            BackgroundExecutor.execute(new MosaicTask(this));
            return;
        } else if (viewId == ViewIds.mosaic_eraser) {
            mDoodleView.setPen(PenMode.ERASER);
        } else if (viewId == ViewIds.cancel_btn) {
            mActivity.onBackPressed();
            return;
        } else if (viewId == ViewIds.ok_btn) {
            mDoodleView.save();
            return;
        } else if (viewId == ViewIds.mosaic_btn2) {
            mDoodleView.setColor(getTileColor(DrawableRes.mosaic_flower1));
        } else if (viewId == ViewIds.mosaic_btn3) {
            mDoodleView.setColor(getTileColor(DrawableRes.mosaic_flower2));
        } else if (viewId == ViewIds.mosaic_btn4) {
            mDoodleView.setColor(getTileColor(DrawableRes.mosaic_flower3));
        } else if (viewId == ViewIds.mosaic_btn5) {
            mDoodleView.setColor(getTileColor(DrawableRes.mosaic_flower4));
        } else if (viewId == ViewIds.mosaic_btn6) {
            mDoodleView.setColor(getTileColor(DrawableRes.mosaic_flower5));
        } else if (viewId == ViewIds.mosaic_btn7) {
            mDoodleView.setColor(getTileColor(DrawableRes.mosaic_flower6));
        } else if (viewId == ViewIds.mosaic_btn8) {
            mDoodleView.setColor(getTileColor(DrawableRes.mosaic_flower7));
        } else if (viewId == ViewIds.mosaic_btn9) {
            mDoodleView.setColor(getTileColor(DrawableRes.mosaic_flower8));
        } else if (viewId == ViewIds.mosaic_btn10) {
            mDoodleView.setColor(getTileColor(DrawableRes.mosaic_flower9));
        } else if (viewId == ViewIds.mosaic_btn11) {
            mDoodleView.setColor(getTileColor(DrawableRes.mosaic_flower10));
        } else if (viewId == ViewIds.mosaic_btn12) {
            mDoodleView.setColor(getTileColor(DrawableRes.mosaic_flower11));
        } else if (viewId == ViewIds.mosaic_undo_btn) {
            mDoodleView.undo();
            return;
        } else if (viewId == ViewIds.mosaic_redo_btn) {
            mDoodleView.redo();
            return;
        } else {
            return;
        }
        onClickSelectedView(view);
    }

    /**
     * Blurs the DoodleView's bitmap with BlurUtils at the given radius and wraps the result as a
     * bitmap fill, switching back to the mosaic pen first.
     */
    final DoodleBitmapItem getBlurColor(int radius) {
        mDoodleView.setPen(mMosaicPen);
        Bitmap newBitmap = BlurUtils.blur(mDoodleView.getBitmap(), radius);
        return new DoodleBitmapItem(newBitmap);
    }

    // Pixelates by shrinking the bitmap and scaling it back up when drawn
    private DoodleBitmapItem getMosaicColor(int blockSize) {
        int bitmapWidth = mDoodleView.getBitmap().getWidth();
        int bitmapHeight = mDoodleView.getBitmap().getHeight();
        float scale = 1;
        // Bitmaps 10 px or smaller on either side keep scale 1, so they are copied without
        // shrinking.
        if (bitmapWidth > 10 && bitmapHeight > 10)
            scale = (int) ((float) bitmapWidth / ScreenUtil.getScreenWidth(mActivity) * blockSize);
        mDoodleView.setPen(mMosaicPen);
        Bitmap newBitmap;
        Matrix mBitmapMatrix = new Matrix();
        mBitmapMatrix.setScale(1 / scale, 1 / scale);

        newBitmap = Bitmap.createBitmap(mDoodleView.getBitmap(), 0, 0, bitmapWidth,
                bitmapHeight, mBitmapMatrix, false);
        // The same Matrix is reused: first for shrinking during the copy, then set to the inverse
        // scale for drawing.
        mBitmapMatrix.reset();
        mBitmapMatrix.setScale(scale, scale);
        DoodleBitmapItem item = new DoodleBitmapItem(newBitmap, mBitmapMatrix);
        item.setScale(scale);
        return item;
    }

    private DoodleBitmapItem getTileColor(int drawableId) {
        mDoodleView.setPen(mMosaicPen);
        // Ratio of bitmap width to screen width, capped at 1. For example, 540 over 1080 gives
        // 0.5, so the matrix enlarges the tile twofold. Bitmaps at least as wide as the screen
        // leave the tile unscaled.
        float scale = (float) mDoodleView.getBitmap().getWidth() / ScreenUtil.getScreenWidth(mActivity);
        if (scale > 1) {
            scale = 1;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes as ARGB_8888 so the tile keeps full color and alpha for the shader.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), drawableId, options);
        Matrix matrix = new Matrix();
        matrix.setScale(1 / scale, 1 / scale);
        // REPEAT on both axes makes the small tile fill any stroke area.
        DoodleBitmapItem item = new DoodleBitmapItem(bitmap, matrix, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        item.setScale(scale);
        return item;
    }

    /**
     * Clears the mark on the old selection before storing and marking the new one. Only one button
     * shows as selected at a time.
     */
    private void onClickSelectedView(View v) {
        setViewSelected((ImageView) mCurrentSelectedView, false);
        mCurrentSelectedView = v;
        setViewSelected((ImageView) mCurrentSelectedView, true);
    }

    private void setViewSelected(ImageView view, boolean selected) {
        // The eraser shows selection with a blue tint over its own icon. Fill buttons show it by
        // drawing a check image, or clearing it.
        if (view.getId() == ViewIds.mosaic_eraser) {
            view.setColorFilter(selected ? mActivity.getResources().getColor(ColorRes.this_blue) : 0xFFFFFFFF);
        } else {
            if (selected) {
                view.setImageResource(DrawableRes.vector_check);
            } else {
                view.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onStackChanged(int undoCount, int redoCount) {
        // Zero counts give 0.4 alpha and a disabled button, the same state both buttons start in.
        mMosaicUndoBtn.setAlpha(undoCount > 0 ? 1.0f : 0.4f);
        mMosaicUndoBtn.setEnabled(undoCount > 0);
        mMosaicRedoBtn.setAlpha(redoCount > 0 ? 1.0f : 0.4f);
        mMosaicRedoBtn.setEnabled(redoCount > 0);
    }

    @Override
    public void onDestroy() {
        // Each bitmap is recycled at most once, and its field is nulled so later code sees no
        // stale item.
        if (mMosaicColor != null && !mMosaicColor.getBitmap().isRecycled()) {
            mMosaicColor.getBitmap().recycle();
            mMosaicColor = null;
        }
        if (mBlurColor != null && !mBlurColor.getBitmap().isRecycled()) {
            mBlurColor.getBitmap().recycle();
            mBlurColor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The preview circle gets half the stroke size as its radius, so its diameter matches the
        // stroke width.
        float size = calculatePenSize(i);
        if (mPenSizeView != null) {
            mPenSizeView.setRadius(size / 2);
        }
        mDoodleView.setSize(size);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mPenSizeView == null) {
            mPenSizeView = new PenSizeView(mActivity);
            // Sizes the preview box for progress max + 10, which is larger than any circle the bar
            // can produce, so the circle always fits.
            int size = (int) calculatePenSize(mPenSizeSb.getMax() + 10);
            mPenSizeView.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        }
        // The preview view is reused between drags, so it is detached from any previous parent
        // before being added again.
        ViewParent parent = mPenSizeView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mPenSizeView);
        }
        mDoodleViewWrap.addView(mPenSizeView);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mDoodleViewWrap.removeView(mPenSizeView);
    }

    /**
     * Maps progress to stroke size as (20 + progress) / 2 × the DoodleView's unit size. Progress 0
     * gives 10 units, and progress 80 gives 50 units.
     */
    public float calculatePenSize(int progress) {
        float size = 20;
        float unitSize = mDoodleView.getUnitSize();
        return (size + progress) / 2.0f * unitSize;
    }

    /**
     * Pen whose stroke and paint hooks do nothing. It has no fields, so copy returns the same
     * instance without sharing any changeable state.
     */
    private class MosaicPen implements DoodlePen {

        @Override
        public void drawStroke(Canvas canvas, DoodleCanvasInfo info) {
        }

        @Override
        public void applyPaint(DoodlePoint point, Paint paint) {
        }

        @Override
        public DoodlePen copy() {
            return this;
        }

    }
}
