/*
 * Shows a horizontal list of background image groups for the freestyle editor and opens a chosen
 * group's images in a separate panel. loadDataInBackgroundThread reads the groups from
 * ResourceCache, and onDataLoaded rebuilds the list with a blank entry at position 0 that acts as
 * the shop button. Selecting a group by name waits for the next load when the name is not found,
 * with pendingGroupName carrying it across. The menu is registered with the EventBus only while
 * attached to a parent.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.MoreDetailsActivity;
import com.prisario.photoeditor.adapter.BgImageGroupAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FrameTypeNameUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lb.library.StringUtils;
import com.lb.library.DensityUtils;

import app.res.LayoutIds;
import app.res.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

import resource.ResourceCache;
import decoration.SpacingItemDecoration;

public class BackgroundMenu extends BasePager {

    private FreestyleActivity activity;
    private RecyclerView recyclerView;
    private BgImageGroupAdapter adapter;
    private FreeStyleView freeStyleView;
    private FreestyleBgMenu bgMenu;
    private PanelContainer panel;
    /**
     * After a load the list starts with the shop placeholder, so adapter positions are also
     * indexes into this list.
     */
    private List<DownloadBean.GroupBean> groups = new ArrayList<>();
    /**
     * Read by the adapter through getSelectedIndex; it starts at -1, which matches no list
     * position.
     */
    private int selectedIndex = -1;
    /**
     * Set by selectGroup when a name is not found, and consumed once by the next onDataLoaded.
     */
    private String pendingGroupName;

    public BackgroundMenu(FreestyleActivity activity, FreeStyleView freeStyleView, FreestyleBgMenu bgMenu, PanelContainer panel) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.bgMenu = bgMenu;
        this.panel = panel;
        initView();
    }

    private void openGroup(DownloadBean.GroupBean group) {
        // indexOf counts the shop placeholder, so the index equals the group's adapter position
        // and serves both the image panel and scrollToPosition; for example, the first real group
        // gets index 1.
        int index = groups.indexOf(group);
        List<String> uris = FileUtils.buildDownloadPaths(group.getDataList(), group.getGroup_name(), 0);
        new FreestyleBgImageView(activity, freeStyleView, bgMenu, index, uris,
            FrameTypeNameUtils.getTypeName(activity, group.getGroup_name())).attach(panel);
        recyclerView.scrollToPosition(index);
    }

    /**
     * Opens only the first group whose name matches, and reports whether one was found so
     * selectGroup can decide whether to reload.
     */
    private boolean openGroupNamed(String group_name) {
        for (DownloadBean.GroupBean group : groups) {
            if (StringUtils.equals(group.getGroup_name(), group_name)) {
                openGroup(group);
                return true;
            }
        }
        return false;
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
        // The registration with the EventBus lasts only while attached. detachFromParent undoes it
        // before calling super.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void detachFromParent() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    public void selectGroup(String group_name) {
        if (groups == null || recyclerView == null) {
            return;
        }
        // The second lookup runs in onDataLoaded, once the reloaded groups are in place.
        if (!openGroupNamed(group_name)) {
            // Example: selectGroup("x") with no match stores "x" and reloads; if the reloaded list
            // still lacks "x", nothing opens and no further reload follows.
            pendingGroupName = group_name;
            reloadData();
        }
    }

    public void reloadData() {
        loadData();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // adapter is created in initView, which the constructor runs, so it is set before any
        // caller can reach this.
        adapter.notifySelectionChanged();
    }

    public void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.freestyleBackgroundMenu, null);
        int spacing = DensityUtils.dp2px(activity, 4f);
        recyclerView = mContentView.findViewById(ResourceIds2.backgroundGroupList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, true, false, spacing, spacing));
        adapter = new BgImageGroupAdapter(activity, new BgImageGroupAdapter.BgImageGroupListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onGroupClick(int position, DownloadBean.GroupBean group) {
                // The first item opens the shop
                if (position == 0) {
                    ShopActivity.openActivity(activity, 2, 4, false, 34);
                } else {
                    openGroup(group);
                }
            }

            @Override
            public void onGroupDetails(DownloadBean.GroupBean group) {
                MoreDetailsActivity.openActivity(activity, 0, group, 39);
            }
        });
        recyclerView.setAdapter(adapter);
        reloadData();
        ResourceCache.init();
    }


    @Override
    protected Object loadDataInBackgroundThread(Object command) {
        // A missing bean gives null, and onDataLoaded then shows only the shop entry.
        DownloadBean bean = ResourceCache.getResourceBean();
        if (bean != null) {
            return bean.getBackgrounds();
        }
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // An open image panel is closed first, so one back press dismisses the panel and the next
        // goes on to BasePager.
        if (panel.dismiss()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected void onDataLoaded(Object command, Object data) {
        List<DownloadBean.GroupBean> list = (List<DownloadBean.GroupBean>) data;
        groups.clear();
        // Placeholder entry for the shop item at position 0
        DownloadBean.GroupBean resourceBean = new DownloadBean.GroupBean();
        groups.add(resourceBean);
        if (list != null) {
            groups.addAll(list);
        }
        adapter.setGroups(groups);
        // The pending name is cleared before the lookup, and openGroupNamed is used instead of
        // selectGroup, so a name still missing after the reload cannot start another reload.
        if (pendingGroupName != null) {
            String name = pendingGroupName;
            pendingGroupName = null;
            openGroupNamed(name);
        }
    }
}
