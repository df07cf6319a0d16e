/*
 * Shows the images held in the trash in a grid and lets the user restore them or delete them for
 * good, either all at once or by selection. The activity is its own Runnable: run() reads the
 * trash list from MediaDbManager, then moves to the UI thread to hand the list to TrashAdapter
 * through onLoadEnded and set the header buttons. That load starts from initData, from both event
 * handlers and after each delete. Callbacks from the adapter's ImageSelection drive the title
 * ViewFlipper, the selected-count text and the checked state of the select-all button.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;

import org.greenrobot.eventbus.EventBus;
import app.gallery.event.DataChangeEvent2;
import app.gallery.event.ImageDataChangeEvent;
import app.gallery.db.MediaDbManager;
import common.app.gallery.base.popup.MainPopupMenu;
import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupMenu;
import app.gallery.group.ImageSelection;
import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.gallery.adapter.TrashAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.ActivityUtils;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class TrashActivity extends BaseGalleryActivity
        implements PopupMenu.MenuItemClickListener, View.OnClickListener, Runnable, ImageSelection.SelectListener {

    private ViewFlipper mTitleViewFlipper;
    private GalleryRecyclerView mRecyclerView;
    private TrashAdapter mAdapter;
    private View mEmptyView;
    /**
     * True until the first load is applied; only that load scrolls the grid to its starting end,
     * so later reloads after a restore or delete keep the user's scroll position.
     */
    private boolean isScrollToBottom;
    private ImageView mMainMorePop;

    private ImageView mBack;
    private ColorImageView mSelectAll;
    private TextView mSelectCount;
    private TextView mSelectDelete;
    private TextView mSelectRestore;
    private TextView mRestore;
    private SlidingSelectLayout mSlidingSelectLayout;

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        // Set again on every bindView, so a rebuilt view scrolls on its first load.
        isScrollToBottom = true;
        mTitleViewFlipper = findViewById(R.id.title_switcher);
        mBack = (ImageView) findViewById(R.id.back);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.trash);
        mMainMorePop = findViewById(R.id.image_main_iv_function_pup);

        mSelectAll = (ColorImageView) findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(findViewById(R.id.select_all_bg));
        mSelectCount = (TextView) findViewById(R.id.select_count);
        mSelectDelete = (TextView) findViewById(R.id.select_delete);
        // The layout's share button is reused as restore-selected; onClick treats its select_share
        // id as a restore.
        mSelectRestore = (TextView) findViewById(R.id.select_share);
        mSelectRestore.setText(R.string.main_restore);

        mRestore = findViewById(R.id.image_main_tv_restore);
        findViewById(R.id.select_menu).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.trash_auto_clear_tag)).setText(getString(R.string.trash_auto_clear_msg, GalleryConfig.trashTime));

        mSlidingSelectLayout = (SlidingSelectLayout) findViewById(R.id.sliding_select_layout);
        mRecyclerView = (GalleryRecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // Starts hidden; the grid is only paired with its empty view in onLoadEnded, after data
        // has arrived.
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView = findViewById(R.id.empty_view);
        ActivityUtils.setupEmptyView(mEmptyView, new GroupEntity(13, getString(R.string.trash)));
        initData();
        initListener();
    }

    private void initData() {
        // The column count is read from GallerySettings each time initData runs, which here is
        // once per bindView.
        GridLayoutManager layoutManager = new GridLayoutManager(this, GallerySettings.getInstance().getColumnCount());
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter and its selection listener are created once, so a second call cannot add a
        // duplicate listener to the selection.
        if (null == mAdapter) {
            mAdapter = new TrashAdapter(this);
            mAdapter.setSlidingLayout(mSlidingSelectLayout);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.getSelection().addListener(this);
        }
        // Starts the first trash load off the main thread by running this activity's run().
        BackgroundExecutor.getExecutor().execute(this);
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mMainMorePop.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mSelectDelete.setOnClickListener(this);
        mSelectRestore.setOnClickListener(this);
        mRestore.setOnClickListener(this);
    }

    /**
     * On the first load the scroll is posted so it runs after the grid has taken the new list, and
     * the empty view is set only after that scroll; later loads set the empty view at once.
     */
    private void onLoadEnded(List<ImageEntity> result) {
        mAdapter.setTrashList(result);
        if (isScrollToBottom) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // With reverseOrder set, 20 items scroll to position 19; without it the grid
                    // scrolls to 0.
                    mRecyclerView.scrollToPosition(GalleryConfig.reverseOrder ? (mAdapter.getItemCount() - 1) : 0);
                    isScrollToBottom = false;
                    mRecyclerView.setEmptyView(mEmptyView);
                }
            });
        } else {
            mRecyclerView.setEmptyView(mEmptyView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tarsh;
    }

    @Override
    public void onBackPressed() {
        // A back press first leaves selection mode; only a press outside selection closes the
        // activity.
        if (mAdapter.getSelection().isSelectMode()) {
            mAdapter.clearSelection();
        } else {
            AndroidUtil.end(this);
        }
    }


    public static void openTarsh(Context context) {
        context.startActivity(new Intent(context, TrashActivity.class));
    }

    /**
     * Any image change posted on the bus reloads the trash list in the background.
     */
    @Subscribe
    public void onDataChange(ImageDataChangeEvent event) {
        BackgroundExecutor.getExecutor().execute(this);
    }

    /**
     * Same background reload as the ImageDataChangeEvent handler.
     */
    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        BackgroundExecutor.getExecutor().execute(this);
    }

    /**
     * Only the two restore paths reach restoreImages at the end: the header restore button passes
     * a copy of the whole trash list with no listener, and select_share passes the current
     * selection and clears it when done. select_all passes the opposite of the button's checked
     * state, which onSelectSizeChanged keeps true only while every item is selected. All other
     * buttons return early.
     */
    @Override
    public void onClick(View v) {
        List<ImageEntity> selected;
        OperationUtils.OnOperationCompleteListener listener = null;
        if (v.getId() == R.id.image_main_iv_function_pup) {
            // 功能列表
            MainPopupMenu functionMenu = new MainPopupMenu(this, this);
            functionMenu.show(v);
            return;
        } else if (v.getId() == R.id.image_main_tv_restore) {
            // 恢复
            selected = new ArrayList<>(mAdapter.getTrashList());
            // An empty trash shows a toast and restores nothing.
            if (mAdapter.getTrashList().size() == 0) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
        } else if (v.getId() == R.id.back) {
            AndroidUtil.end(this);
            return;
        } else if (v.getId() == R.id.select_all) {
            // 全选/全不选
            mAdapter.setSelectMode(!v.isSelected());
            return;
        } else if (v.getId() == R.id.select_delete) {
            // 删除选中图片
            selected = new ArrayList<>(mAdapter.getSelection().getSelectedList());
            // The selection is copied first, so clearing it in the completion callback does not
            // change the list handed to deleteImages.
            if (selected.isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            OperationUtils.deleteImages(TrashActivity.this, selected,
                    new OperationUtils.OnOperationCompleteListener() {

                        @Override
                        public void onComplete() {
                            mAdapter.clearSelection();
                            // 删除好指定图片后，刷新数据，重新加载
                            TrashActivity.this.run();
                            // Lets other subscribers to ImageDataChangeEvent learn of the
                            // deletion.
                            EventBus.getDefault().post(ImageDataChangeEvent.create(0));
                        }
                    });
            return;
        } else {
            // Any id other than select_share is ignored, so only the restore branches fall through
            // to restoreImages.
            if (v.getId() != R.id.select_share) {
                return;
            }
            // 移出垃圾箱
            selected = new ArrayList<>(mAdapter.getSelection().getSelectedList());
            if (selected.isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            // Unlike the delete branch, completion here only clears the selection and does not
            // call run() itself.
            listener = new OperationUtils.OnOperationCompleteListener() {

                @Override
                public void onComplete() {
                    mAdapter.clearSelection();
                }
            };
        }
        // listener is still null when the header restore button was tapped.
        OperationUtils.restoreImages(TrashActivity.this, selected, listener);
    }

    @Override
    public void onMenuItemClick(PopupItem item, View view) {
        // Select marks every item, but only when the trash holds images; otherwise a toast is
        // shown.
        if (item.getId() == R.string.select) {
            if (mAdapter.getTrashList().size() == 0
                    && mAdapter.getTrashList().size() == 0) {
                ToastUtils.show(this, R.string.not_play_slide);
                return;
            }
            mAdapter.selectAll();
        } else if (item.getId() == R.string.trash_empty) {
            // Empty trash deletes everything currently shown, then reloads the list when the
            // delete completes.
            List<ImageEntity> trashList = mAdapter.getTrashList();
            if (trashList.size() == 0) {
                ToastUtils.show(this, R.string.not_play_slide);
                return;
            }
            OperationUtils.deleteImages(TrashActivity.this, trashList,
                    new OperationUtils.OnOperationCompleteListener() {

                        @Override
                        public void onComplete() {
                            TrashActivity.this.run();
                        }
                    });

        } else if (item.getId() == R.string.setting) {
            SettingActivity.openSetting(this);
        }
    }

    @Override
    public void onSelectItemChange() {
        // Any change in the chosen items redraws every cell's check state.
        mAdapter.refreshAllCheckState();
    }

    @Override
    public void onSelectSizeChanged(int selectSize) {
        mSelectCount.setText(getString(R.string.selected_count, selectSize));
        // The select-all button is checked only when the selected count equals the adapter's item
        // count: 5 of 5 checks it, 4 of 5 unchecks it.
        refreshAllSelectState(selectSize == mAdapter.getItemCount());
    }

    @Override
    public void onSelectStateChanged(boolean selectMode) {
        // Entering selection mode flips to the selection title and leaving flips back; in both
        // cases the count resets to 0 and select-all is unchecked.
        if (selectMode) {
            mTitleViewFlipper.showNext();
        } else {
            mTitleViewFlipper.showPrevious();
        }
        resetTitleState();
    }


    private void resetTitleState() {
        mSelectCount.setText(getString(R.string.selected_count, 0));
        mSelectAll.setSelected(false);
    }

    private void refreshAllSelectState(boolean isSelectAll) {
        mSelectAll.setSelected(isSelectAll);
    }

    @Override
    public List<PopupItem> getMainPopupItem() {
        // Items of the header's more menu; onMenuItemClick tells them apart by their string ids.
        List<PopupItem> items = new ArrayList<>();
        items.add(PopupItem.create(R.string.select));
        items.add(PopupItem.create(R.string.trash_empty));
        items.add(PopupItem.create(R.string.setting));
        return items;
    }

    @Override
    public void run() {
        // The database read happens on the calling thread, which is BackgroundExecutor when
        // started from initData or the event handlers; the UI update is always posted to the main
        // thread.
        final List<ImageEntity> trashList = MediaDbManager.getInstance().getTrashImages();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onLoadEnded(trashList);
                // 设置按钮显示状态
                int visible = trashList.size() == 0 ? View.GONE : View.VISIBLE;
                // An empty trash hides both the more menu and the restore-all button.
                mMainMorePop.setVisibility(visible);
                mRestore.setVisibility(visible);
            }
        });
    }

    @Override
    protected boolean needRegisterAppBus() {
        // The two @Subscribe handlers need this activity on the event bus; returning true asks the
        // base class to register it.
        return true;
    }
}
