/*
 * Lists the background choices for a freestyle collage and applies the chosen one to the
 * FreeStyleView. setData fills the shared groupFolders list in a fixed order: six built-in entries
 * (more, blur, custom image, color picker, solid color, gradient), then either the downloadable
 * groups parsed from the JSON stored in CameraPrefs or three placeholder groups when that JSON is
 * "0". BackgroundAdapter shows positions 0–3 with SingleHolder and later positions with
 * GroupHolder. A click either changes the view directly, opens a deeper panel through
 * ThreeLevelManager, or starts a download. currentSelectIndex marks the highlighted item, and
 * setCurrentSelectIndex redraws only the borders by sending a "check" payload.
 */
package com.prisario.photoeditor.ui.freestyle;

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
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.GroupFolder;
import com.prisario.photoeditor.model.download.ResourceVersionChecker;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.ui.download.SingleDownloadDialog;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FileUtils2;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.FilterNames;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import com.prisario.photoeditor.utils.image.BlurParams;
import com.lb.library.ToastUtils;
import com.lb.library.DensityUtils;
import decoration.SpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class BackgroundView extends FunctionBarAnimator implements View.OnClickListener {
    private BackgroundAdapter adapter;
    /**
     * Adapter position of the highlighted item. Both holders compare it with their own position in
     * setUpBorder. The constructor sets it to 5, the gradient entry, after the first setData.
     */
    private int currentSelectIndex;
    private final FreestyleActivity mActivity;
    /**
     * Created on the second tap of the blur item and reused after that. onImageBlurPickBack
     * forwards to it.
     */
    private BlurBackgroundView blurBackgroundView;
    private final FreeStyleView mFreeStyleView;
    private RecyclerView mRecyclerView;
    private ThreeLevelManager mThreeLevelView;
    private final View mView;
    /**
     * Shared by the adapter and both holders. Each entry's index is its adapter position, so
     * setData must keep the six built-in entries at indexes 0–5. The list is cleared and refilled
     * in place rather than replaced.
     */
    private List<GroupFolder> groupFolders;
    /**
     * Parsed in setData only when stored JSON exists. The download dialog and its success callback
     * index its backgrounds list by a folder's needDownloadIndex.
     */
    private DownloadBean downloadBean;

    /**
     * Names for the placeholder groups used when no resource JSON is stored. Each array index
     * doubles as that folder's needDownloadIndex and as the argument to getGroupImageUrl.
     */
    private int[] defaultDownloadBackgroundNameId = {R.string.cartoon, R.string.holo,
            R.string.cloth_pattern};

    private class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private GradientDrawable defaultBackground;
        private GradientDrawable pickerBackground;
        private GradientDrawable selectionBorder;
        /**
         * Field initializers run before the constructor body, so this pixel radius for 5dp is
         * ready when the constructor applies it to all three drawables.
         */
        private int cornerRadius = DensityUtils.dp2px(mActivity, 5.0F);

        // Positions 0-3 are single action items, the rest are background groups.
        @Override
        public int getItemViewType(int i) {
            // The type returned here picks the layout in onCreateViewHolder and the holder cast in
            // both onBindViewHolder overloads, so the three must agree.
            return i <= 3 ? 0 : 1;
        }

        /**
         * Builds three drawables that every holder shares: the normal item fill, the fill for the
         * color-picker item, and a 2dp this_blue stroke used as the selection foreground.
         * pickerBackground is re-tinted in place by SingleHolder.setUpBorder.
         */
        public BackgroundAdapter() {
            GradientDrawable gradientDrawable = new GradientDrawable();
            this.defaultBackground = gradientDrawable;
            gradientDrawable.setColor(-12895429);
            this.defaultBackground.setCornerRadius(cornerRadius);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            this.pickerBackground = gradientDrawable2;
            gradientDrawable2.setColor(-1);
            this.pickerBackground.setCornerRadius(cornerRadius);
            GradientDrawable gradientDrawable3 = new GradientDrawable();
            this.selectionBorder = gradientDrawable3;
            gradientDrawable3.setStroke(DensityUtils.dp2px(mActivity, 2.0F), ContextCompat.getColor(mActivity,
                    R.color.this_blue));
            this.selectionBorder.setCornerRadius(cornerRadius);
        }

        private void refreshCheckState() {
            // The "check" payload sends binding to the three-argument overload, which only updates
            // borders and does not reload text or images.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // groupFolders stays null until the first setData, which runs right after the adapter
            // is set.
            return groupFolders == null ? 0 : groupFolders.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            if (getItemViewType(i) == 0) {
                ((SingleHolder) holder).bind(i);
            } else {
                ((GroupHolder) holder).bind(i);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, List<Object> list) {
            // An empty payload list means a full bind, and the superclass routes it to the
            // two-argument overload. Any payload, such as "check", only refreshes the selection
            // styling.
            if (list.isEmpty()) {
                super.onBindViewHolder(holder, i, list);
            } else if (getItemViewType(i) == 0) {
                ((SingleHolder) holder).setUpBorder(i);
            } else {
                ((GroupHolder) holder).setUpBorder(i);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 0) {
                return new SingleHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_bg_single,
                        viewGroup, false));
            }
            return new GroupHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_group,
                    viewGroup, false));
        }
    }

    /**
     * Holder for positions 4 and above: the color and gradient entries and every downloadable
     * group.
     */
    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frame;
        private ImageView mGroupIcon;
        private TextView mGroupName;
        private ImageView mDownloadIcon;

        public GroupHolder(View view) {
            super(view);
            frame = (FrameLayout) view.findViewById(R.id.frame);
            mGroupIcon = (ImageView) view.findViewById(R.id.group_icon);
            mDownloadIcon = (ImageView) view.findViewById(R.id.download_icon);
            mGroupName = (TextView) view.findViewById(R.id.group_name);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // Clears any background left from an earlier use of this recycled view. Group items
            // show selection only through the frame's foreground.
            frame.setBackground(null);
            mGroupName.setText(groupFolders.get(position).getFolderName());
            mDownloadIcon.setVisibility(groupFolders.get(position).isNeedDownload() ? View.VISIBLE
                    : View.GONE);
            // Tags the icon with its position. The same tag key and position are passed to
            // ImageLoadUtils with each load below.
            mGroupIcon.setTag(R.id.group_icon, position);
            // Positions 4 and 5 are the solid-color and gradient entries from setData and use
            // bundled drawables. Later positions load the group's bgPath, which is either a cached
            // local file or a remote URL, with loading_fail as the fallback.
            if (position == 4) {
                ImageLoadUtils.loadRoundedResource(mActivity, R.drawable.background_color, 5, mGroupIcon, R.id.group_icon, position);
            } else if (position == 5) {
                ImageLoadUtils.loadRoundedResource(mActivity, R.drawable.background_gradient, 5, mGroupIcon, R.id.group_icon, position);
            } else {
                ImageLoadUtils.loadCircleImageWithTag(mActivity, groupFolders.get(position).getBgPath(), R.drawable.loading_fail, 5, mGroupIcon, R.id.group_icon, position);
            }
            setUpBorder(position);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // GroupHolder only serves positions from 4 up, so any tap here ends color-picker mode.
            if (adapterPosition != 3) {
                mActivity.onColorPickerEnd();
            }
            if (adapterPosition == 4) {
                new ColorBackgroundView(mActivity, mFreeStyleView, BackgroundView.this, adapterPosition).attach(mThreeLevelView);
            } else if (adapterPosition == 5) {
                new GradientBackgroundView(mActivity, mFreeStyleView, BackgroundView.this, adapterPosition).attach(mThreeLevelView);
            } else {
                // A group that still needs downloading takes one of two paths. Placeholder groups
                // from setData's fallback branch set no image paths, so they re-run the resource
                // check as a user request. Parsed groups open the download dialog for their index
                // in downloadBean.backgrounds.
                if (groupFolders.get(adapterPosition).isNeedDownload()) {
                    if (groupFolders.get(adapterPosition).getImagePaths() == null) {
                        upData(true);
                    } else {
                        new SingleDownloadDialog(
                                mActivity,
                                0,
                                downloadBean,
                                groupFolders.get(adapterPosition).getNeedDownloadIndex(),
                                new SingleDownloadDialog.DownloadDialogListener() {
                                    @Override
                                    public void onDownloadSuccess() {
                                        // After a download, local paths are rebuilt with the same
                                        // call setData uses for complete groups. The flag is
                                        // cleared and the item is rebound so its download icon is
                                        // hidden.
                                        int needDownloadIndex = groupFolders.get(adapterPosition).getNeedDownloadIndex();
                                        List<String> imagePaths = FileUtils.buildDownloadPaths(
                                                downloadBean.getBackgrounds().get(needDownloadIndex).getDataList(),
                                                downloadBean.getBackgrounds().get(needDownloadIndex).getGroup_name(), 0);
                                        groupFolders.get(adapterPosition).setImagePaths(imagePaths);
                                        groupFolders.get(adapterPosition).setNeedDownload(false);
                                        adapter.notifyItemChanged(adapterPosition);
                                    }

                                    @Override
                                    public void onOpenGroup() {
                                        // Reads the image paths at the moment the group is opened,
                                        // so it sees the local paths stored by onDownloadSuccess
                                        // when that has already run.
                                        new BackgroundGroupView(
                                                mActivity, mFreeStyleView, BackgroundView.this, adapterPosition,
                                                groupFolders.get(adapterPosition).getImagePaths(),
                                                groupFolders.get(adapterPosition).getFolderName()
                                        ).attach(mThreeLevelView);
                                    }
                                }).show();
                    }
                } else {
                    // A fully downloaded group opens straight into its panel without a dialog.
                    new BackgroundGroupView(
                            mActivity,
                            mFreeStyleView,
                            BackgroundView.this, adapterPosition,
                            groupFolders.get(adapterPosition).getImagePaths(),
                            groupFolders.get(adapterPosition).getFolderName()
                    ).attach(mThreeLevelView);
                }
            }
        }

        public void setUpBorder(int currentPosition) {
            frame.setForeground(currentSelectIndex == currentPosition ? adapter.selectionBorder : null);
        }
    }

    /**
     * Holder for the four action items at positions 0–3.
     */
    private class SingleHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private FrameLayout frame;
        private ImageView mGroupIcon;
        private ImageView mIvAdjustTips;
        private TextView mGroupName;

        public SingleHolder(View view) {
            super(view);
            frame = (FrameLayout) view.findViewById(R.id.frame);
            mGroupIcon = (ImageView) view.findViewById(R.id.group_icon);
            // Tip icon shown only while the blur item, at position 1, is selected.
            mIvAdjustTips = (ImageView) view.findViewById(R.id.iv_adjust_tips);
            mGroupName = (TextView) view.findViewById(R.id.group_name);
            view.setOnClickListener(this);
        }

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
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != 3) {
                mActivity.onColorPickerEnd();
            }
            // Position 0 opens MoreActivity with fixed arguments, position 2 launches the gallery
            // picker with request code 17, and position 3 starts color picking.
            if (adapterPosition == 0) {
                MoreActivity.openActivity(mActivity, 0, 2, 6);
            } else if (adapterPosition == 1) {
                // The first tap on blur, while it is not selected, applies the activity's first
                // blur picture and selects the item. A tap while it is already selected opens the
                // blur adjustment panel instead.
                if (currentSelectIndex != 1) {
                    String blurPath = mActivity.getBackgroundBlurPictures().get(0);
                    // Progress is read before setImagePath and written back after it, so the
                    // current level carries over to the new image. The radius is progress / 10, so
                    // 125 gives 12.5.
                    int backgroundBlurProgress = mFreeStyleView.getBackgroundBlurProgress();
                    mFreeStyleView.setImagePath(blurPath);
                    mFreeStyleView.setBackgroundBlurProgress(backgroundBlurProgress);
                    ImageLoadUtils.loadIntoTarget(
                            mActivity,
                            new BlurParams(backgroundBlurProgress / 10.0f, mActivity.getRsBlur()),
                            blurPath,
                            new BackgroundBitmapTarget(mFreeStyleView)
                    );
                    setCurrentSelectIndex(adapterPosition);
                    return;
                }
                if (blurBackgroundView == null) {
                    blurBackgroundView = new BlurBackgroundView(mActivity, mFreeStyleView);
                }
                blurBackgroundView.attach(mThreeLevelView);
            } else if (adapterPosition == 2) {
                IntentUtils.pickImage(mActivity, 17);
            } else if (adapterPosition == 3) {
                mActivity.onColorPickerStart();
            }
        }

        /**
         * The selected item gets the border. For the picker item, the swatch and icon are tinted
         * with LightingColorFilter(1, color): the multiplier 1 zeroes red and green and leaves
         * blue at most 1, so the result is essentially the added color.
         */
        public void setUpBorder(int i) {
            if (currentSelectIndex == i) {
                frame.setForeground(adapter.selectionBorder);
                mIvAdjustTips.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
                if (i == 3) {
                    // Assumes the view's background object is an Integer color whenever position 3
                    // is selected. setPickerColor stores that color through setColorBg before
                    // selecting 3.
                    int intValue = (Integer) mFreeStyleView.getBgObject();
                    adapter.pickerBackground.setColorFilter(new LightingColorFilter(1, intValue));
                    frame.setBackground(adapter.pickerBackground);
                    // Dark icon on light picked colors, white icon otherwise
                    mGroupIcon.setColorFilter(new LightingColorFilter(1, androidx.core.graphics.ColorUtils.calculateLuminance(intValue) >= 0.5 ? -16777216 : -1));
                    // Returns early so the default fill and icon reset below do not overwrite the
                    // picker styling.
                    return;
                }
            } else {
                frame.setForeground(null);
                mIvAdjustTips.setVisibility(View.GONE);
            }
            // Reached for unselected items and for selected items other than 3. It restores the
            // plain fill and clears the icon tint that a recycled holder may still carry from the
            // picker item.
            frame.setBackground(adapter.defaultBackground);
            mGroupIcon.setColorFilter(null);
        }
    }

    public BackgroundView(FreestyleActivity freeStyleActivity, FreeStyleView freeStyleView, ThreeLevelManager threeLevelManager) {
        super(freeStyleActivity);
        this.mActivity = freeStyleActivity;
        this.mFreeStyleView = freeStyleView;
        this.mThreeLevelView = threeLevelManager;
        // The layout is inflated without a parent and is only attached later, by show(true).
        View inflate = freeStyleActivity.getLayoutInflater().inflate(R.layout.freestyle_background_layout, null);
        this.mView = inflate;
        inflate.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackgroundView.this.mActivity.onBackPressed();
            }
        });
        int spacing = DensityUtils.dp2px(mActivity, 8.0F);
        this.mRecyclerView = (RecyclerView) this.mView.findViewById(R.id.recyclerView);
        // Orientation 0 makes the list horizontal.
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this.mActivity, 0, false));
        this.mRecyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true, false, spacing, spacing));
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter();
        this.adapter = backgroundAdapter;
        this.mRecyclerView.setAdapter(backgroundAdapter);
        // setData fills the list at once from stored data. upData then checks resource versions in
        // the background and calls setData again if that check succeeds.
        setData();
        upData(false);
        this.currentSelectIndex = 5;
    }

    /**
     * Compares each folder name with the localized form of the requested name. The first match
     * opens its group panel and scrolls the list to it. Returns whether a match was found.
     */
    private boolean openFolderFromList(String needOpenFolderName) {
        for (GroupFolder folder : groupFolders) {
            String folderName = folder.getFolderName();
            if (folderName.equals(FilterNames.getLocalizedFilterName(mActivity, needOpenFolderName))) {
                int position = this.groupFolders.indexOf(folder);
                new BackgroundGroupView(
                        mActivity,
                        mFreeStyleView,
                        this,
                        position,
                        groupFolders.get(position).getImagePaths(),
                        groupFolders.get(position).getFolderName()
                ).attach(this.mThreeLevelView);
                this.mRecyclerView.scrollToPosition(position);
                return true;
            }
        }
        return false;
    }

    /**
     * fromUser is passed through to the version checker. A failure shows the message resource it
     * reports. A success rebuilds the list through runOnUiThread, so the adapter is notified on
     * the main thread.
     */
    private void upData(boolean fromUser) {
        ResourceVersionChecker.checkInBackground(this.mActivity,
                new ResourceVersionChecker.ResourceCheckCallback() {
                    @Override
                    public void onFailed(int i) {
                        ToastUtils.show(mActivity, i);
                    }

                    @Override
                    public void onSucceed() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setData();
                            }
                        });
                    }
                }, fromUser);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Forwards a picked image to the blur panel created on the second blur tap.
     */
    public void onImageBlurPickBack(String path) {
        this.blurBackgroundView.onImageBlurPickBack(path);
    }

    /**
     * Applies a gallery image unblurred (radius 0.0) with the blur progress reset to 125, then
     * highlights the custom item at position 2.
     */
    public void onImageCustomPickBack(String path) {
        this.mFreeStyleView.setImagePath(path);
        this.mFreeStyleView.setBackgroundBlurProgress(125);
        ImageLoadUtils.loadIntoTarget(this.mActivity, new BlurParams(0.0f, this.mActivity.getRsBlur()), path, new BackgroundBitmapTarget(this.mFreeStyleView));
        setCurrentSelectIndex(2);
    }

    /**
     * Does nothing until the list and RecyclerView exist. When the name is not found, the list is
     * rebuilt from current prefs and files and the search is retried once. A second miss is
     * ignored.
     */
    public void openFolder(String needOpenFolderName) {
        if (this.groupFolders != null && this.mRecyclerView != null && !openFolderFromList(needOpenFolderName)) {
            setData();
            openFolderFromList(needOpenFolderName);
        }
    }

    /**
     * Stores the new selection and refreshes the borders of every item, so the old item loses its
     * border and the new one gains it.
     */
    public void setCurrentSelectIndex(int i) {
        this.currentSelectIndex = i;
        this.adapter.refreshCheckState();
    }

    /**
     * Rebuilds the list in place. The six built-in entries must come first, in this order, because
     * the holders and click handlers branch on hard-coded positions 0–5.
     */
    public void setData() {
        if (this.groupFolders == null) {
            this.groupFolders = new ArrayList<>();
        } else {
            this.groupFolders.clear();
        }
        GroupFolder folder = new GroupFolder();
        folder.setFolderName(this.mActivity.getResources().getString(R.string.background_more));
        this.groupFolders.add(folder);
        GroupFolder folder2 = new GroupFolder();
        folder2.setFolderName(this.mActivity.getResources().getString(R.string.photoeditor_main_blur));
        this.groupFolders.add(folder2);
        GroupFolder folder3 = new GroupFolder();
        folder3.setFolderName(this.mActivity.getResources().getString(R.string.photoeditor_custom));
        this.groupFolders.add(folder3);
        GroupFolder folder4 = new GroupFolder();
        folder4.setFolderName(this.mActivity.getResources().getString(R.string.photoeditor_color_picker));
        this.groupFolders.add(folder4);
        GroupFolder folder5 = new GroupFolder();
        folder5.setFolderName(this.mActivity.getResources().getString(R.string.photoeditor_color));
        this.groupFolders.add(folder5);
        GroupFolder folder6 = new GroupFolder();
        folder6.setFolderName(this.mActivity.getResources().getString(R.string.background_gradient));
        this.groupFolders.add(folder6);

        String background_resources = CameraPrefs.getInstance().getDataJson();
        // The stored value "0" means no resource JSON has been saved, which leads to the
        // placeholder groups below.
        if (!background_resources.equals("0")) {
            downloadBean = new Gson().fromJson(background_resources, DownloadBean.class);
            List<DownloadBean.GroupBean> backgrounds = downloadBean.getBackgrounds();

            // A parsed group at index k ends up at adapter position 6 + k. The thumbnail is cached
            // under groupDir, named by the hash code of its URL. If that file is missing, the
            // remote URL is shown now and a download into the cache file is started.
            for (int index = 0; index < backgrounds.size(); index++) {
                DownloadBean.GroupBean groupBean = backgrounds.get(index);
                String backgroundDirPath = DownloadUrls.backgroundDir + groupBean.getGroup_name();
                GroupFolder groupFolder = new GroupFolder();
                groupFolder.setFolderName(FilterNames.getLocalizedFilterName(mActivity, groupBean.getGroup_name()));

                String fileBaseUrl = DownloadUrls.groupDir + groupBean.getGroup_bg_url().hashCode();

                if (new File(fileBaseUrl).exists()) {
                    groupFolder.setBgPath(fileBaseUrl);
                } else {
                    groupFolder.setBgPath(DownloadUrls.resourceBaseUrl + groupBean.getGroup_bg_url());
                    DownloadHelper.downloadFileWithName(DownloadUrls.resourceBaseUrl + groupBean.getGroup_bg_url(), fileBaseUrl, true, null);
                }

                // A group whose files are all present in its background directory gets local paths
                // and no download flag. Otherwise it gets remote URLs and remembers its index into
                // downloadBean.backgrounds for the download dialog.
                if (FileUtils2.allFilesDownloaded(groupBean.getDataList(), backgroundDirPath)) {
                    groupFolder.setImagePaths(FileUtils.buildDownloadPaths(groupBean.getDataList(), groupBean.getGroup_name(), 0));
                    groupFolder.setNeedDownload(false);
                } else {
                    List<String> list = new ArrayList<>();
                    for (DownloadBean.GroupBean.DataListBean dataBean : groupBean.getDataList()) {
                        list.add(DownloadUrls.resourceBaseUrl + dataBean.getUrl());
                    }
                    groupFolder.setImagePaths(list);
                    groupFolder.setNeedDownload(true);
                    groupFolder.setNeedDownloadIndex(index);
                }
                this.groupFolders.add(groupFolder);
            }
        } else {
            // Without stored JSON, placeholder groups are added. They set no image paths, so
            // tapping one re-runs the resource check instead of opening a dialog.
            for (int i = 0; i < defaultDownloadBackgroundNameId.length; i++) {
                GroupFolder folder7 = new GroupFolder();
                folder7.setFolderName(this.mActivity.getResources().getString(defaultDownloadBackgroundNameId[i]));
                folder7.setBgPath(ImageLoadUtils.getGroupImageUrl(0, i));
                folder7.setNeedDownload(true);
                folder7.setNeedDownloadIndex(i);
                groupFolders.add(folder7);
            }
        }

        // Rebinds everything, because both the built-in entries and the group entries were
        // recreated.
        adapter.notifyDataSetChanged();

    }

    /**
     * Switches the background to a solid color chosen with the picker. The image path is cleared,
     * blur progress reset to 125, and the color stored as a picker color. If the picker item is
     * already selected, only that item is rebound to refresh its swatch; otherwise the selection
     * moves to it.
     */
    public void setPickerColor(int i) {
        this.mFreeStyleView.setImagePath("");
        this.mFreeStyleView.setBackgroundBlurProgress(125);
        this.mFreeStyleView.setColorBg(i, true);
        this.mFreeStyleView.setPickerColor(true);
        if (currentSelectIndex == 3) {
            this.adapter.notifyItemChanged(3, "check");
        } else {
            setCurrentSelectIndex(3);
        }
    }

    /**
     * needAdd is true the first time, to attach the inflated view to the function bar group. Later
     * calls only bring the already attached view to the front.
     */
    public void show(boolean needAdd) {
        super.show();
        if (needAdd) {
            this.mFunctionViewGroup.addView(this.mView);
        } else {
            this.mFunctionViewGroup.bringChildToFront(this.mView);
        }
    }
}
