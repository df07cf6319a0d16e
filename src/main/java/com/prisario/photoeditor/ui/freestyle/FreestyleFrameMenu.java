/*
 * Shows the frame menu of the freestyle collage. Frame data loads on a background executor while
 * the activity shows processing, then the UI thread builds one pager page and one tab per frame
 * type. Frames chosen through useFrame go to the view at once as a preview. show() records the
 * frame in place when the menu opens, the done button records the current one, and hide() puts the
 * recorded frame back if it differs, so leaving without done reverts the preview.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.res.LayoutIds;
import app.res.ResourceIds2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.fragment.pager.FreestyleFramePagerFragment;
import com.prisario.photoeditor.utils.FrameTypeNameUtils;
import com.prisario.photoeditor.utils.FrameUtils;
import com.lb.library.ScreenUtil;

import com.prisario.photoeditor.utils.BackgroundExecutor;
import menu.MenuView;

/**
 * 自由拼图合图边框 界面
 */
public class FreestyleFrameMenu implements MenuView, View.OnClickListener {

    private FreestyleActivity mActivity;
    private View view;
    /**
     * The frame hide() restores, set when the menu opens and when done is pressed.
     */
    private FrameBean.Frame lastFrame;

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private FrameBean frameBean;

    public FreestyleFrameMenu(FreestyleActivity activity) {
        this.mActivity = activity;
        view = mActivity.getLayoutInflater().inflate(LayoutIds.layout_freestyle_frame_menu, null);
        view.findViewById(ResourceIds2.store_button).setOnClickListener(this);
        view.findViewById(ResourceIds2.done_button).setOnClickListener(this);
        tabLayout = (TabLayout) view.findViewById(ResourceIds2.tab_layout);
        viewPager = (ViewPager2) view.findViewById(ResourceIds2.view_pager);
        // Processing is switched off on the UI thread even when loading returns null. In that case
        // no adapter is set and the pager stays empty.
        mActivity.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // frameBean is written on the background thread and read only inside the
                // runOnUiThread callback and the adapters it installs.
                frameBean = FrameUtils.loadFrameBean(mActivity);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.processing(false);
                        if (frameBean != null)
                            setData();
                    }
                });
            }
        });
    }

    private void scrollToPosition(FrameBean.Frame frame) {
        if (frame == null) {
            return;
        }
        // A negative index means the frame's type is not found, and the current page is left as
        // is.
        int index = FrameUtils.getTypeIndex(frameBean, frame);
        if (index >= 0) {
        	viewPager.setCurrentItem(index);
        }
    }

    private void setData() {
        // One fragment per frame type, each holding only that type's frames.
        viewPager.setAdapter(new FragmentStateAdapter(mActivity) {
            @Override
            public int getItemCount() {
                return frameBean.getTypes().size();
            }

            @Override
            public Fragment createFragment(int position) {
                return FreestyleFramePagerFragment.create(FrameUtils.getFramesByType(frameBean, frameBean.getTypes().get(position).getType()));
            }
        });
        // attach() links tabs to pages by position and gives each tab a custom view with the
        // type's display name.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View view = LayoutInflater.from(mActivity).inflate(LayoutIds.item_frame_tab, tab.view, false);
                TextView name = view.findViewById(ResourceIds2.tab_title);
                name.setText(FrameTypeNameUtils.getTypeName(mActivity, frameBean.getTypes().get(position).getType()));
                tab.setCustomView(view);
            }
        }).attach();
    }

    @Override
    public int getMenuHeight() {
        // 40% of the screen height. For example, 2000 px gives 800.
        return (int) (ScreenUtil.getScreenHeight(mActivity) * 0.4F);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {
        // This is a reference comparison. After done, lastFrame equals the current frame, so
        // nothing is reset.
        if (lastFrame != mActivity.mFreeStyleView.getFrame()) {
            mActivity.mFreeStyleView.setFrame(lastFrame);
        }
    }

    @Override
    public boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds2.done_button) {
            lastFrame = mActivity.mFreeStyleView.getFrame();
            mActivity.hideMenu();
        } else if (v.getId() == ResourceIds2.store_button) {
            ShopActivity.openActivity(mActivity, 2, 5, false, 36);
        }

    }

    @Override
    public void show() {
        lastFrame = mActivity.mFreeStyleView.getFrame();
    }

    public void useFrame(FrameBean.Frame frame) {
        // A null frame is ignored. Otherwise the frame is previewed and the pager jumps to its
        // type's page.
        if (frame != null) {
            mActivity.mFreeStyleView.setFrame(frame);
            scrollToPosition(frame);
        }
    }
}
