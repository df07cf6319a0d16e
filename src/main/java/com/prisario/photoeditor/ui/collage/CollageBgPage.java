/*
 * Builds the background page: a horizontal strip of background image groups, with position 0
 * reserved for a shop entry. Groups are loaded through the BasePager hooks:
 * loadDataInBackgroundThread reads them from ResourceCache, and onDataLoaded places them after a
 * placeholder. Tapping a group builds a CollageBgImageView for that group's image paths and
 * attaches it to the shared MenuHolder, which onBackPressed dismisses first. openGroupNamed opens
 * a group by name; if the group is not listed yet, it keeps the name, reloads, and opens the group
 * once the data arrives. The page is registered with the EventBus only while attached.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.MoreDetailsActivity;
import com.prisario.photoeditor.adapter.BgImageGroupAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FrameTypeNameUtils;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.lb.library.StringUtils;
import com.lb.library.DensityUtils;

import decoration.SpacingItemDecoration;
import app.res.LayoutIds;
import app.res.ViewIds;
import resource.ResourceCache;

import java.util.ArrayList;
import java.util.List;

public class CollageBgPage extends BasePager {
    private CollageActivity activity;
    /**
     * List indices match adapter positions, so index 0 is always the placeholder for the shop
     * entry and real groups start at 1.
     */
    private List<DownloadBean.GroupBean> groups = new ArrayList<>();
    private CollageParentView collageView;
    private BgImageGroupAdapter groupAdapter;
    private RecyclerView groupList;
    private CollageBgMenu bgMenu;
    /**
     * A value of -1 means nothing is selected; the adapter reads this value through
     * getSelectedIndex and is told to refresh by setSelectedIndex.
     */
    private int selectedIndex = -1;
    private MenuHolder menuHolder;
    /**
     * This holds the group name to open after the next reload; onDataLoaded clears it before
     * searching, so only one attempt is made.
     */
    private String pendingGroupName;

    public CollageBgPage(CollageActivity activity, CollageParentView collageView, CollageBgMenu bgMenu, MenuHolder menuHolder) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        this.bgMenu = bgMenu;
        this.menuHolder = menuHolder;
        initView();
    }

    private void showGroup(DownloadBean.GroupBean groupBean) {
        // The index counts the placeholder, so the first real group is 1; it is passed to the
        // image view and used to scroll the strip.
        int index = groups.indexOf(groupBean);
        List<String> pathList = FileUtils.buildDownloadPaths(groupBean.getDataList(),
                groupBean.getGroup_name(), 0);
        CollageBgImageView bgImageView = new CollageBgImageView(activity, collageView, bgMenu, index, pathList,
                FrameTypeNameUtils.getTypeName(activity, groupBean.getGroup_name()));
        bgImageView.attach(menuHolder);
        groupList.scrollToPosition(index);
    }

    /**
     * Does a linear scan by group name and opens the first match; it returns false if there is no
     * match, for example before data has loaded.
     */
    private boolean findAndShowGroup(String name) {
        for (DownloadBean.GroupBean groupBean : groups) {
            if (StringUtils.equals(groupBean.getGroup_name(), name)) {
                showGroup(groupBean);
                return true;
            }
        }
        return false;
    }

    @Override
    public void attachToParent(ViewGroup viewGroup) {
        super.attachToParent(viewGroup);
        // Registration here is paired with unregistration in detachFromParent, which runs before
        // the super call so no events arrive after detaching.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void detachFromParent() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    public void openGroupNamed(String name) {
        if (groups != null && groupList != null) {
            // A group that is already listed opens at once; otherwise the name is kept and a
            // reload is started, and onDataLoaded opens the group if it then appears.
            if (findAndShowGroup(name)) {
                return;
            }
            pendingGroupName = name;
            reloadGroups();
        }
    }

    public void reloadGroups() {
        loadData();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // The adapter re-reads the value through the listener's getSelectedIndex.
        groupAdapter.notifySelectionChanged();
    }

    public void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.collageBgLayout, null);
        int itemSpace = DensityUtils.dp2px(activity, 4.0f);
        groupList = mContentView.findViewById(ViewIds.bgGroupList);
        groupList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        groupList.addItemDecoration(new SpacingItemDecoration(0, true, false, itemSpace, itemSpace));
        groupAdapter = new BgImageGroupAdapter(activity, new BgImageGroupAdapter.BgImageGroupListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onGroupClick(int index, DownloadBean.GroupBean groupBean) {
                // The first entry opens the shop instead of a group
                if (index == 0) {
                    // Position 0 is only the placeholder, so its group bean is never passed to
                    // showGroup.
                    ShopActivity.openActivity(activity, 1, 4, false, 34);
                } else {
                    showGroup(groupBean);
                }
            }

            @Override
            public void onGroupDetails(DownloadBean.GroupBean groupBean) {
                MoreDetailsActivity.openActivity(activity, 0, groupBean, 39);
            }
        });
        groupList.setAdapter(groupAdapter);
        // The first load is started here, before ResourceCache.init; if the cache has no resource
        // bean at that point, the background step returns null and only the shop entry is listed.
        reloadGroups();
        ResourceCache.init();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object data) {
        DownloadBean resourceBean = ResourceCache.getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getBackgrounds();
        }
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // An open group image view is closed first; the page's own back handling runs only when
        // the holder has nothing to dismiss.
        if (menuHolder.dismissTop()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected void onDataLoaded(Object key, Object data) {
        // data is the value returned by loadDataInBackgroundThread, a list of groups or null.
        List<DownloadBean.GroupBean> bgGroupList = (List<DownloadBean.GroupBean>) data;
        groups.clear();
        // Placeholder entry for the shop item at position 0
        groups.add(new DownloadBean.GroupBean());
        // A null list still leaves the shop entry, so the adapter never receives an empty list.
        if (bgGroupList != null) {
            groups.addAll(bgGroupList);
        }
        groupAdapter.setGroups(groups);
        // The name is copied and cleared before the search, so a group that is still missing does
        // not trigger another reload.
        if (pendingGroupName != null) {
            String name = pendingGroupName;
            pendingGroupName = null;
            findAndShowGroup(name);
        }
    }
}
