/*
 * Builds and drives the background picker row of the fit editor. The row starts with six fixed
 * entries (more, blur, custom photo, color picker, solid color, gradient). After them come
 * downloadable background groups read from the stored resource JSON, or three placeholder groups
 * when none is stored. A tap either changes the FitView background directly or opens a
 * second-level panel attached to the shared FitTwoLevelView. selectedIndex holds the highlighted
 * position and is redrawn through the adapter's "check" payload, which rebinds only borders.
 * loadFolders rebuilds the whole list; it runs again after a background resource check succeeds,
 * or when a lookup by folder name fails.
 */
package com.prisario.photoeditor.ui.fit;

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
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.GroupFolder;
import com.prisario.photoeditor.fragment.FitFragment;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.model.download.ResourceVersionChecker;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.prisario.photoeditor.ui.download.SingleDownloadDialog;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import com.prisario.photoeditor.utils.image.BlurParams;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FileUtils2;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.FilterNames;
import com.lb.library.ToastUtils;
import com.lb.library.DensityUtils;

import decoration.SpacingItemDecoration;
import androidx.core.graphics.ColorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class FitBgView {

    /**
     * String resources naming the three placeholder groups used when no resource JSON is stored.
     * Their order also gives the index passed to the group image URL and used as each
     * placeholder's download index.
     */
    private int[] bgNameIds = {
            R.string.cartoon,
            R.string.holo,
            R.string.cloth_pattern
    };
    private RecyclerView recyclerView;
    private FitTwoLevelView twoLevelView;
    private PhotoEditorActivity activity;
    private FitFragment fragment;
    private FitView fitView;
    private List<GroupFolder> groupFolders;
    private BgAdapter adapter;
    /**
     * Adapter position of the highlighted item: 1 is blur, 2 the custom photo and 3 the color
     * picker. It is set to 1 at the end of construction, after the list is built.
     */
    private int selectedIndex;
    private View rootView;
    /**
     * Parsed resource list, assigned only when stored JSON exists. The download dialog and its
     * success callback read groups from it by download index.
     */
    private DownloadBean downloadBean;
    /**
     * Created on the first tap of an already selected blur item and reused after that.
     */
    private FitBlurBgView blurView;

    /**
     * The list is filled from stored data at once, so groupFolders is never null afterwards. A
     * background version check follows, and when it succeeds it rebuilds the list on the UI
     * thread; this first check is started with showToast false.
     */
    public FitBgView(PhotoEditorActivity activity, FitFragment fragment, FitTwoLevelView twoLevelView, FitView fitView) {
        this.activity = activity;
        this.fragment = fragment;
        this.twoLevelView = twoLevelView;
        this.fitView = fitView;
        // Inflated without a parent; addToLayout attaches it later.
        rootView = activity.getLayoutInflater().inflate(R.layout.fit_layout_bg, null);
        int spacing = DensityUtils.dp2px(this.activity, 8.0F);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, true, false, spacing, spacing));
        adapter = new BgAdapter();
        recyclerView.setAdapter(adapter);
        loadFolders();
        loadBackgroundList(false);
        selectedIndex = 1;
    }

    /**
     * Walks the folders in order and compares each display name with the localized form of the
     * given name. For the first match it opens the group panel and scrolls the row to that folder.
     * When nothing matches it returns false and leaves the UI unchanged.
     */
    private boolean showFolderByName(String selectFolderName) {
        for (GroupFolder folder : groupFolders) {
            if (folder.getFolderName().equals(FilterNames.getLocalizedFilterName(activity, selectFolderName))) {
                int groupIndex = groupFolders.indexOf(folder);
                new FitBgGroupView(activity, fitView, this, groupIndex,
                        groupFolders.get(groupIndex).getImagePaths(), groupFolders.get(groupIndex).getFolderName()).attach(twoLevelView);
                recyclerView.scrollToPosition(groupIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * A failure toasts the string resource from the checker, and showToast is passed straight to
     * the checker. Success reloads the folders through runOnUiThread, because loadFolders touches
     * the adapter.
     */
    private void loadBackgroundList(boolean showToast) {
        ResourceVersionChecker.checkInBackground(activity, new ResourceVersionChecker.ResourceCheckCallback() {
            @Override
            public void onFailed(int strId) {
                ToastUtils.show(activity, strId);
            }

            @Override
            public void onSucceed() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFolders();
                    }
                });
            }
        }, showToast);
    }

    public void addToLayout(FrameLayout layout) {
        layout.addView(rootView);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(rootView);
    }

    /**
     * Forwards to the blur panel, so blurView must already exist, created by a tap on the selected
     * blur item.
     */
    public void onBlurPicked(String imagePath) {
        blurView.onImageBlurPickBack(imagePath);
    }

    /**
     * Shows the image at path as a sharp background: the stored blur progress is reset to 125, but
     * the bitmap itself is loaded with radius 0. The custom-photo entry (position 2) then becomes
     * selected.
     */
    public void applyImageBackground(String path) {
        fitView.setBackgroundImagePath(path);
        fitView.setBackgroundBlurProgress(125);
        ImageLoadUtils.loadIntoTarget(activity, new BlurParams(0.0F, activity.getRsBlur()), path,
                new BackgroundBitmapTarget(fitView));
        setSelectedIndex(2);
    }

    /**
     * Does nothing before the list and recycler exist. On a miss the list is rebuilt from the
     * stored JSON, which may now hold the group, and the lookup runs once more. A second miss is
     * ignored.
     */
    public void selectFolder(final String selectFolderName) {
        if (groupFolders == null || recyclerView == null) {
            return;
        }
        if (!showFolderByName(selectFolderName)) {
            loadFolders();
            showFolderByName(selectFolderName);
        }
    }

    /**
     * Redraws only borders, not icons or names.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        adapter.refreshChecked();
    }

    /**
     * Rebuilds the list from scratch. Positions 0-3 are the single items and 4-5 the color and
     * gradient groups, which is what the view types and the fixed positions in both holders
     * assume, so the order of these six must not change. Ends with a full data-set change.
     */
    public void loadFolders() {
        groupFolders = new ArrayList<>();

        GroupFolder bg0 = new GroupFolder();
        bg0.setFolderName(activity.getResources().getString(R.string.background_more));
        groupFolders.add(bg0);

        GroupFolder bg1 = new GroupFolder();
        bg1.setFolderName(activity.getResources().getString(R.string.photoeditor_main_blur));
        groupFolders.add(bg1);

        GroupFolder bg2 = new GroupFolder();
        bg2.setFolderName(activity.getResources().getString(R.string.photoeditor_custom));
        groupFolders.add(bg2);

        GroupFolder bg3 = new GroupFolder();
        bg3.setFolderName(activity.getResources().getString(R.string.photoeditor_color_picker));
        groupFolders.add(bg3);

        GroupFolder bg4 = new GroupFolder();
        bg4.setFolderName(activity.getResources().getString(R.string.photoeditor_color));
        groupFolders.add(bg4);

        GroupFolder bg5 = new GroupFolder();
        bg5.setFolderName(activity.getResources().getString(R.string.background_gradient));
        groupFolders.add(bg5);

        // "0" means no resource list has been fetched yet
        String dataJson = CameraPrefs.getInstance().getDataJson();
        if (!dataJson.equals("0")) {
            downloadBean = new Gson().fromJson(dataJson, DownloadBean.class);
            // Each group keeps i, its index in the backgrounds list, as its download index, so the
            // dialog can find the same group again.
            List<DownloadBean.GroupBean> backgrounds = downloadBean.getBackgrounds();
            for (int i = 0; i < backgrounds.size(); i++) {
                DownloadBean.GroupBean group = backgrounds.get(i);
                String folderPath = DownloadUrls.backgroundDir + group.getGroup_name();
                GroupFolder folder = new GroupFolder();
                folder.setFolderName(FilterNames.getLocalizedFilterName(activity, group.getGroup_name()));

                // The icon is cached under a file name made from the hash of its URL. While that
                // file is missing, the remote URL is shown and a download to the cache path
                // starts, so a later rebuild picks up the local file.
                String iconPath = DownloadUrls.groupDir + group.getGroup_bg_url().hashCode();
                if (new File(iconPath).exists()) {
                    folder.setBgPath(iconPath);
                } else {
                    folder.setBgPath(DownloadUrls.resourceBaseUrl + group.getGroup_bg_url());
                    DownloadHelper.downloadFileWithName(DownloadUrls.resourceBaseUrl + group.getGroup_bg_url(), iconPath, true, null);
                }

                // When every file of the group is already in its folder, local paths are used and
                // no download is needed. Otherwise the remote URLs stand in as previews and the
                // item is marked for download.
                if (FileUtils2.allFilesDownloaded(group.getDataList(), folderPath)) {
                    folder.setImagePaths(FileUtils.buildDownloadPaths(group.getDataList(), group.getGroup_name(), 0));
                    folder.setNeedDownload(false);
                } else {
                    List<String> imagePaths = new ArrayList<>();
                    for (DownloadBean.GroupBean.DataListBean bean : group.getDataList()) {
                        imagePaths.add(DownloadUrls.resourceBaseUrl + bean.getUrl());
                    }
                    folder.setImagePaths(imagePaths);
                    folder.setNeedDownload(true);
                    folder.setNeedDownloadIndex(i);
                }
                groupFolders.add(folder);
            }
        } else {
            // Placeholders get a name, an icon and a download index but no image paths;
            // GroupHolder.onClick relies on the missing paths.
            for (int i = 0; i < bgNameIds.length; i++) {
                GroupFolder folder = new GroupFolder();
                folder.setFolderName(activity.getResources().getString(bgNameIds[i]));
                folder.setBgPath(ImageLoadUtils.getGroupImageUrl(0, i));
                folder.setNeedDownload(true);
                folder.setNeedDownloadIndex(i);
                groupFolders.add(folder);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A solid color replaces any image: the path is cleared and blur reset to 125 before the color
     * is set and the picker-color flag is raised. Only item 3 gets a border refresh, so its swatch
     * shows the new color while it is selected; selectedIndex is left as is.
     */
    public void applyColorBackground(int color) {
        fitView.setBackgroundImagePath("");
        fitView.setBackgroundBlurProgress(125);
        fitView.setBackgroundColor(color);
        fitView.setPickerBgColor(true);
        adapter.notifyItemChanged(3, "check");
    }

    private class BgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * One 5dp corner radius shared by all three drawables.
         */
        private int borderRadius = DensityUtils.dp2px(activity, 5.0F);
        private GradientDrawable defaultDrawable;
        private GradientDrawable whiteDrawable;
        private GradientDrawable selectedDrawable;

        public BgAdapter() {
            defaultDrawable = new GradientDrawable();
            defaultDrawable.setColor(0xFF3B3B3B);
            defaultDrawable.setCornerRadius(borderRadius);

            whiteDrawable = new GradientDrawable();
            whiteDrawable.setColor(Color.WHITE);
            whiteDrawable.setCornerRadius(borderRadius);

            selectedDrawable = new GradientDrawable();
            // The selected drawable has only a 2dp blue stroke and no fill, so used as a
            // foreground it outlines the item without hiding it.
            selectedDrawable.setStroke(DensityUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, R.color.this_blue));
            selectedDrawable.setCornerRadius(borderRadius);
        }

        // Rebinds only the selection border of every item via the "check" payload
        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return groupFolders == null ? 0 : groupFolders.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 through 3 use the single layout and everything from 4 on uses the group
            // layout; for example, position 4 (solid color) is a group item.
            return position <= 3 ? 0 : 1;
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
                return new SingleHolder(LayoutInflater.from(activity).inflate(R.layout.item_bg_single, parent, false));
            }
            return new GroupHolder(LayoutInflater.from(activity).inflate(R.layout.item_group, parent, false));
        }
    }

    /**
     * Holder for the four built-in action items, whose icons are vector resources chosen by
     * position.
     */
    private class SingleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frame;
        private ImageView mGroupIcon, mIvAdjustTips;
        private TextView mGroupName;

        public SingleHolder(View view) {
            super(view);
            frame = view.findViewById(R.id.frame);
            mGroupIcon = view.findViewById(R.id.group_icon);
            mIvAdjustTips = view.findViewById(R.id.iv_adjust_tips);
            mGroupName = view.findViewById(R.id.group_name);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            mGroupName.setText(groupFolders.get(position).getFolderName());
            mGroupIcon.setTag(R.id.group_icon, position);
            if (position == 0) {
                ImageLoadUtils.loadResource(activity, R.drawable.vector_resource_more,
                        mGroupIcon, R.id.group_icon, position);
            } else if (position == 1) {
                ImageLoadUtils.loadResource(activity, R.drawable.vector_background_blur,
                        mGroupIcon, R.id.group_icon, position);
            } else if (position == 2) {
                ImageLoadUtils.loadResource(activity, R.drawable.vector_pick_image_from_gallery,
                        mGroupIcon, R.id.group_icon, position);
            } else if (position == 3) {
                ImageLoadUtils.loadResource(activity, R.drawable.vector_color_picker,
                        mGroupIcon, R.id.group_icon, position);
            }
            setUpBorder(position);
        }

        @Override
        public void onClick(View view) {
            // Any tap except on item 3 turns off the FitView color picker before the item's own
            // action runs.
            int position = getAdapterPosition();
            if (position != 3) {
                fitView.setColorPickerEnabled(false);
            }

            if (position == 0) {
                MoreActivity.openActivity(fragment, 0, 1, 17);
            } else if (position == 1) {
                // The first tap on blur applies the first of the fragment's blur pictures and
                // keeps the current blur progress. The radius is progress / 10, so 125 gives 12.5.
                // A tap on the already selected blur item opens the blur panel instead.
                if (selectedIndex != 1) {
                    String imagePath = fragment.getBackgroundBlurPictures().get(0);
                    int blurProgress = fitView.getBackgroundBlurProgress();
                    fitView.setBackgroundImagePath(imagePath);
                    fitView.setBackgroundBlurProgress(blurProgress);
                    ImageLoadUtils.loadIntoTarget(activity, new BlurParams(blurProgress / 10f, activity.getRsBlur()),
                            imagePath, new BackgroundBitmapTarget(fitView));
                    setSelectedIndex(position);
                } else {
                    if (blurView == null) {
                        blurView = new FitBlurBgView(activity, fragment, fitView);
                    }
                    blurView.attach(twoLevelView);
                }
            } else if (position == 2) {
                // Selection is not changed here; applyImageBackground selects position 2 once an
                // image path arrives.
                IntentUtils.pickImageFromFragment(fragment, 19);
            } else if (position == 3) {
                fitView.setColorPickerEnabled(true);
                setSelectedIndex(position);
            }
        }

        /**
         * Only the selected item gets the blue outline, and only a selected blur item shows the
         * adjust hint.
         */
        public void setUpBorder(int position) {
            if (selectedIndex == position) {
                frame.setForeground(adapter.selectedDrawable);
                if (position == 1) {
                    mIvAdjustTips.setVisibility(View.VISIBLE);
                } else {
                    mIvAdjustTips.setVisibility(View.GONE);
                }
                if (position == 3) {
                    // Tint the background with the picked color and pick a readable icon color
                    int pickerBgColor = (Integer) fitView.getBackgroundObj();
                    // The multiplier 1 reduces the white source to almost nothing, so the added
                    // picked color becomes, in effect, the fill.
                    adapter.whiteDrawable.setColorFilter(new LightingColorFilter(1, pickerBgColor));
                    frame.setBackground(adapter.whiteDrawable);
                    // The icon turns black on light colors and white on dark ones. For example,
                    // yellow 0xFFFFFF00 has a luminance of about 0.93 and gets a black icon.
                    mGroupIcon.setColorFilter(new LightingColorFilter(1, ColorUtils.calculateLuminance(pickerBgColor) >= 0.5 ? Color.BLACK : Color.WHITE));
                    // Returning here skips the reset below, which would restore the dark fill and
                    // clear the icon tint.
                    return;
                }
            } else {
                frame.setForeground(null);
                mIvAdjustTips.setVisibility(View.GONE);
            }
            frame.setBackground(adapter.defaultDrawable);
            mGroupIcon.setColorFilter(null);
        }
    }

    /**
     * Holder for the solid color and gradient groups and the downloadable groups. It shows a
     * download badge while a group's files are missing.
     */
    private class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frame;
        private ImageView mGroupIcon, mDownloadIcon;
        private TextView mGroupName;

        public GroupHolder(View view) {
            super(view);
            frame = view.findViewById(R.id.frame);
            mGroupIcon = view.findViewById(R.id.group_icon);
            mDownloadIcon = view.findViewById(R.id.download_icon);
            mGroupName = view.findViewById(R.id.group_name);
            view.setOnClickListener(this);
        }

        public void bind(final int position) {
            frame.setBackground(null);
            mGroupName.setText(groupFolders.get(position).getFolderName());
            mDownloadIcon.setVisibility(groupFolders.get(position).isNeedDownload() ? View.VISIBLE : View.GONE);
            mGroupIcon.setTag(R.id.group_icon, position);
            if (position == 4) {
                ImageLoadUtils.loadRoundedResource(activity, R.drawable.background_color, 5,
                        mGroupIcon, R.id.group_icon, position);
            } else if (position == 5) {
                ImageLoadUtils.loadRoundedResource(activity, R.drawable.background_gradient, 5,
                        mGroupIcon, R.id.group_icon, position);
            } else {
                // Downloaded and placeholder groups load their icon from bgPath, either a local
                // file or a remote URL, and fall back to a failure drawable.
                ImageLoadUtils.loadCircleImageWithTag(activity, groupFolders.get(position).getBgPath(),
                        R.drawable.loading_fail, 5, mGroupIcon, R.id.group_icon, position);
            }
            setUpBorder(position);
        }

        @Override
        public void onClick(View view) {
            // Kept final so that the dialog callbacks below update the item that was tapped.
            final int position = getAdapterPosition();
            if (position != 3) {
                fitView.setColorPickerEnabled(false);
            }

            // The color and gradient groups open their own panels and are given this view so they
            // can report back to it.
            if (position == 4) {
                new FitColorBgView(activity, fitView, FitBgView.this, position).attach(twoLevelView);
            } else if (position == 5) {
                new FitGradientBgView(activity, fitView, FitBgView.this, position).attach(twoLevelView);
            } else if (groupFolders.get(position).isNeedDownload()) {
                // No resource list yet: fetch it again instead of opening the download dialog
                if (groupFolders.get(position).getImagePaths() == null) {
                    loadBackgroundList(true);
                    return;
                }
                new SingleDownloadDialog(activity, 0, downloadBean, groupFolders.get(position).getNeedDownloadIndex(),
                        new SingleDownloadDialog.DownloadDialogListener() {
                            @Override
                            public void onDownloadSuccess() {
                                // Rebuilds local paths from the same group in downloadBean, clears
                                // the download flag and rebinds the item, which hides its badge.
                                int selectPosition = groupFolders.get(position).getNeedDownloadIndex();
                                List<String> downloadPaths = FileUtils.buildDownloadPaths(downloadBean.getBackgrounds().get(selectPosition).getDataList(),
                                        downloadBean.getBackgrounds().get(selectPosition).getGroup_name(), 0);
                                groupFolders.get(position).setImagePaths(downloadPaths);
                                groupFolders.get(position).setNeedDownload(false);
                                adapter.notifyItemChanged(position);
                            }

                            @Override
                            public void onOpenGroup() {
                                new FitBgGroupView(activity, fitView, FitBgView.this, position,
                                        groupFolders.get(position).getImagePaths(), groupFolders.get(position).getFolderName()).attach(twoLevelView);
                            }
                        }).show();
            } else {
                new FitBgGroupView(activity, fitView, FitBgView.this, position,
                        groupFolders.get(position).getImagePaths(), groupFolders.get(position).getFolderName()).attach(twoLevelView);
            }
        }

        /**
         * Group items show only the outline, with no hint or tint.
         */
        public void setUpBorder(int position) {
            frame.setForeground(selectedIndex == position ? adapter.selectedDrawable : null);
        }
    }
}
