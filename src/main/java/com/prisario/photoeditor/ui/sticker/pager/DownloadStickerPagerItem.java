/*
 * Builds one page for a downloaded sticker group: a five-column grid of the files found in that
 * group's download folder. refreshData lists the folder, sorts it and hands absolute paths to
 * DownloadStickerAdapter. Taps come back through onStickerClick, which either loads the file into
 * the shared StickerView or shows a tip once seven stickers are already placed.
 */
package com.prisario.photoeditor.ui.sticker.pager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.ui.sticker.adapter.DownloadStickerAdapter;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Page of one downloaded sticker group: the files in its download folder; a tap adds one to the
 * sticker view (at most seven stickers).
 */
public class DownloadStickerPagerItem extends PagerItem implements DownloadStickerAdapter.OnStickerClickListener {

    private final StickerView stickerView;
    private final DownloadBean.GroupBean group;
    private final DownloadStickerAdapter adapter;

    public DownloadStickerPagerItem(BaseActivity activity, StickerView stickerView, DownloadBean.GroupBean group) {
        super(activity);
        this.stickerView = stickerView;
        this.group = group;
        mContentView = activity.getLayoutInflater().inflate(R.layout.sticker_download_pager_item, null);
        RecyclerView recyclerView = mContentView.findViewById(R.id.rv_download_sticker);
        // Five stickers per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        adapter = new DownloadStickerAdapter(activity, this);
        recyclerView.setAdapter(adapter);
        refreshData();
    }

    @Override
    protected void refreshData() {
        List<String> paths = new ArrayList<>();
        // Same folder path, stickerDir plus group name, that the sticker panels check when
        // deciding whether the group gets a page.
        File[] files = new File(DownloadUrls.stickerDir + group.getGroup_name()).listFiles();
        if (files != null) {
            // listFiles returns files in no set order. Sorting by pathname keeps the grid order
            // stable between refreshes.
            Arrays.sort(files);
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        // A missing folder leaves paths empty, so the grid shows nothing instead of failing.
        adapter.setData(paths, true);
    }

    @Override
    public void onStickerClick(String stickerPath) {
        // The limit is checked before loading. With 6 stickers placed a tap adds a seventh, and
        // the next tap shows the tip instead.
        if (stickerView.getStickerCount() >= 7) {
            PhotoUtils.showStickerTips(mActivity);
        } else {
            GlideImageLoader.addStickerFromUrl(mActivity, stickerPath, stickerView);
        }
    }
}
