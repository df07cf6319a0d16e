/*
 * Builds a page of text bubble choices: a five-column grid whose cells show an icon over a rounded
 * tile colored in a repeating cycle of four colors. Tapping a cell sets that bubble resource on
 * the sticker view's current text sticker, re-lays its text, refreshes the menu view's background
 * data and moves the selection frame to the cell. The selected bubble is kept in selectedBg and
 * re-read from the current sticker by refreshData. The recordHistory flag decides whether
 * setOperation wraps the change in an undoable StickerOperation.
 */
package com.prisario.photoeditor.ui.sticker.pager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.ui.sticker.StickerTextMenuView;
import com.prisario.photoeditor.utils.EditorConfigs;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.lb.library.DensityUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import java.util.List;

import decoration.SpacingItemDecoration;

import operation.OperationManager;
import core.lib.editor.edit.history.StickerOperation;

public class TextBubblePagerItem extends BasePager {

    private StickerTextMenuView menuView;
    private StickerView stickerView;
    private BubbleColorAdapter bubbleAdapter;
    /**
     * Fixed at construction; when false, bubble changes apply directly without an undo entry.
     */
    private boolean recordHistory;
    /**
     * Bubble resource whose cell shows the selection frame; each holder compares it with its own
     * drawableRes.
     */
    private int selectedBg;

    public TextBubblePagerItem(AppCompatActivity activity, StickerTextMenuView menuView, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.menuView = menuView;
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        // initView must run first, since initData calls refreshChecked on the adapter that
        // initView creates.
        initView();
        initData();
    }

    private void initData() {
        // With no current text sticker, selectedBg keeps its previous value and the grid is left
        // unchanged.
        if (stickerView.getCurrentTextSticker() != null){
            selectedBg = stickerView.getCurrentTextSticker().getBubbleRes();
            bubbleAdapter.refreshChecked();
        }
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.text_menu_bubble_page, null);
        RecyclerView rvBubble = mContentView.findViewById(ResourceIds2.rv_bubble_list);
        int space = DensityUtils.dp2px(mActivity, 4.0f);
        rvBubble.addItemDecoration(new SpacingItemDecoration(space, true, true));
        rvBubble.setLayoutManager(new GridLayoutManager(mActivity, 5));
        bubbleAdapter = new BubbleColorAdapter();
        rvBubble.setAdapter(bubbleAdapter);
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    @Override
    public void refreshData() {
        initData();
    }

    private class BgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Bubble resource this cell applies, taken from bgColors at the bound position; onClick
         * and refreshCheckState both rely on it.
         */
        private int drawableRes;
        private final GradientDrawable drawable;
        private ImageView mImageView;

        public BgHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(ResourceIds2.text_bubble_image);
            itemView.setOnClickListener(this);
            // Each holder owns one GradientDrawable and recolors it on every bind, so cells do not
            // share a background.
            drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtils.dp2px(mActivity, 4));
        }

        public void bind(int position) {
            int color;
            // Tile color cycles every four positions: position 6 gives 6 % 4 = 2, the third color;
            // position 8 gives 0, the first. The default branch is not reached for non-negative
            // positions.
            switch (position % 4) {
                case 1:
                    color = mActivity.getResources().getColor(ColorRes.bubble_bg_second);
                    break;
                case 2:
                    color = mActivity.getResources().getColor(ColorRes.bubble_bg_third);
                    break;
                case 3:
                    color = mActivity.getResources().getColor(ColorRes.bubble_bg_fourth);
                    break;
                case 0:
                    color = mActivity.getResources().getColor(ColorRes.bubble_bg_first);
                    break;
                default:
                    color = Color.WHITE;
                    break;
            }
            drawable.setColor(color);
            itemView.setBackground(drawable);
            // bgColors and bgIcons are read at the same index, so the two arrays pair up cell by
            // cell.
            drawableRes = bubbleAdapter.bgColors[position];
            mImageView.setImageResource(bubbleAdapter.bgIcons[position]);
            refreshCheckState();
        }

        @Override
        public void onClick(View view) {
            if (stickerView.getCurrentTextSticker() != null) {
                final TextSticker sticker = stickerView.getCurrentTextSticker();
                // Tapping the bubble already applied does nothing, so no duplicate history entry
                // is recorded.
                if (drawableRes != sticker.getBubbleRes()) {
                    setOperation(sticker, new Runnable() {
                        @Override
                        public void run() {
                            sticker.setBubbleRes(drawableRes).layoutText();
                        }
                    });
                    // The selection moves only after the change is applied; refreshChecked then
                    // redraws just the frames through the payload path.
                    menuView.refreshBackgroundData();
                    selectedBg = drawableRes;
                    bubbleAdapter.refreshChecked();
                }
            }
        }

        /**
         * The item layout's root must be a FrameLayout, since the frame is set as its foreground.
         */
        public void refreshCheckState() {
            ((FrameLayout)itemView).setForeground(drawableRes == selectedBg? ContextCompat.getDrawable(mActivity, ResourceIds.bubble_selected_frame): null);
        }
    }

    private class BubbleColorAdapter extends RecyclerView.Adapter<BgHolder> {


        private final int[] bgColors = EditorConfigs.getShapeIds();
        private final int[] bgIcons = EditorConfigs.getCropIds();

        @Override
        public BgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BgHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.text_bubble_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BgHolder holder, int position) {
            holder.bind(position);
        }

        // A non-empty payload only updates the selection state
        @Override
        public void onBindViewHolder(@NonNull BgHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty())
                super.onBindViewHolder(holder, position, payloads);
            else {
                holder.refreshCheckState();
            }
        }

        private void refreshChecked() {
            // The non-null payload sends every cell to the partial bind, which updates only the
            // frame without reloading colors or icons.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return bgColors.length;
        }
    }

    // Records the change as an undoable operation when history is enabled
    public void setOperation(TextSticker sticker, Runnable run) {
        if (!recordHistory) {
            run.run();
            stickerView.invalidate();
        } else {
            // The old state is captured before run changes the sticker and the new state after the
            // redraw, so the operation holds both sides of the change.
            StickerOperation operation = new StickerOperation(sticker);
            operation.saveOldState();
            run.run();
            stickerView.invalidate();
            operation.saveNewState();
            OperationManager.getInstance().addOperation(operation);
        }
    }
}
