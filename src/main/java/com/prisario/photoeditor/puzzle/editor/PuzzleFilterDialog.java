/*
 * Builds the bottom popup menu for one PhotoHolder, with buttons to replace, flip, rotate or hide
 * and a horizontal list of filter thumbnails. Creating the dialog sets up a one-count latch and
 * starts LoadFilterTask in the background. A second background task waits on that latch and only
 * then attaches the adapter on the UI thread, so no thumbnail cells are created before the latch
 * opens. Picking a filter passes its list position to PhotoHolder.setFilterType. A touch
 * interceptor lets taps on the screen's top corners, outside the popup, dismiss it and run the
 * activity's save or back action.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import photo.selfie.beauty.candy.camera.R;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import core.lib.editor.edit.filter.AutoFixProcessor;
import filter.GpuFilter;
import lib.puzzle.core.gpu.factory.FilterFactory;
import lib.editor.core.util.decoration.SpaceItemDecoration;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 滤镜窗口
 *
 */
public class PuzzleFilterDialog implements View.OnClickListener, PopupWindow.OnDismissListener, View.OnTouchListener {
    PuzzleActivity mAct;
    private GpuFilterAdapter mFilterAdapter;
    /**
     * The holder whose image every menu action edits.
     */
    private PhotoHolder mTableItemHolder;
    private PopupWindow mPopupWindow;
    /**
     * Every FilterHolder reads bitmap, so it must be set before the adapter is attached. The
     * list waits on this latch for that, off the main thread.
     */
    CountDownLatch countDownLatch;
    Bitmap bitmap;

    /**
     * Touch areas in popup coordinates, computed once on the first ACTION_DOWN.
     */
    private RectF mInterceptSaveRect = new RectF();
    private RectF mInterceptBackRect = new RectF();

    /**
     * Set on ACTION_DOWN and read on the following ACTION_UP; they keep their values until the
     * next ACTION_DOWN.
     */
    private boolean mInteruptBack;
    private boolean mInteruptSave;

    public PuzzleFilterDialog(final PhotoHolder tableItemHolder) {
        this.mAct = (PuzzleActivity) tableItemHolder.getContext();

        // The latch is created before LoadFilterTask receives this dialog, so it already exists
        // when the task runs.
        countDownLatch = new CountDownLatch(1);
        BackgroundExecutor.execute(new LoadFilterTask(this, tableItemHolder));

        this.mTableItemHolder = tableItemHolder;
        mPopupWindow = new PopupWindow(mAct);
        // Being focusable with outside touches enabled lets a tap outside close the popup; the
        // width of -1 is MATCH_PARENT, so the popup spans the full width.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(mAct.getResources().getDrawable(R.drawable.puzzle_popup));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setWidth(-1);
        int popHeight = mAct.getResources().getDimensionPixelOffset(R.dimen.puzzle_popup_menu_height);
        mPopupWindow.setHeight(popHeight);

        LayoutInflater inflater = LayoutInflater.from(mAct);
        View popView = inflater.inflate(R.layout.popup_photo_menu, null);
        mPopupWindow.setAnimationStyle(R.style.PuzzlePopupAnimation);
        mPopupWindow.setContentView(popView);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setTouchInterceptor(this);

        popView.findViewById(R.id.puzzle_replace).setOnClickListener(this);
        popView.findViewById(R.id.puzzle_flip_horizontal).setOnClickListener(this);
        popView.findViewById(R.id.puzzle_flip_vertical).setOnClickListener(this);
        popView.findViewById(R.id.puzzle_rotate).setOnClickListener(this);
        popView.findViewById(R.id.puzzle_hide).setOnClickListener(this);

        final RecyclerView listView = popView.findViewById(R.id.puzzle_popup_menu_recycler);
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mAct);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
        int textSize = mAct.getResources().getDimensionPixelOffset(R.dimen.puzzle_spacing);
        listView.addItemDecoration(new SpaceItemDecoration(-1, textSize, 0));
        // Example: a spacing of 16 px gives padding of 16 left and right and 8 top and bottom.
        listView.setPadding(textSize, textSize / 2, textSize, textSize / 2);

        // The filter list is built on the calling thread, but the adapter is held back until the
        // latch opens.
        mFilterAdapter = new GpuFilterAdapter(inflater, FilterFactory.createFilterList(mAct, new GpuFilter()));
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits off the main thread until the latch reaches zero. If interrupted, the
                    // list is shown with whatever bitmap then holds.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(mFilterAdapter);
                    }
                });
            }
        });
        // Marks the holder's current filter without reapplying it; for type 0 this does nothing,
        // because position 0 is already selected.
        mFilterAdapter.selectItem(mTableItemHolder.getFilterType(), false);
    }

    private void setInterceptRect(Context context) {
        // Maps two 56 dp squares at the screen's top-left and top-right corners into popup
        // coordinates, which holds while the popup sits flush with the screen bottom, as show
        // places it. Example: a 400 px popup on a 2000 px screen, with 56 dp = 168 px, gives a top
        // of -1600 and a bottom of -1432, and the save square covers the last 168 px of the width.
        int itemWidth = DensityUtils.dp2px(context, 56);
        int screewWidth = ScreenUtil.getScreenWidth(context);
        int height = mPopupWindow.getHeight() - ScreenUtil.getScreenHeight(context);

        mInterceptSaveRect.set(screewWidth - itemWidth, height, screewWidth, height + itemWidth);
        mInterceptBackRect.set(0, height, itemWidth, height + itemWidth);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.puzzle_replace) {
            // The picked image comes back through PuzzleActivity.onActivityResult; the popup stays
            // open meanwhile.
            mAct.queryReplaceImage(mTableItemHolder.getSelectImage());
        } else if (view.getId() == R.id.puzzle_flip_horizontal) {
            mTableItemHolder.flipHorizontal();
        } else if (view.getId() == R.id.puzzle_flip_vertical) {
            mTableItemHolder.setFlipVertical();
        } else if (view.getId() == R.id.puzzle_rotate) {
            mTableItemHolder.rotateDegrees();
        } else if (view.getId() == R.id.puzzle_hide) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Clears the template tile selection whenever the popup closes, however it was closed.
        mTableItemHolder.clearSelectView();
    }

    /**
     * Each cell owns an AutoFixProcessor whose source is the dialog bitmap as it stands when the
     * cell is created; reassigning bitmap later does not reach existing cells.
     */
    class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FilterHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.item_puzzle_popup_image);
            mTextView = itemView.findViewById(R.id.item_puzzle_popup_name);
            mSelectView = itemView.findViewById(R.id.item_puzzle_popup_select);
            itemView.setOnClickListener(this);
            gpuImage = new AutoFixProcessor(mAct);
            gpuImage.setSource(bitmap);
        }

        ImageView mImageView;
        private TextView mTextView;
        private View mSelectView;
        final AutoFixProcessor gpuImage;


        public void bind(int mSelectItemPos, int position) {
            // Position 0 shows the source bitmap as it is. The other positions are filtered by
            // FilterThumbTask, which runs through BackgroundExecutor.
            if (position == 0) {
                mImageView.setImageBitmap(bitmap);
            } else {
                BackgroundExecutor.execute(new FilterThumbTask(this, position));
            }
            int nameResId = mFilterAdapter.items.get(position).getNameResId();
            // A name id of -1 marks the entry without a filter.
            if (nameResId == -1) {
                mTextView.setText(R.string.filter_none);
            } else {
                mTextView.setText(nameResId);
            }
            // Only the selected position shows the selection mark; rebinding the old and new rows
            // after a change keeps exactly one mark visible.
            mSelectView.setVisibility(mSelectItemPos == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The cell's adapter position becomes the filter type and is applied at once.
            mFilterAdapter.selectItem(getAdapterPosition(), true);
        }
    }

    private class GpuFilterAdapter extends RecyclerView.Adapter<FilterHolder> {

        private final List<GpuFilter> items;
        // 选中的位置
        private int selectedPosition = 0;
        private LayoutInflater inflater;

        public GpuFilterAdapter(LayoutInflater inflater, List<GpuFilter> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void selectItem(int position, boolean notify) {
            // Reselecting the current item does nothing, so the filter is not rebuilt.
            if (this.selectedPosition == position) {
                return;
            }
            int lastSelectedPosition = this.selectedPosition;
            selectedPosition = position;
            // Both the old and the new row are rebound so that the mark moves.
            notifyItemChanged(lastSelectedPosition);
            notifyItemChanged(selectedPosition);
            if (notify) {
                // The position is passed as the filter type, so the list order must match
                // FilterFactory's type numbering.
                mTableItemHolder.setFilterType(selectedPosition);
            }
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(selectedPosition, position);
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new FilterHolder(inflater.inflate(R.layout.item_puzzle_popup_menu, parent, false));
        }
    }

    /**
     * 显示的位置
     */
    public void show(View parent) {
        // Anchored to the bottom of the window with no offset; parent only identifies which window
        // to use.
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The decision is made on ACTION_DOWN and acted on at ACTION_UP, so a press that starts in
        // a corner still triggers even if the finger moves away.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mInterceptSaveRect.isEmpty()) {
                setInterceptRect(mAct);
            }
            mInteruptSave = mInterceptSaveRect.contains(event.getX(), event.getY());
            mInteruptBack = mInterceptBackRect.contains(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Save takes precedence if both squares contain the touch; the popup is dismissed
            // before the action runs, and returning true consumes the event.
            if (mInteruptSave) {
                mPopupWindow.dismiss();
                mAct.doSaveOperation();
            } else if (mInteruptBack) {
                mPopupWindow.dismiss();
                mAct.onBackPressed();
            }
        }
        // 拦截点击后事件
        return mInteruptBack || mInteruptSave;
    }
}
