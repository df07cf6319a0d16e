/*
 * Shows one downloadable group of backgrounds or stickers, chosen by the module index in the
 * intent, with a sized preview image, a grid of item previews and a download button. bindView
 * reads both intent extras and then calls initData, which fills the views, builds the grid adapter
 * and restores the button from DownloadHelper.checkBatchState. A tap in button state 0 runs
 * setDownload, which fetches every item URL into savePath and drives the button's progress; a tap
 * in state 2 returns the group name as the result. Each PreviewHolder loads its item from the
 * local file once downloaded, otherwise from the remote URL.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.FilterNames;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import app.camera.ScreenUtils;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.model.download.DownloadListener;
import decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class MoreDetailsActivity extends BaseActivity {
    /**
     * Extra keys written by both openActivity overloads and read in bindView; initData
     * dereferences the group bean, so a launch without KEY_GROUP_BEAN fails there.
     */
    private static final String KEY_MODULE_INDEX = "key_module_index";
    private static final String KEY_GROUP_BEAN = "key_group_bean";
    private DownloadBean.GroupBean groupBean;
    /**
     * Parsed from the group's size string in initData and handed to downloadFiles.
     */
    private long totalSize;
    private TextView tvGroupName, tvNumber;
    private ImageView ivPreview;
    private RecyclerView recyclerView;
    private ButtonProgressView progressView;
    private PreviewAdapter previewAdapter;
    /**
     * 0 selects backgrounds; any other value selects stickers, which changes the title, count
     * string, save subfolder and item padding.
     */
    private int mModuleIndex;
    /**
     * Folder for this group under DownloadHelper.downloadDir; bindImage looks up each item inside
     * it by the hash of its URL.
     */
    private String savePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_details;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ScreenUtils.applyTopPadding(this, toolbar);
        tvGroupName = findViewById(R.id.tv_group_name);
        tvNumber = findViewById(R.id.tv_number);
        ivPreview = findViewById(R.id.iv_preview);
        recyclerView = findViewById(R.id.recyclerView);
        progressView = findViewById(R.id.btn_download);
        // Defaults to 0, so a missing extra is treated as backgrounds.
        mModuleIndex = getIntent().getIntExtra(KEY_MODULE_INDEX, 0);
        groupBean = (DownloadBean.GroupBean) getIntent().getSerializableExtra(KEY_GROUP_BEAN);
        toolbar.setTitle(mModuleIndex == 0 ? R.string.background : R.string.sticker);
        initData();
    }

    private void initData() {
        if (mModuleIndex == 0) {
            tvNumber.setText(String.format(getString(R.string.backgrounds), groupBean.getDataList().size()));
            savePath = DownloadHelper.downloadDir + "/Background/" + groupBean.getGroup_name();
        } else {
            tvNumber.setText(String.format(getString(R.string.stickers), groupBean.getDataList().size()));
            savePath = DownloadHelper.downloadDir + "/Sticker/" + groupBean.getGroup_name();
        }
        tvGroupName.setText(FilterNames.getLocalizedFilterName(this, groupBean.getGroup_name()));
        // Long.parseLong throws NumberFormatException if the trimmed string is not a whole number.
        totalSize = Long.parseLong(groupBean.getTotalSize().trim());
        // Whether a dark preview URL exists picks both the image to load and the aspect ratio used
        // below.
        boolean useDarkRatio = groupBean.getPreview_d_bg_url() != null;
        final String finalPreviewUrl = useDarkRatio ? groupBean.getPreview_d_bg_url() : groupBean.getPreview_bg_url();
        // Posted so it runs after layout, when getWidth is known; e.g. width 720 gives height 541
        // with ratio 1.33, or 300 with ratio 2.4.
        ivPreview.post(new Runnable() {
            @Override
            public void run() {
                int w = ivPreview.getWidth();
                int h = (int) (w / (useDarkRatio ? 1.33f : 2.4f));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivPreview.getLayoutParams();
                lp.width = w;
                lp.height = h;
                ivPreview.setLayoutParams(lp);
                ImageLoadUtils.loadCircleImage(MoreDetailsActivity.this, DownloadUrls.resourceBaseUrl + finalPreviewUrl, R.drawable.loading_fail, 8, ivPreview);
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 8f), true, true));
        int columnNumber;
        // Landscape uses 4 columns, portrait 3.
        if (ScreenUtil.isLandscape(this)) {
            columnNumber = 4;
        } else {
            columnNumber = 3;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnNumber);
        recyclerView.setLayoutManager(layoutManager);
        previewAdapter = new PreviewAdapter(groupBean.getDataList());
        recyclerView.setAdapter(previewAdapter);
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only states 0 and 2 react; a tap in any other state does nothing.
                if (progressView.getState() == 0) {
                    // Checks the network before starting so an offline tap shows a toast instead
                    // of a failed download.
                    if (!NetworkUtils.isNetworkAvailable(MoreDetailsActivity.this)) {
                        ToastUtils.show(MoreDetailsActivity.this, R.string.network_request_exception, 500);
                        return;
                    }
                    setDownload();
                } else if (progressView.getState() == 2) {
                    // The caller receives the group name under USE_GROUP.
                    Intent intent = new Intent();
                    intent.putExtra("USE_GROUP", groupBean.getGroup_name());
                    setResult(RESULT_OK, intent);
                    AndroidUtil.end(MoreDetailsActivity.this);
                }
            }
        });
        List<String> filters = new ArrayList<>();
        for (DownloadBean.GroupBean.DataListBean fileBean : groupBean.getDataList()) {
            filters.add(DownloadUrls.resourceBaseUrl + fileBean.getUrl());
        }
        // Restore the button from the stored download state of the group
        int status = DownloadHelper.checkBatchState(groupBean.getGroup_name(), savePath, filters);
        // Status 1 sets progress to 0, 2 calls setDownload so this screen gets progress callbacks,
        // 3 shows the button in state 2, 0 leaves it in state 0; other values leave the button
        // unchanged.
        switch (status) {
            case 1:
                progressView.setProgress(0f);
                break;
            case 2:
                setDownload();
                break;
            case 3:
                progressView.setState(2);
                break;
            case 0:
                progressView.setState(0);
                break;
        }
    }

    /**
     * Starts the screen for a result, so the caller gets either USE_GROUP or, after back, an empty
     * intent.
     */
    public static void openActivity(Activity activity, int moveIndex, DownloadBean.GroupBean groupBean, int requestCode) {
        Intent intent = new Intent(activity, MoreDetailsActivity.class);
        intent.putExtra(KEY_MODULE_INDEX, moveIndex);
        intent.putExtra(KEY_GROUP_BEAN, groupBean);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The same for a fragment, which then gets the result. */
    public static void openActivity(Fragment fragment, int moveIndex, DownloadBean.GroupBean groupBean, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MoreDetailsActivity.class);
        intent.putExtra(KEY_MODULE_INDEX, moveIndex);
        intent.putExtra(KEY_GROUP_BEAN, groupBean);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the same URL list as initData and starts the batch; on end state 2 the button resets
     * and the update dialog opens, on state 1 a failure toast shows and the button resets.
     */
    private void setDownload() {
        List<String> filterHashList = new ArrayList<>();
        for (int i = 0; i < groupBean.getDataList().size(); i++) {
            DownloadBean.GroupBean.DataListBean fileBean = groupBean.getDataList().get(i);
            filterHashList.add(DownloadUrls.resourceBaseUrl + fileBean.getUrl());
        }
        DownloadHelper.downloadFiles(groupBean.getGroup_name(), filterHashList, totalSize, savePath, new DownloadListener() {
            @Override
            public void onDownloadEnd(String url, int state) {
                if (state == 2) {
                    progressView.setState(0);
                    DownloadHelper.showUpdateDialog(MoreDetailsActivity.this);
                } else if (state == 1) {
                    ToastUtils.show(MoreDetailsActivity.this, R.string.download_failed, 500);
                    progressView.setState(0);
                }
            }

            @Override
            public void onDownloadStart(String url) {
            }

            @Override
            public void onDownloadProgress(String url, long now, long all) {
                // Percent of bytes received, e.g. now 300 of all 1200 gives 25; with all at 0 the
                // float division gives NaN or infinity.
                progressView.setProgress((float) now / (float) all * 100);
            }

        });
        // Called right after the download is started, so the button shows progress at 0 before any
        // callback arrives.
        progressView.setProgress(0f);
    }


    @Override
    public void onBackPressed() {
        // RESULT_OK with an empty intent, so the caller tells back apart from use by the missing
        // USE_GROUP extra.
        setResult(RESULT_OK, new Intent());
        AndroidUtil.end(this);
        super.onBackPressed();
    }

    private class PreviewAdapter extends RecyclerView.Adapter<PreviewHolder> {
        private List<DownloadBean.GroupBean.DataListBean> dataList;
        private LayoutInflater inflater;
        /**
         * Width of one grid cell, measured once from the first posted item and reused by every
         * later bind; 0 means not yet measured.
         */
        private int itemWidth;

        PreviewAdapter(List<DownloadBean.GroupBean.DataListBean> dataList) {
            this.dataList = dataList;
            inflater = getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public void onBindViewHolder(PreviewHolder holder, int position) {
            String filename = dataList.get(position).getUrl();
            String url = DownloadUrls.resourceBaseUrl + filename;
            holder.bindImage(url, position);
        }

        @Override
        public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PreviewHolder(inflater.inflate(R.layout.item_download_preview, parent, false));
        }
    }

    class PreviewHolder extends RecyclerView.ViewHolder {
        private String localPath, imageUrl;

        public PreviewHolder(View itemView) {
            super(itemView);
            // Backgrounds fill the cell; stickers get 20dp padding on each side, and groups with
            // light equal to 1 also get a shape background.
            if (mModuleIndex == 0) {
                ((ImageView) itemView).setPadding(0, 0, 0, 0);
            } else {
                int p = DensityUtils.dp2px(MoreDetailsActivity.this, 20f);
                ((ImageView) itemView).setPadding(p, p, p, p);
            }
            ((ImageView) itemView).setBackground(groupBean.getLight() == 1 ?
                    ContextCompat.getDrawable(MoreDetailsActivity.this, R.drawable.shape_sticker_item_bg) : null);
        }

        public void bindImage(String filename, final int position) {
            // checkFileState is asked about this path, built from the group folder and the hash
            // code of the full item URL.
            localPath = savePath + "/" + filename.hashCode();
            // Use the local copy once the file has been downloaded
            int status = DownloadHelper.checkFileState(filename, localPath);
            // Status 3 loads from the local file; any other status loads the remote URL.
            imageUrl = status == 3 ? localPath : filename;
            // The same tag id and position are passed to the image loaders below.
            itemView.setTag(R.id.perview_image, position);
            // Ratio 0 uses a plain rounded load; otherwise the height is itemWidth divided by the
            // ratio, e.g. width 300 and ratio 0.75 gives 400.
            if (groupBean.getPreviewRatio() == 0f) {
                ImageLoadUtils.loadCircleImageWithTag(MoreDetailsActivity.this, imageUrl, R.drawable.loading_fail, 8,
                        (ImageView) itemView, R.id.perview_image, position);
            } else {
                // Until a cell has been laid out its width is unknown, so the first bind posts and
                // measures it before loading.
                if (previewAdapter.itemWidth == 0) {
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            previewAdapter.itemWidth = itemView.getWidth();
                            ImageLoadUtils.loadRoundedImage(MoreDetailsActivity.this, imageUrl, R.drawable.loading_fail,
                                    groupBean.getPreviewRatio(), 8, (int) (previewAdapter.itemWidth / groupBean.getPreviewRatio()), (ImageView) itemView, R.id.perview_image, position);
                        }
                    });
                } else {
                    ImageLoadUtils.loadRoundedImage(MoreDetailsActivity.this, imageUrl, R.drawable.loading_fail,
                            groupBean.getPreviewRatio(), 8, (int) (previewAdapter.itemWidth / groupBean.getPreviewRatio()), (ImageView) itemView, R.id.perview_image, position);
                }
            }
        }
    }
}
