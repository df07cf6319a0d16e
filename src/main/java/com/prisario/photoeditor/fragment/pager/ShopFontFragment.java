/*
 * Fills the shop's font page with every FontManager font whose language is not Local, in a grid of
 * two columns upright and three in landscape. Each FontHolder derives its zip path from the unzip
 * path, shows the DownloadManager state on a DownloadProgressView, and registers itself as a
 * download listener. A tap starts a download, is ignored while a download runs, or unpacks a
 * downloaded font and hands it to ShopActivity.useFont. Download callbacks update the row and
 * forward to an optional DialogFontDownload. After a finished download they unpack the font off
 * the UI thread and post a FontUpdateEvent.
 */
package com.prisario.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.dialog.DialogFontDownload;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.prisario.photoeditor.utils.BrushStore;
import com.prisario.photoeditor.utils.GlideImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.res.StringRes;
import app.res.ViewIds;
import event.FontUpdateEvent;
import font.FontManager;
import res.Layouts;

/**
 * The font page of the shop: the downloadable fonts of {@link FontManager} with their thumbs. A tap
 * downloads a font (its zip saved beside its unzip folder) and unpacks it, then tells the font
 * lists; a tap on a downloaded font ends the shop with it.
 */
public class ShopFontFragment extends BaseFragment {
    /**
     * Rebuilt from FontManager on every onBindView; clearing first keeps fonts from being listed
     * twice when the view is bound again.
     */
    private final List<FontEntity> fonts = new ArrayList<>();
    /**
     * One dialog serves the whole page. The latest download tap sets it, all holders share it, and
     * each holder forwards its events only while the dialog is visible.
     */
    private DialogFontDownload dialogDownload;

    @Override
    protected int getViewLayoutId() {
        return Layouts.fragmentShopFramePager;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        fonts.clear();
        for (FontEntity font : FontManager.getInstance().getFontEntities()) {
            // The constant comes first, so a font with a null language is kept rather than
            // throwing.
            if (!"Local".equals(font.getLanguage())) {
                fonts.add(font);
            }
        }
        RecyclerView recyclerView = view.findViewById(ViewIds.recyclerView);
        // 8 dp between cells, converted to pixels for the current density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(mActivity, 8.0F)));
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, ScreenUtil.isLandscape(mActivity) ? 3 : 2));
        recyclerView.setAdapter(new RecyclerView.Adapter<FontHolder>() {
            @NonNull
            @Override
            public FontHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new FontHolder(mActivity.getLayoutInflater().inflate(Layouts.itemShopFrame, viewGroup, false));
            }

            @Override
            public void onBindViewHolder(@NonNull FontHolder holder, int position) {
                holder.bind(fonts.get(position));
            }

            @Override
            public int getItemCount() {
                return fonts.size();
            }
        });
    }

    private class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final ImageView ivPreview;
        private final DownloadProgressView downloadProgressView;
        private FontEntity font;
        /**
         * Set in bind as the unzip path plus .zip, so X gives X.zip. Every state query and
         * download of this holder uses it.
         */
        private String savePath;

        FontHolder(@NonNull View itemView) {
            super(itemView);
            ivPreview = itemView.findViewById(ViewIds.preview);
            downloadProgressView = itemView.findViewById(ViewIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        void bind(FontEntity font) {
            this.font = font;
            savePath = font.getUnzipPath() + ".zip";
            GlideImageLoader.loadUrl(mActivity, DownloadUrls.resourceBaseUrl + font.getThumbPath(), ivPreview);
            int status = DownloadManager.getState(font.getDownloadPath(), savePath);
            downloadProgressView.setState(status);
            // State 3 hides the progress view and leaves only the thumb; every other state keeps
            // it visible.
            downloadProgressView.setVisibility(status == 3 ? View.GONE : View.VISIBLE);
            // The holder registers on each bind, so a reused holder also hears downloads of other
            // fonts; the callbacks filter them with isBound.
            DownloadManager.addListener(font.getDownloadPath(), this);
        }

        @Override
        public void onClick(View v) {
            // States 1 and 2 ignore the tap, state 0 starts a download; a downloaded font is used
            // once its files are unpacked.
            int status = DownloadManager.getState(font.getDownloadPath(), savePath);
            if (status == 1 || status == 2) {
                return;
            }
            if (status == 0) {
                // Without a network, the tap only shows a short toast and starts nothing.
                if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                    ToastUtils.show(mActivity, StringRes.networkUnavailable, 500);
                    return;
                }
                // The row shows state 1 at once, before the manager reports a start.
                downloadProgressView.setState(1);
                DownloadManager.download(font.getDownloadPath(), savePath, true, this);
                // The dialog is optional; when it is off, progress shows only on the row.
                if (PhotoEditor.downloadDialogEnabled) {
                    dialogDownload = DialogFontDownload.create(font);
                    dialogDownload.show(mActivity.getSupportFragmentManager(), dialogDownload.getTag());
                }
                return;
            }
            // Reached for any other state. The font is used only when ensureUnzipped returns true;
            // otherwise the tap does nothing.
            if (BrushStore.ensureUnzipped(savePath, font.getUnzipPath())) {
                ((ShopActivity) mActivity).useFont(font);
            }
        }

        private boolean isBound(String url) {
            // Matches callbacks to the font this holder shows now, since holders are reused while
            // downloads run.
            return font != null && font.getDownloadPath().equals(url);
        }

        @Override
        public void onDownloadStart(String url) {
            if (isBound(url)) {
                downloadProgressView.setState(2);
                // A new download restarts the bar from zero.
                downloadProgressView.setProgress(0);
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadStart(url);
                }
            }
        }

        @Override
        public void onDownloadProgress(String url, long finished, long total) {
            if (isBound(url)) {
                downloadProgressView.setState(2);
                // The fraction runs from 0 to 1, so 512 of 2048 bytes gives 0.25.
                downloadProgressView.setProgress(finished / (float) total);
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadProgress(url, finished, total);
                }
            }
        }

        @Override
        public void onDownloadEnd(String url, int status) {
            if (!isBound(url)) {
                return;
            }
            // A downloaded font is unpacked off the UI thread, then the font lists load again.
            if (status == 0) {
                downloadProgressView.setState(3);
                downloadProgressView.setVisibility(View.GONE);
                // The font and path are copied into finals because the holder may be rebound to
                // another font before the background task runs.
                final FontEntity downloaded = font;
                final String zipPath = savePath;
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        BrushStore.ensureUnzipped(zipPath, downloaded.getUnzipPath());
                        // Posted after unpacking, so listeners reload fonts whose files are
                        // already in place.
                        EventBus.getDefault().post(new FontUpdateEvent());
                    }
                });
            } else {
                // Any non-zero status returns the row to state 0, so a later tap starts again;
                // only status 2 also shows the manager's error.
                downloadProgressView.setState(0);
                if (status == 2) {
                    DownloadManager.showDownloadError(mActivity);
                }
            }
            // Forwarded for every end status, after the row is updated.
            if (dialogDownload != null && dialogDownload.isVisible()) {
                dialogDownload.onDownloadEnd(url, status);
            }
        }
    }
}
