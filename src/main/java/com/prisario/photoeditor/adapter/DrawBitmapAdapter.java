/*
 * Lists brush styles as square thumbnails, some bundled as assets and some downloadable, with a
 * progress overlay and a highlight outline for the listener's selected style. Each holder keeps
 * the style it was last bound to and registers itself with DownloadManager for that style's URL.
 * It ignores callbacks whose URL no longer matches after the holder is recycled. A click may start
 * a download or be ignored while the style is in state 1 or 2. Once the download is unpacked, a
 * click reports the style to onStyleSelected and redraws all rows with the "check" payload.
 * BrushStore unpacks downloads into the style's path, and the icon is then loaded from there.
 */
package com.prisario.photoeditor.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.BrushStore;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.utils.ResourcePaths;
import com.prisario.photoeditor.view.draw.BitmapPenStyle;
import com.prisario.photoeditor.myview.SquareFrameLayout;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import com.prisario.photoeditor.model.download.DownloadListener;

import java.util.List;

public class DrawBitmapAdapter extends RecyclerView.Adapter<DrawBitmapAdapter.BitmapHolder> {

    private AppCompatActivity activity;
    private BitmapListener listener;
    private List<BitmapPenStyle> styles;
    private GradientDrawable selectDrawable;

    public DrawBitmapAdapter(AppCompatActivity activity, List<BitmapPenStyle> styles, BitmapListener listener) {
        this.activity = activity;
        this.styles = styles;
        this.listener = listener;

        // One outline drawable is shared as the foreground of the selected row: a 2dp
        // SELECT_BORDER stroke with 4dp corners.
        selectDrawable = new GradientDrawable();
        selectDrawable.setStroke(DensityUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, ColorRes.SELECT_BORDER));
        selectDrawable.setCornerRadius(DensityUtils.dp2px(activity, 4.0F));
    }

    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public BitmapHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BitmapHolder(LayoutInflater.from(activity).inflate(LayoutIds.ITEM_DRAW_BITMAP, parent, false));
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    @Override
    public void onBindViewHolder(BitmapHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(BitmapHolder holder, int position, List<Object> payloads) {
        // Non-empty payloads only redo the progress overlay and highlight, skipping the thumbnail
        // load; an empty list makes the base class call the two-argument onBindViewHolder.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads);
        else
            holder.refreshCheckState(position);
    }

    public interface BitmapListener {

        BitmapPenStyle getSelectedStyle();

        void onStyleSelected(BitmapPenStyle style);
    }

    class BitmapHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private DownloadProgressView downloadProgressView;
        private SquareFrameLayout frameLayout;
        private ImageView thumb;
        /**
         * Set in bind and read by the click and download callbacks, so they act on the row's
         * current style.
         */
        private BitmapPenStyle bitmapPenStyle;

        public BitmapHolder(View view) {
            super(view);
            frameLayout = (SquareFrameLayout) view.findViewById(ResourceIds2.FRAME_LAYOUT);
            thumb = (ImageView) view.findViewById(ResourceIds2.THUMB);
            downloadProgressView = (DownloadProgressView) view.findViewById(ResourceIds2.DOWNLOAD_PROGRESS_VIEW);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            bitmapPenStyle = styles.get(position);
            if (bitmapPenStyle.isDownloadable()) {
                // Any state other than 3 loads the remote thumbnail from resourceBaseUrl plus
                // getThumbPath().
                int state = DownloadManager.getState(bitmapPenStyle.getUrl(), bitmapPenStyle.getSavePath());
                if (state != 3) {
                    GlideImageLoader.loadUrlWithRadius(activity, DownloadUrls.resourceBaseUrl + bitmapPenStyle.getThumbPath(), thumb, 5);
                } else {
                    // State 3 without an extracted folder shows the remote thumbnail and starts
                    // unzipping the saved file into getPath().
                    if (!FileUtils.isExistingPath(bitmapPenStyle.getPath())) {
                        GlideImageLoader.loadUrlWithRadius(activity, DownloadUrls.resourceBaseUrl + bitmapPenStyle.getThumbPath(), thumb, 5);
                        BrushStore.unzip(bitmapPenStyle.getSavePath(), bitmapPenStyle.getPath());
                    } else {
                        // Both local branches load an "icon" file inside the style folder; bundled
                        // styles prefix the path with ASSET_PREFIX.
                        GlideImageLoader.loadUrlRounded(activity, bitmapPenStyle.getPath().concat("/icon"), thumb, 5);
                    }
                }
            } else {
                GlideImageLoader.loadUrlRounded(activity, ResourcePaths.ASSET_PREFIX.concat(bitmapPenStyle.getPath()).concat("/icon"), thumb, 5);
            }
            // DownloadManager registration happens in refreshCheckState, so each bind and each
            // "check" refresh adds this holder again as a listener for the URL.
            refreshCheckState(position);
        }

        @Override
        public void onClick(View view) {
            if (bitmapPenStyle.isDownloadable()) {
                int state = DownloadManager.getState(bitmapPenStyle.getUrl(), bitmapPenStyle.getSavePath());
                // In states 1 and 2 the click does nothing, so the style cannot be selected until
                // the download leaves those states.
                if (state == 2 || state == 1) {
                    return;
                } else if (state == 0) {
                    // Without a network the click stops with a toast and no download starts.
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtils.show(activity, StringRes.NETWORK_UNAVAILABLE, 500);
                        return;
                    }
                    // Puts the overlay into state 1 at once, before any onDownloadStart callback
                    // arrives.
                    downloadProgressView.setState(1);
                    DownloadManager.download(bitmapPenStyle.getUrl(), bitmapPenStyle.getSavePath(), true, this);
                    return;
                } else {
                    // For a downloaded style, selection only goes ahead if
                    // BrushStore.ensureUnzipped succeeds.
                    if (!BrushStore.ensureUnzipped(bitmapPenStyle.getSavePath(), bitmapPenStyle.getPath()))
                        return;
                }
            }
            // Reached directly for bundled styles, and for downloaded ones only after
            // ensureUnzipped succeeds. The listener stores the selection before the redraw reads
            // it.
            listener.onStyleSelected(bitmapPenStyle);
            notifyCheckChanged();
        }

        @Override
        public void onDownloadEnd(String url, int result) {
            // Holders are recycled, so a callback for another style's URL is dropped rather than
            // drawn on this row.
            if (bitmapPenStyle == null || bitmapPenStyle.getUrl() == null || !bitmapPenStyle.getUrl().equals(url)) {
                return;
            }
            // Result 2 resets the overlay to state 0 and shows an error, result 0 sets state 3 and
            // unpacks the download, and any other result just resets to state 0.
            if (result == 2) {
                downloadProgressView.setState(0);
                DownloadManager.showDownloadError(activity);
            } else if (result == 0) {
                downloadProgressView.setState(3);
                BrushStore.unzip(bitmapPenStyle.getSavePath(), bitmapPenStyle.getPath());
            } else {
                downloadProgressView.setState(0);
            }
        }

        @Override
        public void onDownloadProgress(String url, long current, long total) {
            if (bitmapPenStyle == null || bitmapPenStyle.getUrl() == null || !bitmapPenStyle.getUrl().equals(url)) {
                return;
            } else {
                downloadProgressView.setState(2);
                // Progress is a fraction of one: 300 of 1200 bytes gives 0.25. A total of 0 yields
                // NaN or Infinity from float division rather than an exception.
                downloadProgressView.setProgress((float) current / (float) total);
                return;
            }
        }

        @Override
        public void onDownloadStart(String url) {
            if (bitmapPenStyle != null && bitmapPenStyle.getUrl() != null && bitmapPenStyle.getUrl().equals(url)) {
                // A start event puts the overlay in state 2 with the bar at zero.
                downloadProgressView.setState(2);
                downloadProgressView.setProgress(0.0F);
            }
        }

        public void refreshCheckState(int position) {
            if (bitmapPenStyle.isDownloadable()) {
                int state = DownloadManager.getState(bitmapPenStyle.getUrl(), bitmapPenStyle.getSavePath());
                // The overlay copies DownloadManager's state, so a rebound row shows progress for
                // a download that started while another style was bound.
                downloadProgressView.setState(state);
                DownloadManager.addListener(bitmapPenStyle.getUrl(), this);
                // state 3 means the style is already downloaded
                downloadProgressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
            } else {
                downloadProgressView.setVisibility(View.GONE);
            }
            // Selection is matched by equals on the style object, so the highlight follows the
            // style rather than a position.
            frameLayout.setForeground(bitmapPenStyle.equals(listener.getSelectedStyle()) ? selectDrawable : null);
        }
    }
}
