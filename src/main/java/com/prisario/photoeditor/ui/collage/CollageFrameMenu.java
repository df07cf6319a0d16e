/*
 * Builds the collage frame picker: a tab bar over a ViewPager2 with one page per frame type. Frame
 * data loads on a background executor while the activity shows its processing state, and the pager
 * is filled on the UI thread only if a bean came back. lastFrame records the frame in use when the
 * menu is shown or confirmed; hide puts it back if the collage shows a different one, so frames
 * previewed through useFrame stay only after confirm.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.fragment.pager.CollageFramePagerFragment;
import com.prisario.photoeditor.utils.FrameTypeNameUtils;
import com.prisario.photoeditor.utils.FrameUtils;
import com.lb.library.ScreenUtil;

import com.prisario.photoeditor.utils.BackgroundExecutor;
import menu.MenuView;
import app.res.ViewIds;
import res.Layouts;

import java.util.List;

public class CollageFrameMenu implements MenuView, View.OnClickListener {
	private CollageActivity mActivity;
	private View view;
	private ViewPager2 viewPager;
	private TabLayout tabLayout;
	private FrameBean.Frame lastFrame;
	private FrameBean frameBean;

	public CollageFrameMenu(CollageActivity activity) {
		this.mActivity = activity;
		view = activity.getLayoutInflater().inflate(Layouts.layout_menu_collage_frame, null);
		view.findViewById(ViewIds.btn_shop).setOnClickListener(this);
		view.findViewById(ViewIds.btn_confirm).setOnClickListener(this);
		tabLayout = view.findViewById(ViewIds.tab_layout);
		viewPager = view.findViewById(ViewIds.view_pager);
		// Paired with processing(false) in the UI-thread callback, which runs whether or not
		// loading succeeded.
		mActivity.processing(true);
		BackgroundExecutor.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// frameBean is written on the worker thread and read only after runOnUiThread
				// hands control back to the UI thread.
				frameBean = FrameUtils.loadFrameBean(mActivity);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mActivity.processing(false);
						// A null bean leaves the pager without an adapter, so no tabs or pages
						// appear.
						if (frameBean != null)
							setData();
					}
				});

			}
		});
	}

	private void scrollToPosition(FrameBean.Frame frame) {
		if (frame == null)
			return;
		// A negative index means the frame's type is not in the bean, and the pager stays where it
		// is.
		int pos = FrameUtils.getTypeIndex(frameBean, frame);
		if (pos >= 0)
			viewPager.setCurrentItem(pos);
	}

	private void setData() {
		viewPager.setAdapter(new FragmentStateAdapter(mActivity) {
			@Override
			public int getItemCount() {
				return frameBean.getTypes().size();
			}

			@Override
			public Fragment createFragment(int position) {
				// Each page gets only the frames of the type at its position.
				return CollageFramePagerFragment.create(FrameUtils.getFramesByType(frameBean, frameBean.getTypes().get(position).getType()));
			}
		});
		new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
			@Override
			public void onConfigureTab(TabLayout.Tab tab, int position) {
				// The tab view is inflated against tab.view for layout params but not attached;
				// setCustomView adds it.
				View view = LayoutInflater.from(mActivity).inflate(Layouts.layout_frame_name, tab.view, false);
				TextView nameView = view.findViewById(ViewIds.tab_name);
				nameView.setText(FrameTypeNameUtils.getTypeName(mActivity, frameBean.getTypes().get(position).getType()));
				tab.setCustomView(view);
			}
		}).attach();
		// Opens on the tab of the frame type now applied, falling back to tab 0 if no type
		// matches; false skips the scroll animation.
		if (null != mActivity.collageFrameView.getFrame()) {
			List<FrameBean.Type> types = frameBean.getTypes();
			int flag = 0;
			for (int i = 0; i < types.size(); i++) {
				if (types.get(i).getType().equals(mActivity.collageFrameView.getFrame().getType())) {
					flag = i;
					break;
				}
			}
			viewPager.setCurrentItem(flag, false);
		}
	}

	@Override
	public int getMenuHeight() {
		// Forty percent of screen height, e.g. 2000 px gives 800 px.
		return (int) (0.4f * ScreenUtil.getScreenHeight(mActivity));
	}

	@Override
	public View getMenuView() {
		return view;
	}

	@Override
	public void hide() {
		// Compares references, so only a different Frame object triggers the restore.
		if (lastFrame != mActivity.collageFrameView.getFrame())
			mActivity.collageFrameView.setFrame(lastFrame);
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
		int id = v.getId();
		if (id == ViewIds.btn_confirm) {
			lastFrame = mActivity.collageFrameView.getFrame();
			mActivity.hideMenu();
		} else if (id == ViewIds.btn_shop) {
			ShopActivity.openActivity(mActivity, 1, 5, false, 36);
		}
	}

	@Override
	public void show() {
		lastFrame = mActivity.collageFrameView.getFrame();
	}

	public void useFrame(FrameBean.Frame frame) {
		// A null frame is ignored, leaving the current frame and tab unchanged.
		if (frame != null) {
			mActivity.collageFrameView.setFrame(frame);
			scrollToPosition(frame);
		}
	}
}
