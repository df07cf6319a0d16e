/*
 * Shows the background image groups for the multi-fit screen as a horizontal list whose first slot
 * is a placeholder that opens the shop. Groups come from ResourceCache through the BasePager load
 * cycle: loadDataInBackgroundThread fetches them and onDataLoaded rebuilds the list around the
 * placeholder. Tapping a real group opens a MultiFitBgImageView for it on parentMenu and scrolls
 * the row to that group. While attached, the view is registered on the EventBus, so a
 * ResourceChangedEvent triggers a reload. selectGroup can hold a group name in pendingGroupName
 * until the next load finishes.
 */
package com.prisario.photoeditor.ui.multifit;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.MoreDetailsActivity;
import com.prisario.photoeditor.adapter.BgImageGroupAdapter;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FrameTypeNameUtils;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lb.library.DensityUtils;
import com.lb.library.StringUtils;

import app.res.LayoutIds;
import app.res.ResourceIds2;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event.ResourceChangedEvent;
import resource.ResourceCache;
import decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MultiFitBgListView extends BasePager {

    /**
     * Renders groupList and reads the highlighted position back through the listener's
     * getSelectedIndex.
     */
    private BgImageGroupAdapter groupAdapter;

    /**
     * Slot 0 is always the placeholder, so real groups start at index 1, and that shifted index is
     * what showGroup passes on.
     */
    private List<DownloadBean.GroupBean> groupList = new ArrayList<>();

    /**
     * Stays -1 until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    /**
     * Consumed and cleared by onDataLoaded, so a stored name is looked up once after a single
     * load.
     */
    private String pendingGroupName;

    private MultiFitActivity activity;

    private MultiFitConfigure configure;

    private MultiFitBgView bgView;

    private BeautyModule parentMenu;

    private RecyclerView groupRecyclerView;

    public MultiFitBgListView(MultiFitActivity activity, MultiFitConfigure configure,
                              MultiFitBgView bgView, BeautyModule parentMenu) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        this.bgView = bgView;
        this.parentMenu = parentMenu;
        // initView starts the first load, so every field it uses must be assigned before this
        // call.
        initView();
    }

    /**
     * Each call builds a new MultiFitBgImageView from the group's data list and group name,
     * attaches it to parentMenu and scrolls the row so the group is visible.
     */
    private void showGroup(DownloadBean.GroupBean groupBean) {
        int index = groupList.indexOf(groupBean);
        List<String> urls = FileUtils.buildDownloadPaths
                (groupBean.getDataList(), groupBean.getGroup_name(), 0);
        new MultiFitBgImageView(activity, configure, bgView, index,
                urls, FrameTypeNameUtils.getTypeName(activity, groupBean.getGroup_name())).
                attach(parentMenu);
        groupRecyclerView.scrollToPosition(index);
    }

    /**
     * Linear scan in list order: the first group whose name matches is shown, and false is
     * returned when none matches.
     */
    private boolean showGroupByName(String name) {
        for (DownloadBean.GroupBean bean : groupList) {
            if (StringUtils.equals(bean.getGroup_name(), name)) {
                showGroup(bean);
                return true;
            }
        }
        return false;
    }

    @Override
    public void attachToParent(ViewGroup viewGroup) {
        super.attachToParent(viewGroup);
        // Paired with the unregister in detachFromParent, so resource events reach this view only
        // while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachFromParent() {
        EventBus.getDefault().unregister(this);
        super.detachFromParent();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object object) {
        DownloadBean bean = ResourceCache.getResourceBean();
        if (bean != null) {
            return bean.getBackgrounds();
        }
        return null;
    }

    public void selectGroup(String groupName) {
        if (groupList != null && groupRecyclerView != null) {
            // On a miss, the list is reloaded and the lookup is tried once more when the reload
            // has delivered; a second miss is ignored.
            if (!showGroupByName(groupName)) {
                pendingGroupName = groupName;
                reloadData();
            }
        }
    }

    public void reloadData() {
        loadData();
    }

    /** The stored resource list changed, so the groups load again. */
    @Subscribe
    public void onResourceChanged(ResourceChangedEvent event) {
        reloadData();
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        // data is the value returned by loadDataInBackgroundThread, either the backgrounds list or
        // null.
        List<DownloadBean.GroupBean> beans = (List<DownloadBean.GroupBean>) data;
        groupList.clear();
        // placeholder at position 0, used as the shop entry
        DownloadBean.GroupBean groupBean = new DownloadBean.GroupBean();
        groupList.add(groupBean);
        if (beans != null) {
            groupList.addAll(beans);
        }
        // The adapter receives the same list instance that the lookups search, so positions match
        // indexOf.
        groupAdapter.setGroups(groupList);
        if (pendingGroupName != null) {
            // The name is cleared before the lookup, so a later load, for example from a resource
            // event, does not open the group again.
            String name = pendingGroupName;
            pendingGroupName = null;
            showGroupByName(name);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // The adapter re-reads selectedIndex through the listener when it redraws.
        groupAdapter.notifySelectionChanged();
    }

    public void initView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutIds.multifit_bg_list_layout, null);
        // 4 dp converted to pixels, for example 12 px on a density-3 screen, used for both spacing
        // arguments.
        int space = DensityUtils.dp2px(activity, 4.0f);
        groupRecyclerView = mContentView.findViewById(ResourceIds2.photo_group_list_view);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        groupRecyclerView.addItemDecoration(new SpacingItemDecoration(0, true, false,
                space, space));
        groupAdapter = new BgImageGroupAdapter(activity,
                new BgImageGroupAdapter.BgImageGroupListener() {

                    @Override
                    public int getSelectedIndex() {
                        return selectedIndex;
                    }

                    @Override
                    public void onGroupClick(int position, DownloadBean.GroupBean groupBean) {
                        // Position 0 is the placeholder added in onDataLoaded, so it opens the
                        // shop instead of a group.
                        if (position == 0) {
                            ShopActivity.openActivity(activity, 4, 4,
                                    false, 34);
                        } else {
                            showGroup(groupBean);
                        }
                    }

                    @Override
                    public void onGroupDetails(DownloadBean.GroupBean groupBean) {
                        MoreDetailsActivity.openActivity(activity, 0, groupBean, 39);
                    }
                });
        groupRecyclerView.setAdapter(groupAdapter);
        // Loads the groups already cached, then asks the cache to refresh; a later change arrives
        // through onResourceChanged while the view is attached.
        reloadData();
        ResourceCache.requestUpdate();
    }
}
