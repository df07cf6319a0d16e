/*
 * Builds a tabbed pager of frame categories from the bundled frame.json asset. onBindView reads
 * and parses the asset with Gson on BackgroundExecutor, then switches to the UI thread and calls
 * setData only if parsing produced a FrameBean. setData creates one ViewPager2 page per entry in
 * the bean's type list, each a ShopFramePagerFragment holding just the frames of that type.
 * TabLayoutMediator gives every page a custom tab titled through FrameTypeNameUtils.
 */
package com.prisario.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.utils.FrameTypeNameUtils;
import com.lb.library.StreamUtil;

import app.res.ViewIds;
import res.Layouts;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.io.IOException;
import java.util.ArrayList;

public class ShopFrameFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Written on the background thread and read on the UI thread only after runOnUiThread posts
     * back; stays null when reading the asset fails.
     */
    private FrameBean frameBean;

    @Override
    protected int getViewLayoutId() {
        return Layouts.fragmentShopFrame;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        tabLayout = view.findViewById(ViewIds.tabLayout);
        viewPager = view.findViewById(ViewIds.viewPager);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = StreamUtil.readString(mActivity.getResources().getAssets().open("frame.json"));
                    frameBean = new Gson().fromJson(json, FrameBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (frameBean != null) {
                            setData();
                        }
                    }
                });
            }
        });
    }

    /**
     * Filters frames by exact, case-sensitive type match and keeps their order in the asset; for
     * frames A(x), B(y), C(x) and type x it returns [A, C], and an unmatched type gives an empty
     * list.
     */
    private ArrayList<FrameBean.Frame> getFrameByType(String type) {
        ArrayList<FrameBean.Frame> frames = new ArrayList<>();
        for (FrameBean.Frame frame : frameBean.getFrames()) {
            if (frame.getType().equals(type)) {
                frames.add(frame);
            }
        }
        return frames;
    }

    private void setData() {
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return frameBean.getTypes().size();
            }

            @Override
            public Fragment createFragment(int i) {
                // Each page gets a fresh filtered list for its position, so page i and tab i both
                // come from types.get(i).
                return ShopFramePagerFragment.create(getFrameByType(frameBean.getTypes().get(i).getType()));
            }
        });
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View customTabView = LayoutInflater.from(mActivity).inflate(Layouts.itemShopTab, tab.view, false);
                TextView tvTitle = customTabView.findViewById(ViewIds.title);
                tvTitle.setText(FrameTypeNameUtils.getTypeName(mActivity, frameBean.getTypes().get(position).getType()));
                tab.setCustomView(customTabView);
            }
        }).attach();
    }
}
