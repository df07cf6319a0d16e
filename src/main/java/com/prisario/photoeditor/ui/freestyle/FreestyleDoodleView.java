/*
 * Runs the doodle panel of the freestyle editor, which has a title bar (cancel, ok, undo, redo), a
 * row of pen color swatches, a row of pen types, an eraser toggle and one seekbar that edits
 * either pen size or opacity. Every user choice is pushed into the shared DrawView, and DrawView
 * reports its undo and redo stack sizes back through onPathStackChanged to enable those buttons.
 * The selected type index, the selected color index and the eraser's selected flag are shared
 * between the click handler and the two adapters, and each path that changes one also updates the
 * others. show(true) adds the panel to the function bar, and later show(false) calls only bring it
 * to the front. Cancel and back clear the drawn path, while ok saves the DrawView state before
 * hiding.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.myview.DoodlePenPreviewView;
import com.prisario.photoeditor.myview.DrawView;
import com.prisario.photoeditor.myview.SquareFrameLayout;
import com.prisario.photoeditor.popup.DoodleAdjustTypePopup;
import com.prisario.photoeditor.utils.ResourceLists;
import com.lb.library.ScreenUtil;
import com.lb.library.DensityUtils;
import decoration.SpacingItemDecoration;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Listens to its own buttons, to DrawView's path stack and to the seekbar, so all panel events are
 * handled here.
 */
public class FreestyleDoodleView extends FunctionBarAnimator implements View.OnClickListener, DrawView.PathStackListener, SeekBar.OnSeekBarChangeListener {
    private int mPenColor;
    /**
     * Holds seekbar progress (0-100), not the stroke width; the width sent to DrawView is derived
     * from it.
     */
    private int mPenSize;
    /**
     * Opacity progress, restored into the seekbar when the popup switches to opacity mode.
     */
    private int mPenOpacity=100;
    private DrawView mDrawView;
    private View mDoodleUndoBtn;
    private View mDoodleRedoBtn;
    private View mDoodleTitleView;
    private DoodlePenAdapter mDoodlePenAdapter;
    private DoodleTypeAdapter mDoodleTypeAdapter;
    private View mView;
    /**
     * Set to 8 by the DoodlePenAdapter constructor before the list is first scrolled.
     */
    private int mCurrentSelectColorIndex;
    /**
     * -1 while the eraser is active, so no type shows a border; the default 0 highlights the first
     * type at start.
     */
    private int mCurrentSelectTypeIndex;
    private ImageView doodleType, doodleEraser;
    private DoodlePenPreviewView doodlePenPreviewView;
    private DoodleAdjustTypePopup doodleAdjustTypePopup;
    private TextView tvAdjustType, tvProgressSize;
    private AppCompatSeekBar seekBar;


    public FreestyleDoodleView(FreestyleActivity activity) {
        super(activity);

        mDrawView = activity.findViewById(R.id.draw_view);
        doodlePenPreviewView = activity.findViewById(R.id.penPreviewView);
        // Initial value only; a swatch click replaces it with the chosen color, while DrawView's
        // starting color comes from the adapter constructor.
        mPenColor = mActivity.getResources().getColor(R.color.color_picker_preset_color8);
        mPenSize = 50;
        // Map the 0-100 size progress to a stroke width of 2-22
        mDrawView.setPenSize((int) ((float) mPenSize / 100 * 20 + 2));
        mDrawView.setOnPathStackChanged(this);

        // Inflated without a parent; it is attached to the function bar only by show(true).
        mView = activity.getLayoutInflater().inflate(R.layout.collage_doodle_view, null);
        mDoodleTitleView = activity.findViewById(R.id.doodle_title_view);
        // Consume touches so they do not reach the views below the panel
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mDoodleTitleView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mDoodleTitleView.findViewById(R.id.ok_btn).setOnClickListener(this);

        mDoodleUndoBtn = mDoodleTitleView.findViewById(R.id.doodle_undo_btn);
        mDoodleUndoBtn.setOnClickListener(this);
        // Undo and redo start dimmed and disabled until DrawView reports a non-empty stack.
        mDoodleUndoBtn.setAlpha(0.4f);
        mDoodleUndoBtn.setEnabled(false);

        mDoodleRedoBtn = mDoodleTitleView.findViewById(R.id.doodle_redo_btn);
        mDoodleRedoBtn.setOnClickListener(this);
        mDoodleRedoBtn.setAlpha(0.4f);
        mDoodleRedoBtn.setEnabled(false);

        tvAdjustType = mView.findViewById(R.id.tv_adjust_type);
        tvAdjustType.setOnClickListener(this);
        tvProgressSize = mView.findViewById(R.id.tv_progress_size);
        seekBar = mView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        doodleEraser = mView.findViewById(R.id.doodle_eraser);
        doodleEraser.setOnClickListener(this);
        doodleEraser.setSelected(false);

        RecyclerView penRecyclerView = mView.findViewById(R.id.doodle_pen_recycler_view);
        int spaceColor = mActivity.getResources().getDimensionPixelSize(R.dimen.color_item_space);
        penRecyclerView.addItemDecoration(new SpacingItemDecoration(spaceColor, true, false));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        penRecyclerView.setLayoutManager(linearLayoutManager);
        mDoodlePenAdapter = new DoodlePenAdapter();
        penRecyclerView.setAdapter(mDoodlePenAdapter);
        // Relies on the adapter constructor having just set the index to 8, so the default swatch
        // is scrolled into view.
        linearLayoutManager.scrollToPositionWithOffset(mCurrentSelectColorIndex, 0);

        int space = DensityUtils.dp2px(mActivity, 8f);
        RecyclerView typeRecyclerView = mView.findViewById(R.id.doodle_type_recycler_view);
        typeRecyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        typeRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        mDoodleTypeAdapter = new DoodleTypeAdapter();
        typeRecyclerView.setAdapter(mDoodleTypeAdapter);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) typeRecyclerView.getLayoutParams();
        // Center the type list when it is narrower than the screen
        if (params.width < ScreenUtil.getScreenWidth(mActivity)) {
            params.gravity = Gravity.CENTER_HORIZONTAL;
            typeRecyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void hide() {
        super.hide();
        mDoodleTitleView.setVisibility(View.GONE);
        mDrawView.setDrawEnable(false);
    }

    @Override
    public boolean onBackPressed() {
        // Back discards uncommitted strokes before the base class handles the key.
        mDrawView.clearPath();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.doodle_undo_btn:
                mDrawView.undo();
                break;
            case R.id.doodle_redo_btn:
                mDrawView.redo();
                break;
            case R.id.cancel_btn:
                mDrawView.clearPath();
                hide();
                break;
            case R.id.ok_btn:
                mDrawView.saveState();
                hide();
                break;
            case R.id.doodle_eraser:
                // The eraser only switches on here; tapping it again does nothing, and it is
                // switched off by picking a pen type or a color.
                if (!doodleEraser.isSelected()) {
                    doodleEraser.setSelected(true);
                    mDrawView.setPenStyle(DrawView.PenStyle.ERASER);
                    // -1 matches no list position, so the refresh below removes every type border.
                    mCurrentSelectTypeIndex = -1;
                    mDoodleTypeAdapter.refreshAllChecks();
                }
                break;
            case R.id.tv_adjust_type:
                // The popup is built once and reused; each onChange flips between size and opacity
                // modes.
                if (doodleAdjustTypePopup == null) {
                    doodleAdjustTypePopup = new DoodleAdjustTypePopup(mActivity, new DoodleAdjustTypePopup.OnChangeListener() {
                        @Override
                        public void onChange() {
                            if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
                                tvAdjustType.setText(mActivity.getString(R.string.photoeditor_opacity));
                                // Loading the stored value for the new mode triggers
                                // onProgressChanged when the value differs, which applies it under
                                // the new label.
                                seekBar.setProgress(mPenOpacity);
                            } else {
                                tvAdjustType.setText(mActivity.getString(R.string.size));
                                seekBar.setProgress(mPenSize);
                            }

                        }
                    });
                }
                // Tells the popup which mode is active before it is shown under the tapped label.
                if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
                    doodleAdjustTypePopup.setText(mActivity.getString(R.string.size));
                } else {
                    doodleAdjustTypePopup.setText(mActivity.getString(R.string.photoeditor_opacity));
                }
                doodleAdjustTypePopup.show(view);
                break;

        }
    }

    @Override
    public void onPathStackChanged(int undoSize, int redoSize) {
        // A stack size of 0 dims the button to 0.4 alpha and disables it.
        mDoodleUndoBtn.setAlpha(undoSize > 0 ? 1 : 0.4f);
        mDoodleUndoBtn.setEnabled(undoSize > 0);

        mDoodleRedoBtn.setAlpha(redoSize > 0 ? 1 : 0.4f);
        mDoodleRedoBtn.setEnabled(redoSize > 0);
    }

    /**
     * Pass true only on the first call; adding mView again would fail because it would already
     * have a parent.
     */
    public void show(boolean create) {
        super.show();
        if (create) {
            mFunctionViewGroup.addView(mView);
        } else {
            mFunctionViewGroup.bringChildToFront(mView);
        }
        mDoodleTitleView.setVisibility(View.VISIBLE);
        mDrawView.setDrawEnable(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows raw progress in both modes, not the derived stroke width.
        tvProgressSize.setText(String.valueOf(progress));
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
            mPenSize = progress;
            // Which field changes depends on the label text, so the label is the single record of
            // the current mode.
            mDrawView.setPenSize((int) ((float) mPenSize / 100 * 20 + 2));
            // The preview uses the same formula converted from dp to pixels, so progress 50 gives
            // a 12dp preview while DrawView receives the plain value 12.
            doodlePenPreviewView.setPaintStrokeWidth(DensityUtils.dp2px(mActivity, (float) mPenSize / 100 * 20 + 2));
        } else {
            mPenOpacity = progress;
            mDrawView.setPenAlpha(mPenOpacity);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The preview circle is shown only while dragging in size mode; opacity drags show
        // nothing.
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
            doodlePenPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
            doodlePenPreviewView.setVisibility(View.GONE);
        }
    }


    /**
     * Lists the pen type icons from ResourceLists and draws a border on the item matching
     * mCurrentSelectTypeIndex.
     */
    private class DoodleTypeAdapter extends RecyclerView.Adapter<DoodleTypeHold> {
        private final int[] typeIcons;
        private Drawable selectedBorder;

        public DoodleTypeAdapter() {
            typeIcons = ResourceLists.getDoodleIcons();
            selectedBorder = ContextCompat.getDrawable(mActivity, R.drawable.selector_border_radius);
        }

        @Override
        public DoodleTypeHold onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DoodleTypeHold(LayoutInflater.from(mActivity).inflate(R.layout.item_doodle_type, parent, false));
        }

        @Override
        public void onBindViewHolder(DoodleTypeHold holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(DoodleTypeHold holder, int position, List<Object> payloads) {
            // A full bind runs when there is no payload, through the base call that reaches the
            // two-argument bind; the "check" payload only redraws the border and leaves the icon
            // alone.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public int getItemCount() {
            return typeIcons.length;
        }

        private void refreshAllChecks() {
            // Every item is refreshed with a payload because the previously selected position is
            // not tracked.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class DoodleTypeHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumb;
        private SquareFrameLayout frameLayout;

        public DoodleTypeHold(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.frame);
            thumb = itemView.findViewById(R.id.thumb);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            thumb.setImageResource(mDoodleTypeAdapter.typeIcons[position]);
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // Positions map to pen styles in the order of the icon array; a position above 6
            // changes no style but still becomes the selected index.
            int position = getAdapterPosition();
            switch (position) {
                case 0:
                    mDrawView.setPenStyle(DrawView.PenStyle.PEN);
                    break;
                case 1:
                    mDrawView.setPenStyle(DrawView.PenStyle.DASH);
                    break;
                case 2:
                    mDrawView.setPenStyle(DrawView.PenStyle.BLUR);
                    break;
                case 3:
                    mDrawView.setPenStyle(DrawView.PenStyle.LINE);
                    break;
                case 4:
                    mDrawView.setPenStyle(DrawView.PenStyle.RECT);
                    break;
                case 5:
                    mDrawView.setPenStyle(DrawView.PenStyle.OVAL);
                    break;
                case 6:
                    mDrawView.setPenStyle(DrawView.PenStyle.ARROW);
                    break;
            }

            // A type choice ends eraser mode, because the style set above has replaced ERASER.
            if (doodleEraser.isSelected()) {
                doodleEraser.setSelected(false);
            }
            mCurrentSelectTypeIndex = position;
            mDoodleTypeAdapter.refreshAllChecks();
        }

        public void refreshCheckState(int position) {
            // Exactly one item shows the border, or none when the index is -1.
            frameLayout.setForeground(mCurrentSelectTypeIndex == position ? mDoodleTypeAdapter.selectedBorder : null);
        }
    }

    /**
     * Lists the color swatches from a resource array and puts a check mark on the selected one.
     */
    private class DoodlePenAdapter extends RecyclerView.Adapter<DoodlePenHold> {
        private final int[] colors;

        public DoodlePenAdapter() {
            colors = mActivity.getResources().getIntArray(R.array.photoeditor_color_picker_colors);
            // Fixed default swatch; its color is sent to DrawView straight away, so DrawView has a
            // pen color before any click.
            mCurrentSelectColorIndex = 8;
            mDrawView.setPenColor(colors[mCurrentSelectColorIndex]);
        }

        @Override
        public DoodlePenHold onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DoodlePenHold(LayoutInflater.from(mActivity).inflate(R.layout.doodle_pen_color_item, parent, false));
        }

        @Override
        public void onBindViewHolder(DoodlePenHold holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }

    private class DoodlePenHold extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mColorImg;

        public DoodlePenHold(View itemView) {
            super(itemView);
            mColorImg = itemView.findViewById(R.id.color_item);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.shape_color_item_background);
            // Multiplies each channel of the shape by the swatch color and adds nothing, so white
            // areas take on the swatch color.
            drawable.setColorFilter(new LightingColorFilter(mDoodlePenAdapter.colors[position], 0));
            mColorImg.setBackground(drawable);
            // Only the selected swatch shows the check icon, and the others clear it so recycled
            // views do not keep an old check.
            if (mCurrentSelectColorIndex == position) {
                mColorImg.setImageResource(R.drawable.vector_check);
            } else {
                mColorImg.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The old position is refreshed before the index moves so its check is cleared, and
            // then the new one is refreshed to draw it.
            mDoodlePenAdapter.notifyItemChanged(mCurrentSelectColorIndex);
            mCurrentSelectColorIndex = getAdapterPosition();
            mDoodlePenAdapter.notifyItemChanged(mCurrentSelectColorIndex);

            mPenColor = mDoodlePenAdapter.colors[mCurrentSelectColorIndex];
            mDrawView.setPenColor(mPenColor);
            // Picking a color while erasing switches back to the plain pen
            if (mDrawView.getPenStyle() == DrawView.PenStyle.ERASER) {
                mDrawView.setPenStyle(DrawView.PenStyle.PEN);
                // Position 0 is the PEN entry in the type list, so the highlight matches the style
                // set above.
                mCurrentSelectTypeIndex = 0;
                mDoodleTypeAdapter.refreshAllChecks();
                doodleEraser.setSelected(false);
            }

        }
    }
}
