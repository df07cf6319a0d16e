/*
 * Shows a panel where the user picks a background image from a horizontal list of file paths and
 * previews it on the freestyle canvas. attach shows the panel and saves the canvas's current
 * background object, path and blur. Tapping an item applies that image to the canvas at once. Both
 * buttons end in the activity's back press, which reaches onBackPressed here; it restores the
 * saved background unless OK first made the current path the saved one. attach must run before any
 * back press, because it fills the fields that onBackPressed reads.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.base.ui.panel.control.BackHandler;
import decoration.SpacingItemDecoration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class BackgroundGroupView implements View.OnClickListener, BackHandler {
	private FreestyleActivity mActivity;

	private FreeStyleView mFreeStyleView;

	private BackgroundView mBackgroundView;

	// 打开BackgroundGroupView的按钮的序号
	private int openIndex;

	/**
	 * -1 means no item is marked. indexOf also gives -1 when the saved path is not in this group's
	 * list.
	 */
	private int mCurrentBackgroundIndex = -1;
	private BackgroundAdapter mAdapter;
	private View mView;

	private List<String> mFilePaths;

	private String resetBackgroundPath;
	private Object resetBackground;
	private int resetBackgroundBlurProgress;

	public BackgroundGroupView(FreestyleActivity activity, FreeStyleView freeStyleView, BackgroundView backgroundView, int index, List<String> filePaths, String groupName) {
		mActivity = activity;
		mFreeStyleView = freeStyleView;
		mBackgroundView = backgroundView;
		openIndex = index;
		mFilePaths = filePaths;

		mView = activity.getLayoutInflater().inflate(R.layout.background_group, null);

		// Consumes every touch so taps on empty parts of the panel do not reach the views beneath
		// it.
		mView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// 设置标题title
		((TextView) mView.findViewById(R.id.group_name)).setText(groupName);
		RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.background_recyclerview);

		int space = mActivity.getResources().getDimensionPixelSize(R.dimen.recycler_view_item_space);
		recyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false));

		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));

		mAdapter = new BackgroundAdapter();
		recyclerView.setAdapter(mAdapter);

		mView.findViewById(R.id.cancel_btn).setOnClickListener(this);
		mView.findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	public void attach(ThreeLevelManager manager) {
		manager.showViewWithCallback(this, mView);
		// 记录下打开前的背景信息
		resetBackground = mFreeStyleView.getBgObject();
		resetBackgroundPath = mFreeStyleView.getBackgroundImagePath();
		resetBackgroundBlurProgress = mFreeStyleView.getBackgroundBlurProgress();
		// Only a Bitmap background is re-created and looked up in the list. Any other background
		// object is saved unchanged and leaves no item marked.
		if (resetBackground instanceof Bitmap) {
			resetBackground = Bitmap.createBitmap((Bitmap) resetBackground);
			mCurrentBackgroundIndex = mFilePaths.indexOf(resetBackgroundPath);
		}
	}

	@Override
	public void onBackPressed() {
		// 如果退出界面时背景发生改变,就还原
		if (!resetBackgroundPath.equals(mFreeStyleView.getBackgroundImagePath())) {
			mFreeStyleView.setBackgroundObj(resetBackground);
			mFreeStyleView.setImagePath(resetBackgroundPath);
			mFreeStyleView.setBackgroundBlurProgress(resetBackgroundBlurProgress);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			// Saving the current path as the reset path makes the onBackPressed that follows find
			// no change, so the new background stays.
			resetBackgroundPath = mFreeStyleView.getBackgroundImagePath();
			mBackgroundView.setCurrentSelectIndex(openIndex);
			// fall through
		case R.id.cancel_btn:
			// On cancel the reset path still holds the value saved in attach, so the back press
			// restores the earlier background.
			mActivity.onBackPressed();
			break;
		}
	}

	private class BackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView imageIcon;
		private AppCompatImageView imageSelect;

		public BackgroundHolder(View itemView) {
			super(itemView);
			imageIcon = (ImageView) itemView.findViewById(R.id.image_icon);
			imageSelect = (AppCompatImageView) itemView.findViewById(R.id.image_select);
			itemView.setOnClickListener(this);
		}

		public void bind(int position) {
			ImageLoadUtils.loadImageWithError(mActivity, mFilePaths.get(position), imageIcon);
			// The mark is shown only on the row whose adapter position equals the selected index.
			// All other rows hide it, so recycled rows lose any stale mark.
			imageSelect.setVisibility((mCurrentBackgroundIndex == getAdapterPosition()) ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			// Rebinds the old row first so its mark is cleared before the new row is drawn as
			// selected.
			if (mCurrentBackgroundIndex >= 0) {
				mAdapter.notifyItemChanged(mCurrentBackgroundIndex);
			}
			mCurrentBackgroundIndex = getAdapterPosition();
			mAdapter.notifyItemChanged(mCurrentBackgroundIndex);
			((RequestBuilder) Glide.with(mActivity).asBitmap().dontAnimate()).load(mFilePaths.get(getAdapterPosition())).into(new BackgroundBitmapTarget(mFreeStyleView));
			mFreeStyleView.setImagePath(mFilePaths.get(getAdapterPosition()));
			// Every pick resets the blur to 125, whatever the earlier value was.
			mFreeStyleView.setBackgroundBlurProgress(125);
		}

	}

	private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundHolder> {

		@Override
		public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new BackgroundHolder(LayoutInflater.from(mActivity).inflate(R.layout.background_item, parent, false));
		}

		@Override
		public void onBindViewHolder(BackgroundHolder holder, int position) {
			holder.bind(position);
		}

		@Override
		public int getItemCount() {
			// The row count follows the list size, so an empty list shows no rows.
			return mFilePaths.size();
		}
	}
}
