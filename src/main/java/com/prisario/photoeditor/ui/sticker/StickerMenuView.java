/*
 * Sticker picker panel with a tab row over a ViewPager2: two built-in pages come first, then one
 * page per downloaded sticker group from ResourceCache. Each data load calls initData, which
 * rebuilds the adapter and tabs and returns to the page saved in currentPager. Group tab icons
 * come from a local file keyed by the icon URL's hash, or else are fetched remotely and downloaded
 * to that file for later use. The header buttons open the shop for the current host activity or
 * hide the panel.
 */
package com.prisario.photoeditor.ui.sticker;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.ui.sticker.adapter.StickerPagerAdapter;
import com.prisario.photoeditor.utils.GlideImageLoader;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import photo.selfie.beauty.candy.camera.R;
import resource.ResourceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerMenuView extends BaseStickerMenuView implements View.OnClickListener {

    private View mView;

    /**
     * Starts on the second built-in page and is updated on every page change, so rebuilds in
     * initData return to the page the user left.
     */
    private int currentPager = 1;
    private List<DownloadBean.GroupBean> groupList = new ArrayList<>();
    /**
     * Null until the first load delivers; initData then shows only the two built-in pages.
     */
    private List<DownloadBean.GroupBean> groupBeans;
    private final TabLayout tabLayout;
    private final ViewPager2 viewPager;

    public StickerMenuView(AppCompatActivity activity) {
        super(activity);
        mView = activity.getLayoutInflater().inflate(LayoutIds.sticker_menu_layout, null);
        // Consuming every touch stops it from reaching the views under the panel.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mView.findViewById(ResourceIds2.sticker_menu_refresh0).setOnClickListener(this);
        mView.findViewById(ResourceIds2.sticker_menu_back1).setOnClickListener(this);

        tabLayout = mView.findViewById(ResourceIds2.sticker_menu_tab_layout);
        viewPager = mView.findViewById(ResourceIds2.sticker_menu_view_pager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPager = position;

            }
        });

        // The two built-in pages show at once; refreshData then loads cached groups, and
        // requestUpdate asks the cache to refresh.
        initData();
        refreshData();
        ResourceCache.requestUpdate();
    }

    public void initData(){
        groupList.clear();
        // the first two pages are built-in groups
        DownloadBean.GroupBean groupBean = new DownloadBean.GroupBean();
        groupList.add(groupBean);
        groupBean = new DownloadBean.GroupBean();
        groupList.add(groupBean);
        if (groupBeans != null) {
            groupList.addAll(groupBeans);
        }
        // A fresh adapter replaces the old one each call, so groupList changes take effect.
        StickerPagerAdapter stickerPagerAdapter = new StickerPagerAdapter(mActivity, groupList);
        viewPager.setAdapter(stickerPagerAdapter);
        // No animation, so the rebuild does not visibly scroll.
        viewPager.setCurrentItem(currentPager, false);
        // The mediator creates one tab per adapter page and styles each through onConfigureTab.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View view1 = LayoutInflater.from(mActivity).inflate(LayoutIds.sticker_tab_item_layout, tab.view, false);
                ImageView imageView = view1.findViewById(ResourceIds2.tab_image);
                if (position == 0) {
                    // Cancels any Glide request on the image before setting the fixed drawable.
                    GlideImageLoader.clearImage(mActivity, imageView);
                    imageView.setImageResource(R.drawable.sticker_tab_mine);
                } else if (position == 1) {
                    GlideImageLoader.loadResource(mActivity, ResourceIds.unis_ic_element_emoj, imageView);
                } else {
                    DownloadBean.GroupBean item = groupList.get(position);
                    // The file name is the URL's hashCode, so the same URL always maps to the same
                    // file; a negative hash gives a name starting with a minus sign.
                    String localPath = DownloadUrls.groupDir + item.getGroup_bg_url().hashCode();
                    if (new File(localPath).exists()) {
                        GlideImageLoader.loadUrl(mActivity, localPath, imageView);
                    } else {
                        // Without a local copy, the icon is shown from the remote URL and also
                        // downloaded to localPath, so later rebuilds use the file.
                        GlideImageLoader.loadUrlSimple(mActivity, DownloadUrls.resourceBaseUrl + item.getGroup_bg_url(), imageView);
                        DownloadManager.download(DownloadUrls.resourceBaseUrl + item.getGroup_bg_url(), localPath, true, null);
                    }
                }
                tab.setCustomView(view1);
            }
        }).attach();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object object) {
        DownloadBean resourceBean = ResourceCache.getResourceBean();
        if (resourceBean != null) {
            return resourceBean.getStickers();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        // Each host activity type opens the shop with its own first argument; other activity types
        // do nothing.
        if (vId == ResourceIds2.sticker_menu_refresh0) {
            // 前往shop
            if (mActivity instanceof PhotoEditorActivity) {
                ShopActivity.openActivity(mActivity, 0, 1, false, 33);
            } else if (mActivity instanceof CollageActivity) {
                ShopActivity.openActivity(mActivity, 1, 1, false, 33);
            } else if (mActivity instanceof FreestyleActivity) {
                ShopActivity.openActivity(mActivity, 2, 1, false, 33);
            }
            else if (mActivity instanceof TemplateActivity) {
                ShopActivity.openActivity(mActivity, 5, 1, false, 33);
            }
        } else if (vId == ResourceIds2.sticker_menu_back1) {
            hide(true);
        }
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        // Stored so initData and setSelectPager can use it; null leaves only the built-in pages.
        groupBeans = (List<DownloadBean.GroupBean>) data;
        initData();
    }

    public void refreshData() {
        loadData();
    }

    /**
     * Searches only groups already loaded; with none loaded, or no name match, the page stays as
     * it is.
     */
    public void setSelectPager(String name){
        if (groupBeans != null) {
            for (DownloadBean.GroupBean bean : groupBeans) {
                if (bean.getGroup_name().equals(name)) {
                    // skip the two built-in pages
                    int position = groupBeans.indexOf(bean) + 2;
                    viewPager.setCurrentItem(position);
                    break;
                }
            }
        }
    }

    /**
     * ViewGroup.addView throws if mView already has a parent, so toFront true fits the first
     * showing and false the later ones.
     */
    public void show(boolean showAnimate, boolean toFront) {
        super.show(showAnimate);
        if (toFront) {
            mFunctionViewGroup.addView(mView);
        } else {
            mFunctionViewGroup.bringChildToFront(mView);
        }
    }

}
