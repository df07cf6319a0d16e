/*
 * Doodle panel for the collage screen that drives a DrawView taken from the activity. It offers a
 * color strip, a pen-type strip, an eraser toggle, a seek bar and undo/redo buttons in a separate
 * title bar. The seek bar edits either pen size or opacity; the current mode is held only in
 * tvAdjustType's text, and the popup flips it and reloads the stored value. The DrawView reports
 * its undo and redo stack sizes through onPathStackChanged, which enables or dims those buttons.
 * show() attaches or raises the panel and turns drawing on, and hide() turns drawing off. OK saves
 * the DrawView state, while cancel and back clear the path. The color and type adapters and their
 * holders share the selection indices kept in the outer fields.
 */
package com.prisario.photoeditor.ui.collage;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.app.editor.ui.base.CollageFunctionView;
import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.DoodlePenPreviewView;
import com.prisario.photoeditor.myview.DrawView;
import com.prisario.photoeditor.myview.DrawView.PathStackListener;
import com.prisario.photoeditor.myview.DrawView.PenStyle;
import com.prisario.photoeditor.myview.SquareFrameLayout;
import com.prisario.photoeditor.popup.DoodleAdjustTypePopup;
import com.prisario.photoeditor.utils.ResourceLists;
import com.lb.library.ScreenUtil;
import com.lb.library.DensityUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class GridCollageDoodleView extends CollageFunctionView implements OnClickListener, PathStackListener, OnSeekBarChangeListener {

    private View mView;
    private View mDoodleTitleView;
    private View mDoodleUndoBtn;
    private View mDoodleRedoBtn;
    private DrawView mDrawView;
    private TextView tvAdjustType, tvProgressSize;
    private AppCompatSeekBar seekBar;
    private ImageView doodleEraser;
    private DoodleTypeAdapter mDoodleTypeAdapter;
    private DoodlePenAdapter mDoodlePenAdapter;
    /**
     * mCurrentSelectTypeIndex starts at 0 (the PEN item) and is -1 while the eraser is on.
     * mPenSize and mPenOpacity hold the last seek-bar value for each mode, so switching mode can
     * restore it.
     */
    private int mCurrentSelectColorIndex, mCurrentSelectTypeIndex, mPenColor, mPenOpacity = 100, mPenSize;
    private DoodleAdjustTypePopup doodleAdjustTypePopup;
    private DoodlePenPreviewView doodlePenPreviewView;

    public GridCollageDoodleView(GridCollageActivity activity) {
        super(activity);
        mDrawView = activity.findViewById(R.id.draw_view);
        doodlePenPreviewView = activity.findViewById(R.id.penPreviewView);

        // Only a starting value; the color adapter's constructor sets the DrawView's pen color
        // itself, and mPenColor is overwritten on each color tap.
        mPenColor = mActivity.getResources().getColor(R.color.color_picker_preset_color8);

        mPenSize = 50;

        // Size progress maps linearly to a stroke of progress / 100 * 20 + 2, so the starting 50
        // gives 12.
        mDrawView.setPenSize((int) ((mPenSize / 100f * 20 + 2)));
        mDrawView.setOnPathStackChanged(this);
        mView = activity.getLayoutInflater().inflate(R.layout.collage_doodle_view, null);
        mDoodleTitleView = activity.findViewById(R.id.doodle_title_view);
        mView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mDoodleTitleView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        mDoodleTitleView.findViewById(R.id.ok_btn).setOnClickListener(this);
        mDoodleUndoBtn = mDoodleTitleView.findViewById(R.id.doodle_undo_btn);
        mDoodleUndoBtn.setOnClickListener(this);
        // Undo and redo start dimmed and disabled until onPathStackChanged reports entries.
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

        RecyclerView recyclerView = mView.findViewById(R.id.doodle_pen_recycler_view);
        int itemSpace = mActivity.getResources().getDimensionPixelSize(R.dimen.color_item_space);
        recyclerView.addItemDecoration(new SpacingItemDecoration(itemSpace, true, false));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, 0, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        mDoodlePenAdapter = new DoodlePenAdapter();
        recyclerView.setAdapter(mDoodlePenAdapter);
        // mCurrentSelectColorIndex is already 8 here, because the DoodlePenAdapter constructor at
        // the line above sets it. The scroll must stay after the adapter is created.
        linearLayoutManager.scrollToPositionWithOffset(mCurrentSelectColorIndex, 0);

        int spacing = DensityUtils.dp2px(mActivity, 8.0f);
        RecyclerView recyclerView2 = mView.findViewById(R.id.doodle_type_recycler_view);
        recyclerView2.addItemDecoration(new SpacingItemDecoration(spacing, true, false, spacing, spacing));
        recyclerView2.setLayoutManager(new LinearLayoutManager(mActivity, 0, false));

        mDoodleTypeAdapter = new DoodleTypeAdapter();
        recyclerView2.setAdapter(mDoodleTypeAdapter);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView2.getLayoutParams();
        // Gravity 1 is Gravity.CENTER_HORIZONTAL, which centers the type strip. A WRAP_CONTENT
        // (-2) or MATCH_PARENT (-1) width is negative, so it also passes this check.
        if (layoutParams.width < ScreenUtil.getScreenWidth(mActivity)) {
            layoutParams.gravity = 1;
            recyclerView2.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Drops strokes that were not committed with OK before the base class handles back.
        mDrawView.clearPath();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                mDrawView.clearPath();
                hide();
                break;
            case R.id.ok_btn:
                // Commits the current strokes, whereas cancel clears them.
                mDrawView.saveState();
                hide();
                break;
            case R.id.doodle_eraser:
                // The eraser only switches on here; picking a color or a pen type switches it off.
                // The type index -1 removes the border from every type item.
                if (!doodleEraser.isSelected()) {
                    doodleEraser.setSelected(true);
                    mDrawView.setPenStyle(PenStyle.ERASER);
                    mCurrentSelectTypeIndex = -1;
                    mDoodleTypeAdapter.notifyCheckChanged();
                }
                break;
            case R.id.doodle_redo_btn:
                mDrawView.redo();
                break;
            case R.id.doodle_undo_btn:
                mDrawView.undo();
                break;
            case R.id.tv_adjust_type:
                if (doodleAdjustTypePopup == null) {
                    doodleAdjustTypePopup = new DoodleAdjustTypePopup(mActivity, new DoodleAdjustTypePopup.OnChangeListener() {
                        @Override
                        public void onChange() {
                            // Toggles the mode by comparing the label with the size string, then
                            // loads the value last stored for the new mode into the seek bar.
                            if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
                                tvAdjustType.setText(mActivity.getString(R.string.photoeditor_opacity));
                                seekBar.setProgress(mPenOpacity);
                            } else {
                                tvAdjustType.setText(mActivity.getString(R.string.size));
                                seekBar.setProgress(mPenSize);
                            }
                        }
                    });
                }
                // Tells the popup which mode is active, so it can offer the other one.
                if (tvAdjustType.getText().equals(mActivity.getString(R.string.size)))
                    doodleAdjustTypePopup.setText(mActivity.getString(R.string.size));
                else
                    doodleAdjustTypePopup.setText(mActivity.getString(R.string.photoeditor_opacity));
                doodleAdjustTypePopup.show(view);
                break;
        }
    }

    @Override
    public void onPathStackChanged(int undoSize, int redoSize) {
        // Buttons are fully opaque and clickable only while their stack has entries; otherwise
        // they show at 0.4 alpha and are disabled.
        mDoodleUndoBtn.setAlpha(undoSize > 0 ? 1 : 0.4f);
        mDoodleUndoBtn.setEnabled(undoSize > 0);
        mDoodleRedoBtn.setAlpha(redoSize > 0 ? 1 : 0.4f);
        mDoodleRedoBtn.setEnabled(redoSize > 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows the raw progress in both modes.
        tvProgressSize.setText(String.valueOf(progress));

        if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
            mPenSize = progress;
            // With the same mapping as the constructor, progress 0 gives 2 and 100 gives 22. The
            // preview converts that value from dp to pixels.
            mDrawView.setPenSize((int) ((progress / 100f * 20 + 2)));
            doodlePenPreviewView.setPaintStrokeWidth(DensityUtils.dp2px(mActivity, progress / 100f * 20 + 2));
        } else {
            mPenOpacity = progress;
            // Opacity progress is passed to setPenAlpha unchanged.
            mDrawView.setPenAlpha(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The stroke preview is visible only while dragging in size mode; opacity drags never show
        // it.
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.size)))
            doodlePenPreviewView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.size)))
            doodlePenPreviewView.setVisibility(View.GONE);
    }

    @Override
    public void hide() {
        super.hide();
        mDoodleTitleView.setVisibility(View.GONE);
        mDrawView.setDrawEnable(false);
    }

    /**
     * Pass true only on the first showing. Adding a view that already has a parent throws in
     * Android, so later calls must pass false to just bring it to the front.
     */
    public void show(boolean addViewGroup) {
        super.show();
        if (addViewGroup) {
            mFunctionViewGroup.addView(mView);
        } else {
            mFunctionViewGroup.bringChildToFront(mView);
        }
        mDoodleTitleView.setVisibility(View.VISIBLE);
        mDrawView.setDrawEnable(true);
    }

    private class DoodlePenAdapter extends RecyclerView.Adapter<DoodlePenHold> {
        private final int[] colors;

        private DoodlePenAdapter() {
            this.colors = mActivity.getResources().getIntArray(R.array.photoeditor_color_picker_colors);
            // The default color is array entry 8, and it is applied to the DrawView as the adapter
            // is built.
            mCurrentSelectColorIndex = 8;
            mDrawView.setPenColor(colors[mCurrentSelectColorIndex]);
        }

        @Override
        public int getItemCount() {
            return this.colors.length;
        }

        @NonNull @Override
        public DoodlePenHold onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new DoodlePenHold(LayoutInflater.from(mActivity).inflate(R.layout.doodle_pen_color_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DoodlePenHold doodlePenHold, int position) {
            doodlePenHold.bind(position);
        }
    }

    private class DoodlePenHold extends RecyclerView.ViewHolder implements OnClickListener {

        private final ImageView mColorImg;

        private DoodlePenHold(View itemView) {
            super(itemView);
            this.mColorImg = itemView.findViewById(R.id.color_item);
            itemView.setOnClickListener(this);
        }

        private void bind(int index) {
            Drawable background = ContextCompat.getDrawable(mActivity, R.drawable.shape_color_item_background);
            // A LightingColorFilter with an add value of 0 multiplies the shared background shape
            // by the item's color, which tints each swatch.
            background.setColorFilter(new LightingColorFilter(mDoodlePenAdapter.colors[index], 0));
            this.mColorImg.setBackground(background);
            if (mCurrentSelectColorIndex == index) {
                this.mColorImg.setImageResource(R.drawable.vector_check);
            } else {
                this.mColorImg.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View view) {
            // Rebinds the old item to clear its check mark before moving the index and rebinding
            // the new one.
            mDoodlePenAdapter.notifyItemChanged(mCurrentSelectColorIndex);
            mCurrentSelectColorIndex = getAdapterPosition();
            mDoodlePenAdapter.notifyItemChanged(mCurrentSelectColorIndex);
            mPenColor = mDoodlePenAdapter.colors[mCurrentSelectColorIndex];
            mDrawView.setPenColor(mPenColor);
            // Picking a color while erasing returns to the plain PEN type (index 0) and unselects
            // the eraser.
            if (mDrawView.getPenStyle() == PenStyle.ERASER) {
                mDrawView.setPenStyle(PenStyle.PEN);
                mCurrentSelectTypeIndex = 0;
                mDoodleTypeAdapter.notifyCheckChanged();
                doodleEraser.setSelected(false);
            }
        }
    }

    private class DoodleTypeAdapter extends RecyclerView.Adapter<DoodleTypeHold> {

        private final int[] typeIcons;
        private Drawable selectedBorder;

        private DoodleTypeAdapter() {
            this.typeIcons = ResourceLists.getDoodleIcons();
            this.selectedBorder = ContextCompat.getDrawable(mActivity, R.drawable.selector_border_radius);
        }

        private void notifyCheckChanged() {
            // The "check" payload makes each bound item refresh only its border, without reloading
            // its icon.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return this.typeIcons.length;
        }

        @NonNull @Override
        public DoodleTypeHold onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new DoodleTypeHold(LayoutInflater.from(mActivity).inflate(R.layout.item_doodle_type, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DoodleTypeHold doodleTypeHold, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind: super forwards it to the two-argument
            // onBindViewHolder below.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(doodleTypeHold, position, payloads);
            } else {
                doodleTypeHold.refreshCheckState(position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull DoodleTypeHold doodleTypeHold, int position) {
            doodleTypeHold.bind(position);
        }
    }

    private class DoodleTypeHold extends RecyclerView.ViewHolder implements OnClickListener {

        private ImageView thumb;
        private SquareFrameLayout frameLayout;

        private DoodleTypeHold(View itemView) {
            super(itemView);
            this.frameLayout = itemView.findViewById(R.id.frame);
            this.thumb = itemView.findViewById(R.id.thumb);
            itemView.setOnClickListener(this);
        }

        private void bind(int index) {
            this.thumb.setImageResource(mDoodleTypeAdapter.typeIcons[index]);
            refreshCheckState(index);
        }

        public void refreshCheckState(int index) {
            this.frameLayout.setForeground(mCurrentSelectTypeIndex == index ? mDoodleTypeAdapter.selectedBorder : null);
        }

        @Override
        public void onClick(View view) {
            // Positions 0 to 6 map to pen styles. A tap on any other position changes no style,
            // but the item is still marked as selected.
            switch (getAdapterPosition()) {
                case 0:
                    mDrawView.setPenStyle(PenStyle.PEN);
                    break;
                case 1:
                    mDrawView.setPenStyle(PenStyle.DASH);
                    break;
                case 2:
                    mDrawView.setPenStyle(PenStyle.BLUR);
                    break;
                case 3:
                    mDrawView.setPenStyle(PenStyle.LINE);
                    break;
                case 4:
                    mDrawView.setPenStyle(PenStyle.RECT);
                    break;
                case 5:
                    mDrawView.setPenStyle(PenStyle.OVAL);
                    break;
                case 6:
                    mDrawView.setPenStyle(PenStyle.ARROW);
                    break;
            }
            // Picking a type only unselects the eraser button; the pen style itself was already
            // replaced by the switch above.
            if (doodleEraser.isSelected()) {
                doodleEraser.setSelected(false);
            }
            mCurrentSelectTypeIndex = getAdapterPosition();
            mDoodleTypeAdapter.notifyCheckChanged();
        }
    }
}
