/*
 * Lets the user choose a frame for the editor's current bitmap. FrameView is sized to the bitmap's
 * aspect ratio inside the content layout, and sized again whenever that layout reports a size
 * change. Frame data loads on a background executor while the activity shows its spinner. Then a
 * ViewPager2 page per frame type and matching named tabs are built. Choosing a frame updates
 * FrameView and posts a FrameUpdateEvent. Save passes FrameView's frame to the activity, and a
 * frame returned from the shop is applied and scrolled to.
 */
package com.prisario.photoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import photo.selfie.beauty.candy.camera.R;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.fragment.pager.FramePagerFragment;
import com.prisario.photoeditor.utils.FrameTypeNameUtils;
import com.prisario.photoeditor.utils.FrameUtils;
import com.prisario.photoeditor.myview.EditFrameLayout;
import com.prisario.photoeditor.view.editor.frame.FrameView;

import cache.ImageCache;
import org.greenrobot.eventbus.EventBus;
import event.FrameUpdateEvent;
import com.prisario.photoeditor.utils.BackgroundExecutor;

public class FrameFragment extends BaseFragment implements View.OnClickListener {
    private PhotoEditorActivity mActivity;
    private FrameView frameView;
    private ViewPager2 viewPager;
    private EditFrameLayout contentView;
    private TabLayout tabLayout;
    /**
     * Null until the background load finishes; setData and scrollToPosition read it.
     */
    private FrameBean frameBean;
    private Bitmap mCurrentBitmap;

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_frame;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 36 is the request code used when opening the shop for frames
        if (requestCode == 36 && Activity.RESULT_OK == resultCode &&
                frameView != null && data != null) {
            // The frame may be null; scrollToPosition returns early for null.
            FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
            setFrame(frame);
            scrollToPosition(frame);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        mCurrentBitmap = mActivity.getCurrentBitmap();
        contentView = rootView.findViewById(R.id.frame_content);
        frameView =  rootView.findViewById(R.id.frame_view);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_save).setOnClickListener(this);
        rootView.findViewById(R.id.iv_more).setOnClickListener(this);
        tabLayout = rootView.findViewById(R.id.frame_tab_layout);
        viewPager = rootView.findViewById(R.id.frame_view_pager);
        // Sized once at bind time and again on every size change reported by contentView.
        setFrameViewSize();
        contentView.setOnViewSizeChangeListener(new EditFrameLayout.OnViewSizeChangeListener() {
            @Override
            public void onViewSizeChanged(int w, int h) {
                setFrameViewSize();
            }
        });

        // The spinner stays up until the load result is handled on the UI thread.
        mActivity.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                frameBean = FrameUtils.loadFrameBean(mActivity);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.processing(false);
                        // A failed load closes the fragment; the isDestroyed check skips setData
                        // if the fragment went away while loading.
                        if (frameBean == null) {
                            onBackPressed();
                        }else if(!isDestroyed()) {
                            setData();
                        }
                    }
                });
            }
        });

    }

    private void setFrameViewSize() {
        // Posted so contentView has its measured size before it is divided.
        frameView.post(new Runnable() {
            @Override
            public void run() {
                float ratio = contentView.getWidth() / (float) contentView.getHeight();
                float bitmapRatio = mCurrentBitmap.getWidth() / (float) mCurrentBitmap.getHeight();

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frameView.getLayoutParams();
                // A content area wider than the bitmap is filled by height, otherwise by width.
                // Content 1080x1500 (0.72) with a 4000x3000 bitmap (1.33) gives width 1080 and
                // height 810.
                if (ratio > bitmapRatio) {
                    lp.height = contentView.getHeight();
                    lp.width = (int) (contentView.getHeight() * bitmapRatio);
                } else {
                    lp.width = contentView.getWidth();
                    lp.height = (int) (contentView.getWidth() / bitmapRatio);
                }
                frameView.setLayoutParams(lp);
                frameView.setImageBitmap(mCurrentBitmap);
                // Each call, including those from size changes, resets FrameView to the activity's
                // current frame.
                frameView.setFrame(mActivity.getCurrentFrame());
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_save) {
            mActivity.onFrameChanged(getCurrentFrame());
            onBackPressed();
        } else if (id == R.id.iv_more) {
            // The shop's result comes back with request code 36, which onActivityResult handles.
            ShopActivity.openActivity(this, 0, 5, false, 36);
        }
    }


    /**
     * The frame shown in FrameView, which is not yet the activity's until save.
     */
    public FrameBean.Frame getCurrentFrame() {
        return frameView.getFrame();
    }

    @Override
    public void onDestroyView() {
        // Cached images are dropped when the view goes, before the fragment itself is destroyed.
        ImageCache.clear();
        super.onDestroyView();
    }


    public void setFrame(FrameBean.Frame frame) {
        frameView.setFrame(frame);
        // Posted on the default EventBus so subscribers learn the shown frame changed.
        EventBus.getDefault().post(new FrameUpdateEvent());
    }

    private void scrollToPosition(FrameBean.Frame frame) {
        if (frame == null) return;
        // A negative index means the frame's type was not found, and the pager stays where it is.
        int typeIndex = FrameUtils.getTypeIndex(frameBean, frame);
        if (typeIndex >= 0) {
            viewPager.setCurrentItem(typeIndex);
        }
    }

    private void setData() {
        // Built with this fragment, so the pages live in this fragment's child manager rather
        // than the activity's fragment manager.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override public int getItemCount() {
                // One page per frame type, each built from that type's frames.
                return frameBean.getTypes().size();
            }

            @Override public Fragment createFragment(int position) {
                return FramePagerFragment.create(FrameUtils.getFramesByType(frameBean,
                        frameBean.getTypes().get(position).getType()));
            }
        });

        // Attaching the mediator links tabs to pages; each tab gets a custom view with the type's
        // display name.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View tabView = LayoutInflater.from(mActivity).inflate(R.layout.frame_type_tab, tab.view,
                        false);
                ((TextView) tabView.findViewById(R.id.tv_name)).setText(FrameTypeNameUtils.getTypeName(mActivity,
                        frameBean.getTypes().get(position).getType()));
                tab.setCustomView(tabView);
            }
        }).attach();
        // Opens on the tab holding the activity's current frame, if there is one.
        if (mActivity.getCurrentFrame() != null) {
            scrollToPosition(mActivity.getCurrentFrame());
        }
    }

}
