/*
 * Lists background picture groups in a horizontal strip and opens a panel of the chosen group's
 * pictures in the second-level container. The group list is rebuilt on each load: a blank
 * placeholder goes first for the shop entry, followed by the groups from ResourceCache, so adapter
 * positions and group indexes match and position 0 means the shop. The selection lives here as
 * selectedIndex, and the adapter reads it back through its listener. The page is registered with
 * the default EventBus only between attachToParent and detachFromParent.
 */
package com.prisario.photoeditor.ui.fit;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.MoreDetailsActivity;
import com.prisario.photoeditor.adapter.BgImageGroupAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FrameTypeNameUtils;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.lb.library.DensityUtils;
import com.lb.library.StringUtils;

import app.res.LayoutIds;
import app.res.ResourceIds2;

import org.greenrobot.eventbus.EventBus;
import resource.ResourceCache;

import java.util.ArrayList;
import java.util.List;

import decoration.SpacingItemDecoration;

public class FitBgImagePager extends BasePager {

    private PhotoEditorActivity activity;
    private FitFragment fragment;
    private FitView fitView;
    private FitBackgroundView backgroundView;
    private FitTwoLevelView twoLevelView;
    private RecyclerView recyclerView;
    private BgImageGroupAdapter groupAdapter;
    /**
     * After each onDataLoaded it holds the placeholder at index 0, followed by the loaded groups.
     */
    private List<DownloadBean.GroupBean> groups = new ArrayList<>();
    /**
     * -1 selects nothing. FitBackgroundView changes it through setSelectedIndex.
     */
    private int selectedIndex = -1;
    /**
     * A name to retry after a reload. Only showGroupByName sets it, on a miss, and onDataLoaded
     * clears it before the retry.
     */
    private String pendingGroupName;

    public FitBgImagePager(PhotoEditorActivity activity, FitFragment fragment, FitView fitView, FitBackgroundView backgroundView, FitTwoLevelView twoLevelView) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        this.fitView = fitView;
        this.backgroundView = backgroundView;
        this.twoLevelView = twoLevelView;
        // initView runs last because it reads activity and fragment, so those must be assigned
        // first.
        initView();
    }

    private void showGroup(DownloadBean.GroupBean bean) {
        // This index is the group's position in groups, counting the shop placeholder.
        // FitBgImageView receives it together with backgroundView, and the strip scrolls to the
        // same position.
        int index = groups.indexOf(bean);
        List<String> fileList = FileUtils.buildDownloadPaths(bean.getDataList(), bean.getGroup_name(), 0);
        new FitBgImageView(activity, fitView, backgroundView, index, fileList, FrameTypeNameUtils.getTypeName(activity, bean.getGroup_name())).attach(twoLevelView);
        recyclerView.scrollToPosition(index);
    }

    /**
     * Linear search by group name. The first match is shown and true is returned, and false is
     * returned if no group has that name.
     */
    private boolean showGroupNamed(String name) {
        for (DownloadBean.GroupBean bean : groups) {
            if (StringUtils.equals(bean.getGroup_name(), name)) {
                showGroup(bean);
                return true;
            }
        }
        return false;
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
        // Registered after the base attach, while detachFromParent unregisters before the base
        // detach, so the two calls mirror each other.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachFromParent() {
        EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    public void showGroupByName(String name) {
        // Does nothing until initView has set recyclerView. On a miss it reloads and tries once
        // more when the reload has finished, and a second miss is ignored.
        if (groups != null && recyclerView != null && !showGroupNamed(name)) {
            // The name is stored before reloading so that onDataLoaded can retry once the new
            // groups arrive.
            pendingGroupName = name;
            reloadData();
        }
    }

    public void reloadData() {
        loadData();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // The adapter picks up the new value through the listener's getSelectedIndex.
        groupAdapter.notifySelectionChanged();
    }

    public void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.fitBgImageLayout, null);
        int dp4 = DensityUtils.dp2px(activity, 4.0F);
        recyclerView = (RecyclerView) mContentView.findViewById(ResourceIds2.bgImageRecyclerView);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and the layout is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        // 4dp converted to pixels is used for both spacing arguments.
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, true, false, dp4, dp4));
        groupAdapter = new BgImageGroupAdapter(activity, new BgImageGroupAdapter.BgImageGroupListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onGroupClick(int position, DownloadBean.GroupBean group) {
                // The first item opens the shop
                if (position == 0) {
                    ShopActivity.openActivity(fragment, 0, 4, false, 34);
                } else {
                    // Any other position opens that group's panel and scrolls the strip to it.
                    showGroup(group);
                }
            }

            @Override
            public void onGroupDetails(DownloadBean.GroupBean group) {
                MoreDetailsActivity.openActivity(fragment, 0, group, 39);
            }
        });
        recyclerView.setAdapter(groupAdapter);
        // The first load starts as soon as the view exists, and ResourceCache.requestUpdate is
        // called after it.
        reloadData();
        ResourceCache.requestUpdate();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object param) {
        DownloadBean resource = ResourceCache.getResourceBean();
        // Returns null when ResourceCache has no bean, and onDataLoaded then lists only the shop
        // entry.
        return resource != null ? resource.getBackgrounds() : null;
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        // Unchecked cast. The data is the list, or null, returned by loadDataInBackgroundThread.
        List<DownloadBean.GroupBean> bgGroups = (List<DownloadBean.GroupBean>) data;
        // The list is cleared and refilled in place, so the same list object is passed to
        // setGroups on every load.
        groups.clear();
        // Placeholder group for the shop entry
        DownloadBean.GroupBean groupBean = new DownloadBean.GroupBean();
        groups.add(groupBean);
        if (bgGroups != null) {
            groups.addAll(bgGroups);
        }
        groupAdapter.setGroups(groups);
        // The pending name is cleared before the retry, and showGroupNamed never sets it, so a
        // second miss cannot start another reload.
        if (pendingGroupName != null) {
            String name = pendingGroupName;
            pendingGroupName = null;
            showGroupNamed(name);
        }
    }
}
