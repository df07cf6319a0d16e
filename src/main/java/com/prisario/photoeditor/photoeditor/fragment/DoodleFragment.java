/*
 * Runs the doodle screen. It builds a DoodleView over the bitmap held by EditorBitmapHolder, a
 * horizontal row of pen colors, pen and shape tool buttons, an eraser, undo/redo and a SizeView
 * for stroke width. Tool taps go through onClick to setPen, which moves the selection highlight
 * and sets pen, shape and size on the DoodleView; color taps go through DoodlePenHold. The shared
 * state is the selected tool view, the selected color index and mPenSize. Both setPen and
 * onSizeChanged derive the stroke size from mPenSize, with the eraser four times wider. The size
 * panel folds when the drawing is touched, or three seconds after creation unless a size is picked
 * first.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import photo.selfie.beauty.candy.camera.R;
import com.prisario.photoeditor.photoeditor.EditorBitmapHolder;
import com.prisario.photoeditor.photoeditor.PhotoEditorActivity;
import com.prisario.photoeditor.myview.SizeView;
import com.prisario.photoeditor.photoeditor.view.doodle.DoodleBitmapItem;
import com.prisario.photoeditor.photoeditor.view.doodle.DoodleOnTouchGestureListener;
import com.prisario.photoeditor.photoeditor.view.doodle.DoodleTouchDetector;
import com.prisario.photoeditor.photoeditor.view.doodle.DoodleView;
import com.prisario.photoeditor.photoeditor.view.doodle.PenMode;
import com.prisario.photoeditor.photoeditor.view.doodle.ShapeType;
import com.prisario.photoeditor.photoeditor.view.doodle.core.DoodlePen;

public class DoodleFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, DoodleView.OnStackChangedListener, SizeView.OnSizeChangedListener, Runnable, DoodleView.OnTouchDownListener {
    /**
     * Position of the checked color in the color list. It is set to 8 when the adapter is built,
     * so the colors array needs at least nine entries.
     */
    private int mCurrentSelectIndex;
    /**
     * The tool button shown as selected. It starts as the hand-write pen and is replaced only in
     * setPen.
     */
    private View mCurrentSelectedView;
    private DoodlePenAdapter mDoodlePenAdapter;
    private View mDoodleRedoBtn;
    private View mDoodleUndoBtn;
    private DoodleView mDoodleView;
    PhotoEditorActivity mActivity;
    private View mPenHanWrite;
    /**
     * Size step (2, 4 or 7) that is multiplied by the DoodleView's unit size to give the stroke
     * width.
     */
    int mPenSize;
    private SizeView mSizeColorView;

    private class DoodlePenAdapter extends RecyclerView.Adapter<DoodlePenHold> {
        /**
         * Read when the adapter is constructed, so onAttach must already have set mActivity. The
         * same array feeds the swatches, the pen color and the SizeView preview.
         */
        private final int[] colors = mActivity.getResources().getIntArray(R.array.photoeditor_color_picker_colors);

        public DoodlePenAdapter() {
            mCurrentSelectIndex = 8;
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(DoodlePenHold hold, int position) {
            hold.bind(position);
        }

        @Override
        public DoodlePenHold onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DoodlePenHold(LayoutInflater.from(mActivity).inflate(R.layout.doodle_pen_color_item, parent, false));
        }
    }

    private class DoodlePenHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mColorImg;

        public DoodlePenHold(View itemView) {
            super(itemView);
            mColorImg = (ImageView) itemView.findViewById(R.id.color_item);
            itemView.setOnClickListener(this);
        }

        /**
         * A LightingColorFilter with the color as multiplier and 0 added tints the background
         * shape to that color. Only the position equal to mCurrentSelectIndex gets the check mark,
         * so rebinding an item is how its mark is added or removed.
         */
        public void bind(int position) {
            Drawable shaderBg = ContextCompat.getDrawable(mActivity, R.drawable.shape_color_item_background);
            shaderBg.setColorFilter(new LightingColorFilter(mDoodlePenAdapter.colors[position], 0));
            mColorImg.setBackground(shaderBg);
            if (mCurrentSelectIndex == position) {
                mColorImg.setImageResource(R.drawable.vector_check);
            } else {
                mColorImg.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            // Picking a color always sets the pen to BRUSH with that color; the shape chosen
            // earlier stays as it was.
            int position = getAdapterPosition();
            mDoodleView.setPen(PenMode.BRUSH);
            mDoodleView.setColor(new DoodleBitmapItem(mDoodlePenAdapter.colors[position]));
            // Both the old and the new position are rebound so the check mark moves. Tapping the
            // already checked swatch refreshes that one item twice.
            int currentSelectIndex = mCurrentSelectIndex;
            mCurrentSelectIndex = position;
            mDoodlePenAdapter.notifyItemChanged(currentSelectIndex);
            mDoodlePenAdapter.notifyItemChanged(mCurrentSelectIndex);
            // Picking a color while the eraser is active switches back to the hand-write pen
            if (mCurrentSelectedView.getId() == R.id.doodle_eraser) {
                // This goes through onClick and setPen, so the highlight returns to the hand-write
                // button and the size drops from the eraser's four-fold width to the normal brush
                // width.
                DoodleFragment.this.onClick(mPenHanWrite);
            }
            mSizeColorView.updateCurrentColor(mDoodlePenAdapter.colors[position]);
        }
    }

    /**
     * Moves the highlight from the old tool to the given view, then sets pen and shape. The size
     * is mPenSize times the unit size, times 4 for the eraser: with mPenSize 4 and a unit size of
     * 2, the brush draws at 8 and the eraser at 32.
     */
    private void setPen(View view, DoodlePen penMode, ShapeType shapeType) {
        this.mCurrentSelectedView.setSelected(false);
        this.mCurrentSelectedView = view;
        this.mCurrentSelectedView.setSelected(true);
        this.mDoodleView.setPen(penMode);
        this.mDoodleView.setShape(shapeType);
        if (penMode == PenMode.ERASER) {
            this.mDoodleView.setSize(((float) this.mPenSize) * this.mDoodleView.getUnitSize() * 4.0f);
        } else {
            this.mDoodleView.setSize(((float) this.mPenSize) * this.mDoodleView.getUnitSize());
        }
    }

    @Override
    public void OnTouchDown() {
        // Called when the drawing is touched, so the size panel folds out of the way.
        this.mSizeColorView.fold();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_btn) {
            this.mActivity.onBackPressed();
        } else if (id == R.id.doodle_undo_btn) {
            this.mDoodleView.undo();
        } else if (id == R.id.doodle_redo_btn) {
            this.mDoodleView.redo();
        } else if (id == R.id.ok_btn) {
            // Saving is handed to the DoodleView; this fragment does not close itself here.
            this.mDoodleView.save();
        } else {
            // Maps the tool button id to a pen and a shape. Any id not matched below returns
            // without changing the current tool.
            PenMode penMode;
            ShapeType handWrite;
            if (id == R.id.pen_hand_write) {
                penMode = PenMode.BRUSH;
                handWrite = ShapeType.HAND_WRITE;
            } else if (id != R.id.doodle_eraser) {
                if (id == R.id.pen_line) {
                    penMode = PenMode.BRUSH;
                    handWrite = ShapeType.LINE;
                } else if (id == R.id.pen_rect) {
                    penMode = PenMode.BRUSH;
                    handWrite = ShapeType.HOLLOW_ROUND_RECT;
                } else if (id == R.id.pen_oval) {
                    penMode = PenMode.BRUSH;
                    handWrite = ShapeType.HOLLOW_OVAL;
                } else {
                    if (id != R.id.pen_arrow) {
                        return;
                    }
                    penMode = PenMode.BRUSH;
                    handWrite = ShapeType.ARROW;
                }
            } else {
                penMode = PenMode.ERASER;
                handWrite = ShapeType.HAND_WRITE;
            }
            this.setPen(view, penMode, handWrite);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doodle, null);
        view.setOnTouchListener(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.ok_btn).setOnClickListener(this);
        this.mDoodleUndoBtn = view.findViewById(R.id.doodle_undo_btn);
        this.mDoodleUndoBtn.setOnClickListener(this);
        // Undo and redo start dimmed and disabled until onStackChanged reports history.
        this.mDoodleUndoBtn.setAlpha(0.4f);
        this.mDoodleUndoBtn.setEnabled(false);
        this.mDoodleRedoBtn = view.findViewById(R.id.doodle_redo_btn);
        this.mDoodleRedoBtn.setOnClickListener(this);
        this.mDoodleRedoBtn.setAlpha(0.4f);
        this.mDoodleRedoBtn.setEnabled(false);
        this.mPenHanWrite = view.findViewById(R.id.pen_hand_write);
        this.mPenHanWrite.setOnClickListener(this);
        this.mCurrentSelectedView = this.mPenHanWrite;
        this.mCurrentSelectedView.setSelected(true);
        view.findViewById(R.id.pen_line).setOnClickListener(this);
        view.findViewById(R.id.pen_rect).setOnClickListener(this);
        view.findViewById(R.id.pen_oval).setOnClickListener(this);
        view.findViewById(R.id.pen_arrow).setOnClickListener(this);
        view.findViewById(R.id.doodle_eraser).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.doodle_pen_recycler_view);
        recyclerView.addItemDecoration(new ColorItemDecoration(this, this.mActivity.getResources().getDimensionPixelSize(R.dimen.color_item_space)));
        // Orientation 0 is horizontal, so the colors form one scrolling row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mActivity, 0, false);
        recyclerView.setLayoutManager(layoutManager);
        this.mDoodlePenAdapter = new DoodlePenAdapter();
        recyclerView.setAdapter(this.mDoodlePenAdapter);
        // Matches size index 1 in onSizeChanged, the middle width.
        this.mPenSize = 4;
        // The drawing starts from the bitmap in the EditorBitmapHolder singleton, not from a
        // bitmap passed to the fragment.
        this.mDoodleView = new DoodleView(this.mActivity, EditorBitmapHolder.getInstance().getBitmap(), true, new DoodleViewCallback(this), null);
        this.mDoodleView.setOnStackChangedListener(this);
        this.mDoodleView.setDefaultTouchDetector(new DoodleTouchDetector(this.mActivity, new DoodleOnTouchGestureListener(this.mDoodleView, null)));
        this.mDoodleView.setPen(PenMode.BRUSH);
        this.mDoodleView.setShape(ShapeType.HAND_WRITE);
        ((FrameLayout) view.findViewById(R.id.doodle_view_wrap)).addView(this.mDoodleView, 0);
        this.mDoodleView.setOnTouchDownListener(this);
        this.mSizeColorView = (SizeView) view.findViewById(R.id.pen_size_color_view);
        // Seeds the panel preview with the default color at mCurrentSelectIndex, which the adapter
        // constructor has just set.
        this.mSizeColorView.updateColor(1, this.mDoodlePenAdapter.colors[this.mCurrentSelectIndex]);
        this.mSizeColorView.setOnSizeChangedListener(this);
        // Fold the size/color panel automatically after a few seconds
        this.mSizeColorView.postDelayed(this, 3000L);
        // Scrolls so that the checked default color is the first visible swatch.
        layoutManager.scrollToPositionWithOffset(mCurrentSelectIndex, 0);
        return view;
    }

    @Override
    public void onSizeChanged(int index) {
        // Indexes 0, 1 and 2 map to sizes 2, 4 and 7. Any other index keeps the previous size but
        // still applies it again below.
        if (index == 0) {
            this.mPenSize = 2;
        } else if (index != 1) {
            if (index == 2) {
                this.mPenSize = 7;
            }
        } else {
            this.mPenSize = 4;
        }
        // Same rule as setPen, so a size change while erasing keeps the four-fold width: index 2
        // with a unit size of 3 gives 21, or 84 when erasing.
        if (this.mDoodleView.getPen() == PenMode.ERASER) {
            this.mDoodleView.setSize(((float) this.mPenSize) * this.mDoodleView.getUnitSize() * 4.0f);
        } else {
            this.mDoodleView.setSize(((float) this.mPenSize) * this.mDoodleView.getUnitSize());
        }
        // Cancels the auto-fold posted in onCreateView, so after a size pick the panel stays open
        // until the drawing is touched.
        this.mSizeColorView.removeCallbacks(this);
    }

    @Override
    public void onStackChanged(int undoCount, int redoCount) {
        // Each button is enabled only while its stack is non-empty; an alpha of 0.4 marks the
        // disabled state.
        this.mDoodleUndoBtn.setAlpha(undoCount > 0 ? 1.0f : 0.4f);
        this.mDoodleUndoBtn.setEnabled(undoCount > 0);
        this.mDoodleRedoBtn.setAlpha(redoCount > 0 ? 1.0f : 0.4f);
        this.mDoodleRedoBtn.setEnabled(redoCount > 0);
    }

    // Consume all touches so they don't reach the views underneath
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Runnable body that onCreateView posts to fold the panel after the delay.
     */
    @Override
    public void run() {
        this.mSizeColorView.fold();
    }
}
