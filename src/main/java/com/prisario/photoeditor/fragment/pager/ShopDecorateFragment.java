/*
 * Shop page for the sticker groups, built the same way as the background page but with resource
 * type 2 and the bean's sticker list. Binding the view fills the list from the cached bean and
 * then requests a fresh one from ResourceCache. The adapter's list is replaced only when a
 * non-null bean comes back. A RESULT_OK return for request 37 refreshes the list and passes the
 * chosen group to ShopActivity.
 */
package com.prisario.photoeditor.fragment.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.adapter.ShopResourcesAdapter;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.DownloadBean;
import com.lb.library.DensityUtils;

import org.greenrobot.eventbus.Subscribe;

import app.res.ViewIds;
import res.Layouts;

import resource.ResourceCache;

import event.DecorateChangedEvent;

import decoration.SpacingItemDecoration;

/**
 * Shop page listing the sticker groups, the list the sticker menu builds its pages from. It
 * reloads from ResourceCache each time a DecorateChangedEvent arrives on the app bus.
 */
public class ShopDecorateFragment extends BaseFragment {

    private ShopResourcesAdapter shopResourcesAdapter;

    @Override
    protected int getViewLayoutId() {
        return Layouts.fragmentShopResources;
    }

    @Override
    protected boolean isRegisterAppBus() {
        // Without app-bus registration onDecorateUpdate would never be delivered.
        return true;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(ViewIds.recyclerView);
        // Type 2 ties this adapter to the stickers; onActivityResult passes the same 2 to
        // useResource.
        shopResourcesAdapter = new ShopResourcesAdapter((ShopActivity) mActivity, this, 2);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        int space = DensityUtils.dp2px(mActivity, 8.0F);
        recyclerView.addItemDecoration(new SpacingItemDecoration(space, false, true, space, space));
        recyclerView.setAdapter(shopResourcesAdapter);
        // Passing null runs the same reload an event would, so cached stickers show before the
        // update request below is answered.
        onDecorateUpdate(null);
        ResourceCache.requestUpdate();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object param) {
        // Returns whatever bean ResourceCache holds; a null result is tolerated by onDataLoaded.
        return ResourceCache.getResourceBean();
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (result == null) {
            return;
        }
        // Only the bean's stickers are shown here; its other lists are ignored by this page.
        DownloadBean bean = (DownloadBean) result;
        shopResourcesAdapter.setResources(bean.getStickers());
    }

    @Subscribe
    public void onDecorateUpdate(DecorateChangedEvent changedEvent) {
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 37 is acted on. The group to use comes from the
        // returned USE_GROUP extra.
        if (requestCode == 37 && resultCode == Activity.RESULT_OK) {
            shopResourcesAdapter.refresh();
            String group = data.getStringExtra(MoreActivity.USE_GROUP);
            ((ShopActivity) mActivity).useResource(2, group);
        }
    }
}
