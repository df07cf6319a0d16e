/*
 * Builds and drives a horizontal strip of background choices for a collage editor and applies the
 * chosen background to the JigsawModelLayout. setData rebuilds the shared groupFolders list: six
 * fixed entries come first, then downloadable groups read from stored JSON, or three placeholder
 * groups when no JSON is stored. currentSelectIndex is shared by the outer class and both holder
 * types, and changing it through setCurrentSelectIndex redraws only the borders of every row. A
 * click applies a background directly, starts a gallery pick or the color picker in the activity,
 * or attaches a sub-panel to the ThreeLevelCollageView. Pick results come back through
 * onImageBlurPickBack and onImageCustomPickBack.
 */
package com.prisario.photoeditor.ui.collage;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.GroupFolder;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.model.download.ResourceVersionChecker;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.ui.download.SingleDownloadDialog;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FileUtils2;
import com.prisario.photoeditor.utils.FilterNames;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import com.prisario.photoeditor.utils.image.BlurParams;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;
import decoration.SpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class BackgroundView implements View.OnClickListener {

	private final GridCollageActivity mActivity;
	private View mView;
	private RecyclerView mRecyclerView;
	private BackgroundAdapter adapter;
	private final JigsawModelLayout mCollageView;
	private List<GroupFolder> groupFolders;
	/**
	 * Position in groupFolders whose row gets the selection stroke. Positions 0 to 5 are fixed
	 * (more, blur, custom, picker, color, gradient), and downloadable groups start at 6.
	 */
	private int currentSelectIndex;
	/**
	 * Created lazily on the second tap of the blur entry, so it must exist before
	 * onImageBlurPickBack is called.
	 */
	private BlurBackgroundView blurBackgroundView;
	/**
	 * Names of the placeholder groups shown when no JSON is stored. Each array index also becomes
	 * the folder's needDownloadIndex and selects its group image URL.
	 */
	private int[] defaultDownloadBackgroundNameId = new int[] {R.string.cartoon, R.string.holo,R.string.cloth_pattern };
	private ThreeLevelCollageView mThreeLevelView;
	/**
	 * Parsed in setData from stored JSON and stays null when none is stored. Placeholder folders
	 * keep null imagePaths, so a click on one runs upData(true) and never reaches the dialog that
	 * needs this bean.
	 */
	private DownloadBean downloadBean;

	public BackgroundView(GridCollageActivity activity, JigsawModelLayout collageView,
						  ThreeLevelCollageView threeLevelCollageView) {
		this.mActivity = activity;
		mCollageView = collageView;
		mThreeLevelView = threeLevelCollageView;
		// Inflated without a parent; it joins the screen only through attach.
		mView = activity.getLayoutInflater().inflate(R.layout.collage_background_layout, null);
		final int space = DensityUtils.dp2px(mActivity, 8.0f);
		mRecyclerView = mView.findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
		layoutManager.setOrientation(RecyclerView.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
		adapter = new BackgroundAdapter();
		mRecyclerView.setAdapter(adapter);
		// setData fills the list synchronously, and upData(false) then starts a background version
		// check whose success reruns setData on the UI thread.
		setData();
		upData(false);
		// Assigned last so the color entry starts selected. Rows are bound only at layout, which
		// cannot happen before attach adds the view.
		currentSelectIndex = 4;
	}

	public void attach(FrameLayout layout) {
		layout.addView(mView);
	}

	public void bringToFront(FrameLayout layout) {
		layout.bringChildToFront(mView);
	}

	@Override
	public void onClick(View v) {
	}

	public void onImageBlurPickBack(String path) {
		blurBackgroundView.onImageBlurPickBack(path);
	}

	/**
	 * Stores the path and resets the stored blur progress to 125. The first BlurParams argument is
	 * 0 here, while the blur entry passes progress / 10.
	 */
	public void onImageCustomPickBack(String path) {
		mCollageView.setBackgroundImagePath(path);
		mCollageView.setBackgroundBlurProgress(125);
		ImageLoadUtils.loadIntoTarget(mActivity, new BlurParams(0, mActivity.getRsBlur()), path,new BackgroundBitmapTarget(mCollageView));
		setCurrentSelectIndex(2);
	}

	/**
	 * If the name is not found, or the matching folder has no image paths yet, the list is rebuilt
	 * and the lookup is tried once more.
	 */
	public void openFolder(String folderName) {
		if (groupFolders != null && mRecyclerView != null) {
			if (!openFolderFromList(folderName)) {
				setData();
				openFolderFromList(folderName);
			}
		}
	}

	/**
	 * Compares the localized form of folderName with each display name and stops at the first
	 * match. It returns false for a match with null imagePaths (fixed or placeholder entries), or
	 * true after attaching the group panel and scrolling to it.
	 */
	private boolean openFolderFromList(String folderName) {
		for (int i = 0; i < groupFolders.size(); i++) {
			if (groupFolders.get(i).getFolderName().equals(FilterNames.getLocalizedFilterName(mActivity,folderName))) {
				int index = groupFolders.indexOf(groupFolders.get(i));
				if (groupFolders.get(index).getImagePaths() == null) {
					return false;
				}
				new BackgroundGroupView(mActivity, mCollageView, this, index, groupFolders.get(index).getImagePaths(), groupFolders.get(index).getFolderName()).attach(mThreeLevelView);
				mRecyclerView.scrollToPosition(index);
				return true;
			}
		}
		return false;
	}

	/**
	 * Every row is rebound with the "check" payload, so the old and new selections both update
	 * without reloading icons.
	 */
	public void setCurrentSelectIndex(int currentSelectIndex) {
		this.currentSelectIndex = currentSelectIndex;
		adapter.refreshChecked();
	}


	/**
	 * The order of the six fixed entries must match the hard-coded positions in getItemViewType
	 * and both holders; adding or reordering entries shifts every click and icon.
	 */
	public void setData() {
		if (groupFolders == null) {
			groupFolders = new ArrayList<>();
		} else {
			groupFolders.clear();
		}
		GroupFolder moreFolder = new GroupFolder();
		moreFolder.setFolderName(mActivity.getResources().getString(R.string.background_more));
		groupFolders.add(moreFolder);
		GroupFolder blurFolder = new GroupFolder();
		blurFolder.setFolderName(mActivity.getResources().getString(R.string.photoeditor_main_blur));
		groupFolders.add(blurFolder);
		GroupFolder customFolder = new GroupFolder();
		customFolder.setFolderName(mActivity.getResources().getString(R.string.photoeditor_custom));
		groupFolders.add(customFolder);
		GroupFolder pickerFolder = new GroupFolder();
		pickerFolder.setFolderName(mActivity.getResources().getString(R.string.photoeditor_color_picker));
		groupFolders.add(pickerFolder);
		GroupFolder colorFolder = new GroupFolder();
		colorFolder.setFolderName(mActivity.getResources().getString(R.string.photoeditor_color));
		groupFolders.add(colorFolder);
		GroupFolder gradientFolder = new GroupFolder();
		gradientFolder.setFolderName(mActivity.getResources().getString(R.string.background_gradient));
		groupFolders.add(gradientFolder);

		// The string "0" is treated as nothing stored; any other value must parse to a
		// DownloadBean with a backgrounds list.
		String movieListJson = CameraPrefs.getInstance().getDataJson();
		if (!movieListJson.equals("0")) {
			downloadBean = new Gson().fromJson(movieListJson, DownloadBean.class);
			List<DownloadBean.GroupBean> groupBeanList = downloadBean.getBackgrounds();
			for (int i = 0; i < groupBeanList.size(); i++) {
				DownloadBean.GroupBean bean = groupBeanList.get(i);
				// Directory where this group's downloaded files are expected.
				String localPath = DownloadUrls.backgroundDir
										+ bean.getGroup_name();
				GroupFolder groupFolder = new GroupFolder();
				groupFolder.setFolderName(FilterNames.getLocalizedFilterName(mActivity,bean.getGroup_name()));
				// The cached icon file is named by the hashCode of the remote icon path. If it is
				// missing, the row shows the remote URL and a download to that cache path starts,
				// so a later setData finds the file.
				String url = DownloadUrls.groupDir + bean.getGroup_bg_url().hashCode();
				boolean iconExists = new File(url).exists();
				if (iconExists) {
					groupFolder.setBgPath(url);
				} else {
					groupFolder.setBgPath(DownloadUrls.resourceBaseUrl + bean.getGroup_bg_url());
					DownloadHelper.downloadFileWithName(
												DownloadUrls.resourceBaseUrl + bean.getGroup_bg_url(),
												url, true, null);
												
				}
				// Fully downloaded groups get local paths. Otherwise the row holds remote URLs and
				// records i, its index in getBackgrounds(), which the download dialog and
				// onDownloadSuccess use to find the GroupBean.
				if (FileUtils2.allFilesDownloaded(bean.getDataList(), localPath)) {
					groupFolder.setImagePaths(FileUtils.buildDownloadPaths(bean.getDataList(), bean.getGroup_name(), 0));
					groupFolder.setNeedDownload(false);
				} else {
					List<String> list = new ArrayList<>();
					for (DownloadBean.GroupBean.DataListBean dataList : bean.getDataList()) {
						String urlString = DownloadUrls.resourceBaseUrl + dataList.getUrl();
						list.add(urlString);
					}
					groupFolder.setImagePaths(list);
					groupFolder.setNeedDownload(true);
					groupFolder.setNeedDownloadIndex(i);
				}
				groupFolders.add(groupFolder);
			}
		} else {
			// Placeholders get no image paths, which routes their click to a forced resource
			// check.
			for (int i = 0; i < defaultDownloadBackgroundNameId.length; i++) {
				GroupFolder groupFolder = new GroupFolder();
				groupFolder.setFolderName(mActivity.getResources().getString(defaultDownloadBackgroundNameId[i]));
				groupFolder.setBgPath(ImageLoadUtils.getGroupImageUrl(0, i));
				groupFolder.setNeedDownload(true);
				groupFolder.setNeedDownloadIndex(i);
				groupFolders.add(groupFolder);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * force is passed straight to the checker. On success the list is rebuilt on the UI thread; on
	 * failure the int message is shown as a toast.
	 */
	private void upData(boolean force) {
		ResourceVersionChecker.checkInBackground(mActivity, new ResourceVersionChecker.ResourceCheckCallback() {
			
			@Override
			public void onSucceed() {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setData();
					}
				});
			}
			
			@Override
			public void onFailed(int message) {
				ToastUtils.show(mActivity, message);
			}
		}, force);
	}

	/**
	 * Clears any image background before applying the color. If the picker row is already
	 * selected, only that row is refreshed so its swatch shows the new color; otherwise selecting
	 * it refreshes every row.
	 */
	public void setPickerColor(int color) {
		mCollageView.setBackgroundImagePath("");
		mCollageView.setBackgroundBlurProgress(125);
		mCollageView.setBackgroundColor(color);
		mCollageView.setPickerBgColor(true);
		if (currentSelectIndex == 3) {
			adapter.notifyItemChanged(3, "check");
		} else {
			setCurrentSelectIndex(3);
		}
	}


	private class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


		/**
		 * The drawables are shared by all holders. strokeDrawable is the selection border, and
		 * whiteDrawable is retinted for the picker row each time it is drawn as selected.
		 */
		private int cornerRadius;
		private GradientDrawable solidDrawable;
		private GradientDrawable strokeDrawable;
		private GradientDrawable whiteDrawable;

		public BackgroundAdapter() {
			cornerRadius = DensityUtils.dp2px(mActivity, 5.0f);
			solidDrawable = new GradientDrawable();
			solidDrawable.setColor(0xFF3B3B3B);
			solidDrawable.setCornerRadius(cornerRadius);
			whiteDrawable = new GradientDrawable();
			whiteDrawable.setColor(0xFFFFFFFF);
			whiteDrawable.setCornerRadius(cornerRadius);
			strokeDrawable = new GradientDrawable();
			strokeDrawable.setStroke(DensityUtils.dp2px(mActivity, 2.0f), ContextCompat.getColor(mActivity, R.color.this_blue));
			strokeDrawable.setCornerRadius(cornerRadius);
		}


		/**
		 * The "check" payload sends rows through the partial bind, which only calls setUpBorder.
		 */
		private void refreshChecked() {
			notifyItemRangeChanged(0, getItemCount(), "check");
		}

		@Override
		public int getItemCount() {
			return groupFolders == null ? 0 : groupFolders.size();
		}

		// The first four entries (more, blur, custom, picker) use the single layout
		@Override
		public int getItemViewType(int position) {
			// Positions 4 and 5 (color and gradient) use the group layout along with the
			// downloaded groups.
			if (position <= 3) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (getItemViewType(position) == 0) {
				((SingleHolder) holder).bind(position);
			} else {
				((GroupHolder) holder).bind(position);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
			// With no payload, the superclass call ends in the two-argument onBindViewHolder for a
			// full bind.
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, position, payloads);
			} else {
				if (getItemViewType(position) == 0) {
					((SingleHolder) holder).setUpBorder(position);
				} else {
					((GroupHolder) holder).setUpBorder(position);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 0) {
				return new SingleHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_bg_single, parent, false));
			} else {
				return new GroupHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_group, parent, false));
			}
		}
	}

	private class SingleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView mIvAdjustTips;
		private TextView mGroupName;
		private FrameLayout frame;
		private ImageView mGroupIcon;

		public SingleHolder(View itemView) {
			super(itemView);
			frame = itemView.findViewById(R.id.frame);
			mGroupIcon = itemView.findViewById(R.id.group_icon);
			mIvAdjustTips = itemView.findViewById(R.id.iv_adjust_tips);
			mGroupName = itemView.findViewById(R.id.group_name);
			itemView.setOnClickListener(this);
		}

		/**
		 * Loads the fixed vector icon for positions 0 to 3; the position is also stored as a tag
		 * on the icon.
		 */
		public void bind(int position) {
			mGroupName.setText(groupFolders.get(position).getFolderName());
			mGroupIcon.setTag(R.id.group_icon, position);
			if (position == 0) {
				ImageLoadUtils.loadResource(mActivity, R.drawable.vector_resource_more, mGroupIcon, R.id.group_icon, position);
			} else if (position == 1) {
				ImageLoadUtils.loadResource(mActivity, R.drawable.vector_background_blur, mGroupIcon, R.id.group_icon, position);
			} else if (position == 2) {
				ImageLoadUtils.loadResource(mActivity, R.drawable.vector_pick_image_from_gallery, mGroupIcon, R.id.group_icon, position);
			} else if (position == 3) {
				ImageLoadUtils.loadResource(mActivity, R.drawable.vector_color_picker, mGroupIcon, R.id.group_icon, position);
			}
			setUpBorder(position);
		}

		@Override
		public void onClick(View v) {
			// Every row except the picker ends color-picker mode before handling its own action.
			int position = getAdapterPosition();
			if (position != 3) {
				mActivity.onColorPickerEnd();
			}
			if (position == 0) {
				MoreActivity.openActivity(mActivity, 0, 2, 6);
			} else if (position == 1) {
				// The first tap applies a blur and selects the row; a second tap while it is
				// selected opens the blur settings panel. For example, the stored progress 125
				// gives a blur value of 12.5f.
				if (currentSelectIndex == 1) {
					if (blurBackgroundView == null) {
						blurBackgroundView = new BlurBackgroundView(mActivity, mCollageView);
					}
					blurBackgroundView.attach(mThreeLevelView);
				} else {
					// Requires the activity's blur picture list to be non-empty.
					String path = mActivity.getBackgroundBlurPictures().get(0);
					int progress = mCollageView.getBackgroundBlurProgress();
					mCollageView.setBackgroundImagePath(path);
					mCollageView.setBackgroundBlurProgress(progress);
					ImageLoadUtils.loadIntoTarget(mActivity, new BlurParams(progress / 10.0f, mActivity.getRsBlur()), path, new BackgroundBitmapTarget(mCollageView));
					setCurrentSelectIndex(position);
				}
			} else if (position == 2) {
				// Request code 17 tags the gallery result in the activity.
				IntentUtils.pickImage(mActivity, 17);
			} else if (position == 3) {
				// The picked color arrives later through setPickerColor.
				mActivity.onColorPickerStart();
			}
		}

		/**
		 * The adjust tip shows only on the selected blur row.
		 */
		public void setUpBorder(int position) {
			if (currentSelectIndex == position) {
				frame.setForeground(adapter.strokeDrawable);
				if (position == 1) {
					mIvAdjustTips.setVisibility(View.VISIBLE);
				} else {
					mIvAdjustTips.setVisibility(View.GONE);
				}

				if (position == 3) {
					// When the picker row is selected, the background object holds the int color
					// set by setPickerColor.
					int color = (int) mCollageView.getBackgroundObj();
					// A multiply color of 1 leaves red and green at 0 and blue at 1 out of 255 of
					// the original, so the added color alone sets the swatch.
					adapter.whiteDrawable.setColorFilter(new LightingColorFilter(1, color));
					frame.setBackground(adapter.whiteDrawable);
					// Black icon on light swatches, white on dark. For example, yellow 0xFFFFFF00
					// has a luminance of about 0.93, so the icon turns black.
					int dstColor = androidx.core.graphics.ColorUtils.calculateLuminance(color) >= 0.5 ? Color.BLACK : Color.WHITE;
					mGroupIcon.setColorFilter(new LightingColorFilter(1, dstColor));
					// Returns early so the reset below does not replace the tinted swatch.
					return;
				}
			} else {
				frame.setForeground(null);
				mIvAdjustTips.setVisibility(View.GONE);
			}
			// Restores the dark fill and clears the icon tint, so a recycled view last styled as
			// the picker swatch is reset.
			frame.setBackground(adapter.solidDrawable);
			mGroupIcon.setColorFilter(null);
		}
	}

	private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private FrameLayout frame;
		private ImageView mGroupIcon;
		private ImageView mDownloadIcon;
		private TextView mGroupName;

		public GroupHolder(View itemView) {
			super(itemView);
			frame = itemView.findViewById(R.id.frame);
			mGroupIcon = itemView.findViewById(R.id.group_icon);
			mDownloadIcon = itemView.findViewById(R.id.download_icon);
			mGroupName = itemView.findViewById(R.id.group_name);
			itemView.setOnClickListener(this);
		}

		/**
		 * The download badge follows needDownload. Rows 4 and 5 use local drawables, and other
		 * rows load bgPath (cached file or remote URL) with loading_fail as the fallback.
		 */
		public void bind(int position) {
			frame.setBackground(null);
			mGroupName.setText(groupFolders.get(position).getFolderName());
			mDownloadIcon.setVisibility(groupFolders.get(position).isNeedDownload() ? View.VISIBLE : View.GONE);
			mGroupIcon.setTag(R.id.group_icon, position);
			if (position == 4) {
				ImageLoadUtils.loadRoundedResource(mActivity, R.drawable.background_color, 5, mGroupIcon, R.id.group_icon, position);
			} else if (position == 5) {
				ImageLoadUtils.loadRoundedResource(mActivity, R.drawable.background_gradient, 5, mGroupIcon, R.id.group_icon, position);
			} else {
				ImageLoadUtils.loadCircleImageWithTag(mActivity, groupFolders.get(position).getBgPath(),
									R.drawable.loading_fail, 5,
									mGroupIcon, R.id.group_icon, position);
			}
			setUpBorder(position);
		}

		@Override
		public void onClick(View v) {
			// Rows 4 and 5 open editing panels and receive their position. Other rows open the
			// group panel, or first go through a forced check or download.
			int position = getAdapterPosition();
			if (position != 3) {
				mActivity.onColorPickerEnd();
			}
			if (position == 4) {
				new ColorBackgroundView(mActivity, mCollageView, BackgroundView.this, position).attach(mThreeLevelView);
			} else if (position == 5) {
				new GradientBackgroundView(mActivity, mCollageView, BackgroundView.this, position).attach(mThreeLevelView);
			} else if (groupFolders.get(position).isNeedDownload()) {
				if (groupFolders.get(position).getImagePaths() == null) {
					upData(true);
				} else {
					new SingleDownloadDialog(mActivity, 0, downloadBean,
							groupFolders.get(position).getNeedDownloadIndex(),
							new SingleDownloadDialog.DownloadDialogListener() {

								@Override
								public void onOpenGroup() {
									new BackgroundGroupView(mActivity, mCollageView, BackgroundView.this, position, groupFolders.get(position).getImagePaths(), groupFolders.get(position).getFolderName()).attach(mThreeLevelView);
								}

								@Override
								public void onDownloadSuccess() {
									// Rebuilds local paths from the GroupBean at
									// needDownloadIndex. It then clears the flag and rebinds the
									// row so the download badge hides.
									List<DownloadBean.GroupBean> realModelList = downloadBean.getBackgrounds();
									int needDownloadIndex= groupFolders.get(position).getNeedDownloadIndex();
									List<String> data = FileUtils.buildDownloadPaths(realModelList.get(needDownloadIndex).getDataList(), realModelList.get(needDownloadIndex).getGroup_name(), 0);
									groupFolders.get(position).setImagePaths(data);
									groupFolders.get(position).setNeedDownload(false);
									adapter.notifyItemChanged(position);
								}
							}).show();
				}
			} else {
				new BackgroundGroupView(mActivity, mCollageView, BackgroundView.this, position, groupFolders.get(position).getImagePaths(), groupFolders.get(position).getFolderName()).attach(mThreeLevelView);
			}
		}


		/**
		 * Group rows only toggle the stroke; their background was cleared in bind.
		 */
		public void setUpBorder(int position) {
			frame.setForeground(currentSelectIndex == position ? adapter.strokeDrawable : null);
		}
	}
}
