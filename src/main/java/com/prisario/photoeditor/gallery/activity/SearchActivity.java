/*
 * Drives a gallery search screen with two states: a default page of time albums, place albums and
 * saved search keywords, and a results page of matching images and albums. Default data is loaded
 * on the background executor by run() and applied on the UI thread in onLoadEnded; searches read
 * mSearchKeyList on the executor in mSearchRunnable and are applied in onSearchEnded. The key list
 * is shared state: a typed keyword resets it to one condition, recommendation clicks append to it,
 * and back presses pop it. Image and album selection listeners switch the title bar into a
 * selection mode whose delete, share and menu actions act on the adapter's current selection.
 */
package com.prisario.photoeditor.gallery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import app.gallery.db.MediaDbManager;
import app.gallery.event.DataChangeEvent2;
import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;
import app.gallery.event.ImageInsertEvent;
import app.gallery.event.SearchTextSaveEvent;
import app.gallery.group.AlbumSelector;
import app.gallery.group.GroupHelper;
import app.gallery.group.ImageSelection;
import common.app.gallery.base.popup.ItemPopupMenu;
import common.app.gallery.base.popup.MainPopupMenu;
import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupMenu;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.photoeditor.gallery.adapter.SearchAdapter;
import com.prisario.photoeditor.gallery.adapter.SearchDefaultAlbumAdapter;
import com.prisario.photoeditor.gallery.adapter.SearchRecommendAdapter;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.dialog.ConfirmDialog;
import com.prisario.photoeditor.gallery.dialog.EditTextDialog;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.SearchCondition;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.ActivityUtils;
import com.prisario.photoeditor.gallery.util.FileNameUtils;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Implements Runnable itself so that the activity can be handed to the background executor to load
 * the default page, and acts as listener for title clicks, recommendation chips and popup menu
 * items.
 */
public class SearchActivity extends BaseGalleryActivity implements View.OnClickListener, Runnable, SearchRecommendAdapter.OnRecommendClickListener, PopupMenu.MenuItemClickListener {
    private SlidingSelectLayout mSlidingSelectLayout;
    private ViewFlipper mTitleViewFlipper;
    private TextView mTitleShare;
    private ImageView mTitleMenu;
    private View mSearchLayout;
    private View mDefaultLayout;
    private GalleryRecyclerView mSearchRecyclerview;
    private ColorImageView mSelectAll;
    private TextView mSelectCount;
    private EditText mSearchEdittext;
    private ImageView mClearText;
    private SearchDefaultAlbumAdapter mTimeAdapter;
    private SearchDefaultAlbumAdapter mPlaceAdapter;

    private Group mTimeGroup;
    private Group mPlaceGroup;
    private Group mHistoryGroup;

    private GalleryRecyclerView mTimeRecyclerview;
    private GalleryRecyclerView mPlacesRecyclerview;
    private FlexboxLayout mSearchHistoryView;
    private GalleryRecyclerView mRecommendRecyclerView;

    private SearchAdapter mSearchAdapter;
    /**
     * Ordered search conditions sent to every search; when set by search() element 0 holds the
     * typed keyword, and later elements come from recommendation clicks. An empty list means no
     * search is active.
     */
    private final List<SearchCondition> mSearchKeyList = new ArrayList<>();
    /**
     * Picks the favourite menu label and the value passed to setFavorite; refreshed from the image
     * selection on each selection size change.
     */
    private boolean isAllFavorite;
    /**
     * False once a load finds neither time nor place groups; then onLoadEnded shows the results
     * layout even without a search, and back exits straight away.
     */
    private boolean hasData = true;

    private SearchRecommendAdapter mRecommendAdapter;

    /**
     * Recommendation chips stop responding while selecting so a click cannot change the results
     * under an active selection. The flipper steps forward on entry and back on exit, so calls
     * must alternate or the title shows the wrong child.
     */
    private void changeSelectState(boolean selectMode) {
        if (mRecommendAdapter != null) {
            mRecommendAdapter.setClickable(!selectMode);
        }
        if (selectMode) {
            mTitleViewFlipper.showNext();
        } else {
            mTitleViewFlipper.showPrevious();
        }
        // Resets to "0 selected" and an unchecked select-all box; the size listeners update these
        // as items are picked.
        resetTitleState();
        if (selectMode) {
            ActivityUtils.clearFocus(this);
        }
    }

    /**
     * Copies the results, drops any image the adapter already holds, and posts the rest as an
     * ImageInsertEvent; runs on the background thread right after the UI update is queued.
     */
    private void ignorInsertList(List<ImageEntity> list) {
        List<ImageEntity> data = new ArrayList<>(list);
        data.removeAll(mSearchAdapter.getAllImages());
        EventBus.getDefault().post(ImageInsertEvent.create(data));
    }

    private void initData() {
        // Starts the default-page load before the adapters exist; this is fine because onLoadEnded
        // is posted back to the UI thread and cannot run until bindView has returned.
        BackgroundExecutor.getExecutor().execute(this);
        mTimeAdapter = new SearchDefaultAlbumAdapter(this);
        mTimeAdapter.setHasStableIds(false);
        mTimeRecyclerview.setHasFixedSize(false);
        mTimeRecyclerview.setAdapter(mTimeAdapter);

        mPlaceAdapter = new SearchDefaultAlbumAdapter(this);
        mPlaceAdapter.setHasStableIds(false);
        mPlacesRecyclerview.setHasFixedSize(false);
        mPlacesRecyclerview.setAdapter(mPlaceAdapter);

        mRecommendAdapter = new SearchRecommendAdapter(this, this);
        mRecommendRecyclerView.setAdapter(mRecommendAdapter);


        mSearchAdapter = new SearchAdapter(this, new GroupEntity(9, null));
        mSearchAdapter.setSlidingSelectLayout(mSlidingSelectLayout);
        mSearchRecyclerview.setAdapter(mSearchAdapter);
        // Both listeners drive the title bar: image selection shows the share button, album
        // selection hides it.
        mSearchAdapter.getImageSelection().addListener(mPictureSelectChangedListener);
        mSearchAdapter.getAlbumSelector().addListener(albumSelectChangedListener);
        setLayoutManager(GallerySettings.getInstance().getColumnCount());
    }

    private void onSearchEnded(List<ImageEntity> searchResults, List<GroupEntity> groupResults, List<SearchCondition> conditions) {
        mDefaultLayout.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.VISIBLE);
        // The recommendation strip is shown only when the search produced conditions to refine
        // with; otherwise it is hidden and old chips are left in the adapter.
        if (conditions != null && !conditions.isEmpty()) {
            mRecommendRecyclerView.setVisibility(View.VISIBLE);
            mRecommendAdapter.setData(conditions);
        } else {
            mRecommendRecyclerView.setVisibility(View.GONE);
        }
        mSearchAdapter.updateResults(searchResults, groupResults);
    }

    /**
     * Rebuilds every chip from scratch, so list order is display order; each chip captures its own
     * keyword for FlexBoxItemClick.
     */
    private void refreshSearchHistory(List<String> searchHistoryList) {
        mSearchHistoryView.removeAllViews();
        for (int i = 0; i < searchHistoryList.size(); i++) {
            String string = searchHistoryList.get(i);
            View view = getLayoutInflater().inflate(R.layout.item_search_history, null);
            TextView searchTextView = view.findViewById(R.id.history_text);
            searchTextView.setText(string);
            FlexBoxItemClick itemClick = new FlexBoxItemClick(searchHistoryList.get(i));
            view.setOnClickListener(itemClick);
            mSearchHistoryView.addView(view);
        }
    }

    private void resetTitleState() {
        mSelectCount.setText(getString(R.string.selected_count, 0));
        mSelectAll.setSelected(false);
    }

    /**
     * Any non-empty text replaces the whole condition list with a single keyword condition,
     * dropping chips added through recommendations; empty text does nothing here because the text
     * watcher handles clearing.
     */
    private void search() {
        String searchText = mSearchEdittext.getText().toString();
        if (searchText.length() > 0) {
            mSearchKeyList.clear();
            SearchCondition condition = new SearchCondition(0);
            condition.setKeyword(searchText);
            mSearchKeyList.add(condition);
            BackgroundExecutor.getExecutor().execute(mSearchRunnable);
        }
    }

    /**
     * The grid's span count is the product of the two settings so both item kinds divide it
     * evenly. For example with 4 image columns and 3 album columns the grid has 12 spans: a header
     * takes 12, an album takes 4 (three per row) and an image takes 3 (four per row).
     */
    private void setLayoutManager(int count) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mTimeRecyclerview.setLayoutManager(linearLayoutManager);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mPlacesRecyclerview.setLayoutManager(linearLayoutManager2);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mRecommendRecyclerView.setLayoutManager(linearLayoutManager3);
        final int columnCount = GallerySettings.getInstance().getColumnCount();
        final int rowCount = GallerySettings.getInstance().getAlbumColumns();
        final GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount * rowCount);
        mSearchRecyclerview.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mSearchAdapter.isHeaderPosition(position)) {
                    return layoutManager.getSpanCount();
                } else if (mSearchAdapter.isAlbumPosition(position)) {
                    return layoutManager.getSpanCount() / rowCount;
                } else {
                    return layoutManager.getSpanCount() / columnCount;
                }
            }
        });
    }

    @Override
    protected void bindView(View view, Bundle saveInstance) {
        super.bindView(view, saveInstance);
        findViewById(R.id.back).setOnClickListener(this);
        mTitleViewFlipper = findViewById(R.id.title_switcher);
        mSelectAll = findViewById(R.id.select_all);
        mSelectAll.setBackgroundView(findViewById(R.id.select_all_bg));
        mSelectAll.setOnClickListener(this);
        mSelectCount = findViewById(R.id.select_count);
        findViewById(R.id.select_delete).setOnClickListener(this);
        mTitleShare = findViewById(R.id.select_share);
        mTitleShare.setOnClickListener(this);
        mTitleMenu = findViewById(R.id.select_menu);
        mTitleMenu.setOnClickListener(this);
        mSearchEdittext = findViewById(R.id.search_edittext);
        mSearchEdittext.setOnEditorActionListener(editorActionListener);
        mSearchEdittext.addTextChangedListener(textWatcher);
        // An InputFilter returns null to accept the typed text and "" to drop it.
        mSearchEdittext.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String ret = FileNameUtils.findInvalidChars(source.toString());
                String editString = mSearchEdittext.getText() == null ? "" : mSearchEdittext.getText().toString();
                // Empty input into an empty field, such as a deletion, is dropped silently without
                // a toast.
                if (TextUtils.isEmpty(editString) && TextUtils.isEmpty(source.toString())) {
                    return "";
                }
                // Rejects text containing characters that FileNameUtils reports, showing them in
                // the toast, and also rejects whitespace-only text typed into an empty field, so a
                // query cannot start with spaces.
                if ((ret != null && !"".equals(ret)) || ((TextUtils.isEmpty(editString) && TextUtils.isEmpty(source.toString().trim())))) {
                    ToastUtils.show(SearchActivity.this, String.format(getString(R.string.rename_input_fliter), ret));
                    return "";
                }
                return null;
            }
        }});
        mClearText = findViewById(R.id.search_emptyedit);
        mClearText.setOnClickListener(this);

        mDefaultLayout = findViewById(R.id.default_layout);
        mSearchLayout = findViewById(R.id.search_layout);
        mTimeGroup = findViewById(R.id.search_time_group);
        mPlaceGroup = findViewById(R.id.search_place_group);
        mHistoryGroup = findViewById(R.id.search_history_group);
        findViewById(R.id.history_delete).setOnClickListener(this);

        mTimeRecyclerview = findViewById(R.id.time_recyclerview);
        mTimeRecyclerview.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2.0f)));

        mPlacesRecyclerview = findViewById(R.id.place_recyclerview);
        mPlacesRecyclerview.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2.0f)));

        mSearchHistoryView = findViewById(R.id.history_flex_box);

        mRecommendRecyclerView = findViewById(R.id.recommend_recyclerview);
        mSlidingSelectLayout = findViewById(R.id.sliding_select_layout);
        mSearchRecyclerview = findViewById(R.id.recyclerview);
        mSearchRecyclerview.addItemDecoration(new SpaceItemDecoration(2));
        // The empty view is shown by the results list when a search returns nothing.
        View emptyView = mContentView.findViewById(R.id.empty_view);
        ActivityUtils.setupEmptyView(emptyView, new GroupEntity(9, getString(R.string.search_photo)));
        mSearchRecyclerview.setEmptyView(emptyView);

        // Runs last because initData sets adapters and layout managers on the views found above.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public List<PopupItem> getMainPopupItem() {
        // Items depend on the current image selection: collage is offered only when no video is
        // selected, and set-as-photo only for exactly one non-video item.
        List<ImageEntity> extraList = mSearchAdapter.getImageSelection().getSelectedList();
        List<PopupItem> data = new ArrayList<>();
        data.add(PopupItem.create(R.string.copy_to));
        data.add(PopupItem.create(R.string.move_to));
        data.add(PopupItem.create(isAllFavorite ? R.string.remove_collection : R.string.collection));
        if (!GroupHelper.hasVideo(extraList)) {
            data.add(PopupItem.create(R.string.collage));
        }
        if (extraList.size() == 1 && !GroupHelper.hasVideo(extraList)) {
            data.add(PopupItem.create(R.string.set_up_photos));
        }
        data.add(PopupItem.create(R.string.main_exif));
        return data;
    }

    @Override
    public List<PopupItem> getTopMorePopupItem() {
        // Reads get(0), so it needs at least one selected album; rename is disabled when
        // GroupHelper reports that album as virtual.
        List<GroupEntity> selectList = mSearchAdapter.getAlbumSelector().getSelectedGroups();
        GroupEntity TopMoreItem = selectList.get(0);
        List<PopupItem> data = new ArrayList<>();
        PopupItem rename = PopupItem.create(R.string.main_rename);
        if (GroupHelper.isVirtualGroup(TopMoreItem)) {
            rename.setEnabled(false);
        }
        data.add(rename);
        data.add(PopupItem.create(R.string.main_exif));
        return data;
    }

    @Override
    protected boolean needRegisterAppBus() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result from a launched screen is handled like a back press, which leaves
        // the active selection mode or steps back one search condition.
        if (resultCode == Activity.RESULT_OK) {
            onBackPressed();
        }
    }

    /**
     * Back unwinds one layer at a time: image selection, then album selection, then the last added
     * search condition, then the search text, and only then the screen.
     */
    @Override
    public void onBackPressed() {
        if (mSearchAdapter.getImageSelection().isSelectMode()) {
            mSearchAdapter.exitImageSelectMode();
        } else if (mSearchAdapter.getAlbumSelector().isSelectMode()) {
            mSearchAdapter.exitAlbumSelectMode();
        } else {
            // With more than one condition the last recommendation chip is removed and the search
            // re-runs; with two conditions, keyword and one chip, the results return to the
            // keyword alone.
            if (mSearchKeyList.size() > 1) {
                mSearchKeyList.remove(mSearchKeyList.size() - 1);
                BackgroundExecutor.getExecutor().execute(mSearchRunnable);
            } else {
                mSearchKeyList.clear();
                // Exits when the default page is already showing or there is no default data to
                // return to; otherwise clearing the text lets the text watcher bring back the
                // default page.
                if (!hasData || mDefaultLayout.getVisibility() == View.VISIBLE) {
                    AndroidUtil.end(this);
                } else {
                    mSearchEdittext.setText("");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==R.id.back)
            { // 返回

            onBackPressed();

        } else if (id ==R.id.search_emptyedit) {
            // Setting empty text runs the text watcher's clear branch, which hides the results and
            // shows the default page, before the keys are cleared.
            mSearchEdittext.setText("");
            mSearchKeyList.clear();

        } else if (id ==R.id.history_delete) {
            ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.delete), getString(R.string.msg_clear_search_history), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the history saves an empty list and rebuilds the chip view from it,
                    // leaving no chips.
                    List<String> searchHistoryList = new ArrayList<>();
                    GroupHelper.getInstance().saveFolders(searchHistoryList);
                    refreshSearchHistory(searchHistoryList);
                    mHistoryGroup.setVisibility(View.GONE);
                }
            });
            dialog.show();

        } else if (id ==R.id.select_all)
            { // 全选

            // Passes the inverse of the button's current state, so a second click deselects
            // everything.
            mSearchAdapter.selectAll(!v.isSelected());

        } else if (id ==R.id.select_delete) {
            // 删除
            List<ImageEntity> list;
            OperationUtils.OnOperationCompleteListener listener;
            // Album mode deletes every image in the selected albums; image mode deletes a copy of
            // the selected images. Each listener exits the matching selection mode once the delete
            // completes.
            if (mSearchAdapter.getAlbumSelector().isSelectMode()) {
                List<GroupEntity> selectedList = mSearchAdapter.getAlbumSelector().getSelectedGroups();
                if (selectedList.isEmpty()) {
                    ToastUtils.show(this, R.string.selected_bucket);
                    return;
                }
                list = MediaDbManager.getInstance().getImagesInGroups(selectedList);
                listener = new OperationUtils.OnOperationCompleteListener() {
                    @Override
                    public void onComplete() {
                        mSearchAdapter.exitAlbumSelectMode();
                    }
                };
            } else {
                list = new ArrayList<>(mSearchAdapter.getImageSelection().getSelectedList());
                if (list.isEmpty()) {
                    ToastUtils.show(this, R.string.selected_picture);
                    return;
                }
                listener = new OperationUtils.OnOperationCompleteListener() {
                    @Override
                    public void onComplete() {
                        mSearchAdapter.exitImageSelectMode();
                    }
                };
            }
            OperationUtils.deleteImages(this, list, listener);

        } else if (id ==R.id.select_share) {
            // The copy is used only for the empty check; ShareActivity receives all images and the
            // live selection.
            List<ImageEntity> list2 = new ArrayList<>(mSearchAdapter.getImageSelection().getSelectedList());
            if (list2.isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            ShareActivity.share(this, mSearchAdapter.getAllImages(), mSearchAdapter.getImageSelection());

        } else if (id ==R.id.select_menu) {
            PopupMenu popupMenu;
            // The album menu (rename, details) and the image menu (copy, move, favourite, and so
            // on) are chosen by the active selection mode, and neither opens with nothing
            // selected.
            if (mSearchAdapter.getAlbumSelector().isSelectMode()) {
                if (mSearchAdapter.getAlbumSelector().getSelectedGroups().isEmpty()) {
                    ToastUtils.show(this, R.string.selected_bucket);
                    return;
                }
                popupMenu = new ItemPopupMenu(this, this);
            } else {
                if (mSearchAdapter.getImageSelection().getSelectedList().isEmpty()) {
                    ToastUtils.show(this, R.string.selected_picture);
                    return;
                }
                popupMenu = new MainPopupMenu(this, this);
            }
            popupMenu.show(v);
        }
    }

    /**
     * On any media change the current search re-runs if the field has text; otherwise the default
     * page is reloaded.
     */
    @Subscribe
    public void onDataChange(ImageDataChangeEvent dataChangeEvent) {
        String searchText = mSearchEdittext.getText().toString();
        if (searchText.length() > 0) {
            BackgroundExecutor.getExecutor().execute(mSearchRunnable);
        } else {
            BackgroundExecutor.getExecutor().execute(this);
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 dataChangeEvent) {
        String searchText = mSearchEdittext.getText().toString();
        if (searchText.length() > 0) {
            BackgroundExecutor.getExecutor().execute(mSearchRunnable);
        } else {
            BackgroundExecutor.getExecutor().execute(this);
        }
    }

    /**
     * Time, place and history sections each hide when their list is empty; the default page is
     * shown only if there is data and no search is active.
     */
    protected void onLoadEnded(SearchLoadResult result) {
        hasData = !result.timeGroups.isEmpty() || !result.placeGroups.isEmpty();
        if (result.timeGroups.isEmpty()) {
            mTimeGroup.setVisibility(View.GONE);
        } else {
            mTimeGroup.setVisibility(View.VISIBLE);
            mTimeAdapter.setData(result.timeGroups);
        }

        if (result.placeGroups.isEmpty()) {
            mPlaceGroup.setVisibility(View.GONE);
        } else {
            mPlaceGroup.setVisibility(View.VISIBLE);
            mPlaceAdapter.setData(result.placeGroups);
        }

        if (result.historyKeywords.isEmpty()) {
            mHistoryGroup.setVisibility(View.GONE);
        } else {
            mHistoryGroup.setVisibility(View.VISIBLE);
            refreshSearchHistory(result.historyKeywords);
        }

        if (hasData && mSearchKeyList.isEmpty()) {
            mDefaultLayout.setVisibility(View.VISIBLE);
            mSearchLayout.setVisibility(View.GONE);
        } else {
            mDefaultLayout.setVisibility(View.GONE);
            mSearchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMenuItemClick(PopupItem item, View anchor) {
        // Copied up front so later changes to the selection do not affect the lists handed to
        // other screens.
        List<ImageEntity> selectedList = new ArrayList<>(mSearchAdapter.getImageSelection().getSelectedList());
        if (item.getId() == R.string.copy_to) { // 复制到
            MoveToAlbumActivity.openMoveActivity(this, selectedList, true);
        } else if (item.getId() == R.string.move_to) { // 移动到
            MoveToAlbumActivity.openMoveActivity(this, selectedList, false);
        } else if (item.getId() == R.string.remove_collection || item.getId() == R.string.collection) { // 设置收藏/取消收藏
            // Favourite and collage leave selection mode only when the operation reports success;
            // set-as-photo, details and rename return early and keep the selection.
            if (!OperationUtils.setFavorite(this, selectedList, !isAllFavorite)) {
                return;
            }
        } else if (item.getId() == R.string.collage) { // 拼图
            if (!OperationUtils.openCollage(this, selectedList)) {
                return;
            }
        } else if (item.getId() == R.string.set_up_photos) { // 设置照片
            OperationUtils.setAsPhoto(this, selectedList.get(0));
            return;
        } else if (item.getId() == R.string.main_exif) { // 查看详细信息
            if (mSearchAdapter.getAlbumSelector().isSelectMode()) {
                // In album mode details open for the first selected album, which the size listener
                // keeps as the only one by disabling the menu when more than one is selected.
                DetailAlbumActivity.openDetailAlbumActivity(this, (GroupEntity) mSearchAdapter.getAlbumSelector().getSelectedGroups().get(0), true);
            } else {
                DetailActivity.openDetailActivity(this, selectedList);
            }
            return;
        } else if (item.getId() == R.string.main_rename) { // 重命名
            showEditDialog((GroupEntity) mSearchAdapter.getAlbumSelector().getSelectedGroups().get(0));
            return;
        } else {
            return;
        }
        // Reached only by copy, move and successful favourite or collage actions.
        mSearchAdapter.exitImageSelectMode();
    }

    @Override
    public void onRecommendClick(SearchCondition condition) {
        ActivityUtils.clearFocus(this);
        // The list check uses equals, so clicking a condition already applied does nothing; a new
        // condition is appended and the search re-runs with the longer list.
        if (!mSearchKeyList.contains(condition)) {
            mSearchKeyList.add(condition);
            BackgroundExecutor.getExecutor().execute(mSearchRunnable);
        }
    }

    @Subscribe
    public void onSaveSearchText(SearchTextSaveEvent event) {
        // Saves element 0's keyword into the history with no duplicates, most recent first. For
        // history [a, b], saving b gives [b, a] and saving c gives [c, a, b]. Does nothing when no
        // search is active or no history list is returned.
        if (mSearchKeyList.isEmpty()) {
            return;
        }
        String searchText = mSearchKeyList.get(0).getKeyword();
        List<String> searchHistoryList = GroupHelper.getInstance().getSavedFolders();
        if (searchHistoryList != null && !searchHistoryList.contains(searchText)) {
            // A new keyword only needs the section made visible; an existing one is removed so the
            // add below moves it to the front.
            mHistoryGroup.setVisibility(View.VISIBLE);
        } else if (searchHistoryList != null && searchHistoryList.contains(searchText)) {
            searchHistoryList.remove(searchText);
        } else {
            return;
        }
        searchHistoryList.add(0, searchText);
        GroupHelper.getInstance().saveFolders(searchHistoryList);
        refreshSearchHistory(searchHistoryList);
    }

    @Override
    public void run() {
        final SearchLoadResult result = new SearchLoadResult();
        result.timeGroups = MediaDbManager.getInstance().getTimeGroups(this);
        result.placeGroups = MediaDbManager.getInstance().getAddressGroupsWithTime();
        result.historyKeywords = GroupHelper.getInstance().getSavedFolders();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(result);
            }
        });
    }

    /**
     * Holds the three default-page lists handed from the background load to onLoadEnded.
     */
    static class SearchLoadResult {
        List<GroupEntity> timeGroups;
        List<GroupEntity> placeGroups;
        List<String> historyKeywords;
    }

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Always returns true, so the keyboard action is consumed even when it is not a
            // search.
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    String editText = mSearchEdittext.getText().toString();
                    // Blank or whitespace-only text shows a toast instead of searching; otherwise
                    // the search runs and the keyboard is hidden.
                    if (TextUtils.isEmpty(editText) || TextUtils.isEmpty(editText.trim())) {
                        ToastUtils.show(SearchActivity.this, R.string.search_text_empty);
                    } else {
                        search();
                        KeyboardUtils.hideSoftInput(mSearchEdittext, SearchActivity.this);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // Images, albums and refinement conditions are all computed off the UI thread from the
            // current key list, then applied together in onSearchEnded.
            final List<ImageEntity> searchResults = MediaDbManager.getInstance().searchImages(mSearchKeyList);
            final List<GroupEntity> groupResults = MediaDbManager.getInstance().searchAlbums(mSearchKeyList);
            final List<SearchCondition> conditions = GroupHelper.buildSearchItems(searchResults);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onSearchEnded(searchResults, groupResults, conditions);
                }
            });
            // Runs after the UI update is queued, still on the background thread.
            ignorInsertList(searchResults);
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Searches on every text change, so results follow typing live; emptying the field clears
        // results and returns to the default page.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                mClearText.setVisibility(View.VISIBLE);
                search();
            } else {
                mSearchAdapter.clearResults();
                mSearchLayout.setVisibility(View.GONE);
                mDefaultLayout.setVisibility(View.VISIBLE);
                mClearText.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Album selection size changes update the counter and select-all box only while album mode is
     * on; the menu is dimmed and disabled when more than one album is selected, since its items
     * act on a single album.
     */
    private final AlbumSelector.AlbumSelectorListener albumSelectChangedListener = new AlbumSelector.AlbumSelectorListener() {
        @Override
        public void onSelectSizeChanged(int size) {
            if (mSearchAdapter.getAlbumSelector().isSelectMode()) {
                mSelectCount.setText(getString(R.string.selected_count, size));
                boolean selectAll = size == mSearchAdapter.getAlbumCount();
                mSelectAll.setSelected(selectAll);
                if (size > 1) {
                    mTitleMenu.setAlpha(0.3f);
                    mTitleMenu.setClickable(false);
                } else {
                    mTitleMenu.setAlpha(1.0f);
                    mTitleMenu.setClickable(true);
                }
            }
        }

        @Override
        public void onSelectStateChanged(boolean selectMode) {
            changeSelectState(selectMode);
            mTitleShare.setVisibility(View.GONE);
            mTitleMenu.setAlpha(1f);
            mTitleMenu.setClickable(true);
        }
    };

    /**
     * Image selection updates the counter and select-all box, and refreshes isAllFavorite from
     * allSelectedUnlocked on each size change.
     */
    private final ImageSelection.SelectListener mPictureSelectChangedListener = new ImageSelection.SelectListener() {
        @Override
        public void onSelectSizeChanged(int size) {
            if (mSearchAdapter.getImageSelection().isSelectMode()) {
                mSelectCount.setText(getString(R.string.selected_count, size));
                boolean selectAll = size == mSearchAdapter.getImageCount();
                mSelectAll.setSelected(selectAll);
                isAllFavorite = mSearchAdapter.getImageSelection().allSelectedUnlocked();
            }
        }

        @Override
        public void onSelectItemChange() {
            mSearchAdapter.refreshSelectedItems();
        }

        @Override
        public void onSelectStateChanged(boolean selectMode) {
            changeSelectState(selectMode);
            mTitleShare.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Clicking a history chip sets the text, which runs the text watcher and so search(), putting
     * that keyword at element 0 of the key list; onSaveSearchText then moves it to the front of
     * the history.
     */
    class FlexBoxItemClick implements View.OnClickListener {
        String text;

        FlexBoxItemClick(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View view) {
            mSearchEdittext.setText(text);
            onSaveSearchText(null);
        }
    }

    /**
     * Renames the given album with its current name pre-filled and selected. A blank name shows a
     * toast and keeps the dialog open; a non-blank name always closes it, and album selection is
     * left only if the rename succeeds.
     */
    public void showEditDialog(final GroupEntity bucket) {
        Dialog dialog = new EditTextDialog(this, new EditTextDialog.EditCompleteListener() {
            @Override
            public void onEditorReady(EditText editText) {
                editText.setText(bucket.getName());
                editText.setSelectAllOnFocus(true);
                editText.setHighlightColor(getResources().getColor(R.color.app_click_color));
                KeyboardUtils.showSoftInput(editText, SearchActivity.this);
            }

            @Override
            public void onEditComplete(Dialog dialog, String newName) {
                if (TextUtils.isEmpty(newName.trim())) {
                    ToastUtils.show(SearchActivity.this, R.string.new_album_name);
                } else {
                    if (OperationUtils.renameAlbum(bucket, newName)) {
                        mSearchAdapter.exitAlbumSelectMode();
                    }
                    dialog.dismiss();
                }
            }
        });
        // Exceptions from showing the dialog are caught and printed, so the screen carries on
        // without it.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
