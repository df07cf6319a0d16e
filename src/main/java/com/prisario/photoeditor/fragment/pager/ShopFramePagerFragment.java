/*
 * Shows one category of frames as a grid and handles downloading, unpacking and choosing them. The
 * frames arrive as a parcelable list in the arguments bundle, set by create or withFrames, and
 * onBindView hands them to FrameAdapter. Each FrameHolder loads a preview. For frames other than
 * type Simple it also derives download, save and unzip paths, reflects DownloadManager's state in
 * a progress view and registers itself as that URL's DownloadListener. A tap either starts a
 * download, possibly mirrored in a DialogFrameDownload, or passes a ready frame to useFrame.
 */
package com.prisario.photoeditor.fragment.pager;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.dialog.DialogFrameDownload;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.BrushStore;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.lb.library.ScreenUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;
import com.lb.library.NetworkUtils;

import com.prisario.photoeditor.model.download.DownloadListener;

import app.res.ViewIds;
import res.Layouts;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.List;

import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;

public class ShopFramePagerFragment extends BaseFragment {
    /**
     * Bundle key shared by create, withFrames and onBindView; all three must agree for the list to
     * be found.
     */
    private static final String KEY_FRAME = "key_frame";
    private List<FrameBean.Frame> frames;
    /**
     * One dialog per page, shared by all holders; download callbacks are forwarded to it only
     * while it is visible.
     */
    private DialogFrameDownload dialogDownload;
    private RecyclerView recyclerView;
    private FrameAdapter frameAdapter;

    /**
     * Builds a page whose frames travel in its arguments, so they come back with the fragment when
     * it is recreated.
     */
    public static ShopFramePagerFragment create(ArrayList<FrameBean.Frame> frames) {
        ShopFramePagerFragment fragment = new ShopFramePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_FRAME, frames);
        fragment.setArguments(bundle);
        return fragment;
    }


    /** The frames travel in the arguments bundle of a page made by the subclasses' create. */
    protected static <T extends ShopFramePagerFragment> T withFrames(T fragment, ArrayList<FrameBean.Frame> frames) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_FRAME, frames);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** A tapped, installed frame: the shop ends with it; editor pages apply it instead. */
    protected void useFrame(FrameBean.Frame frame) {
        ((ShopActivity) mActivity).useFrame(frame);
    }

    @Override
    protected int getViewLayoutId() {
        return Layouts.fragmentShopFramePager;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Read back under KEY_FRAME, so the page shows exactly the list given to create or
        // withFrames.
        frames = getArguments().getParcelableArrayList(KEY_FRAME);
        recyclerView = view.findViewById(ViewIds.recyclerView);
        int spanCount = ScreenUtil.isLandscape(mActivity) ? 3 : 2;
        int padding = DensityUtils.dp2px(mActivity, 8.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(padding));
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        frameAdapter = new FrameAdapter(mActivity);
        recyclerView.setAdapter(frameAdapter);
        frameAdapter.setFrames(frames);
    }

    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {
        private List<FrameBean.Frame> items;
        private LayoutInflater inflater;

        public FrameAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        @NonNull
        @Override
        public FrameHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new FrameHolder(inflater.inflate(Layouts.itemShopFrame, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FrameHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull FrameHolder holder, int position, @NonNull List<Object> payloads) {
            // A non-empty payload only refreshes the download state and leaves the preview image
            // as it is; an empty one falls back to a full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setFrames(List<FrameBean.Frame> frames) {
            // Keeps the caller's list reference as given and redraws every row.
            items = frames;
            notifyDataSetChanged();
        }
    }

    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView ivPreview;
        private DownloadProgressView downloadProgressView;
        private FrameBean.Frame frame;
        private FrameLayout rootView;

        public FrameHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(ViewIds.rootView);
            ivPreview = itemView.findViewById(ViewIds.preview);
            downloadProgressView = itemView.findViewById(ViewIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        public void bind(FrameBean.Frame frame) {
            // Stored first because clicks, download callbacks and refreshCheckState all read the
            // frame from this holder.
            this.frame = frame;
            if (frame.getType().equals("Simple")) {
                GlideImageLoader.loadUrl(mActivity, DownloadUrls.resourceBaseUrl + frame.getPreview(), ivPreview);
            } else {
                // These paths are stored on the Frame object itself, so later clicks and callbacks
                // read them from it; both file-name calls take the same download path and differ
                // only in the flag.
                frame.setDownloadPath(DownloadUrls.resourceBaseUrl + frame.getFrame());
                frame.setSavePath(DownloadUrls.downloadDir + FileUtils.getFileName(frame.getDownloadPath(), true));
                frame.setUnzipPath(DownloadUrls.downloadDir + FileUtils.getFileName(frame.getDownloadPath(), false));
                int mStatus = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                // State 3 with an unzipped folder shows the local preview without cache; with only
                // the saved file it shows the remote preview and unzips now, so a later bind can
                // use the local one.
                if (mStatus == 3) {
                    if (FileUtils.isExistingPath(frame.getUnzipPath())) {
                        GlideImageLoader.loadUrlNoCache(mActivity, frame.getUnzipPath().concat("/preview"), ivPreview);
                    } else {
                        GlideImageLoader.loadUrl(mActivity, DownloadUrls.resourceBaseUrl + frame.getPreview(), ivPreview);
                        BrushStore.unzip(frame.getSavePath(), frame.getUnzipPath());
                    }
                } else {
                    GlideImageLoader.loadUrl(mActivity, DownloadUrls.resourceBaseUrl + frame.getPreview(), ivPreview);
                }
            }
            refreshCheckState();
        }


        @Override
        public void onClick(View v) {
            // Simple frames skip every download check and go straight to useFrame.
            if (!frame.getType().equals("Simple")) {
                int status = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                // States 1 and 2 ignore the tap, so a tap in either state starts nothing.
                if (status == 2 || status == 1) {
                    return;
                }
                // State 0 starts a download with this holder as listener and returns; the frame is
                // not used until a later tap.
                if (status == 0) {
                    if (NetworkUtils.isNetworkAvailable(mActivity)) {
                        downloadProgressView.setState(1);
                        DownloadManager.download(frame.getDownloadPath(), frame.getSavePath(), true, this);

                        if (PhotoEditor.downloadDialogEnabled) {
                            dialogDownload = DialogFrameDownload.create(frame);
                            dialogDownload.show(mActivity.getSupportFragmentManager(), dialogDownload.getTag());
                        }
                        return;
                    }
                    // Without a network only a toast shows, and no download is started.
                    ToastUtils.show(mActivity, StringRes.networkUnavailable, 500);
                    return;
                }
                // Any other state needs the unzipped folder before the frame is used; a false
                // result stops the tap here.
                if (!BrushStore.ensureUnzipped(frame.getSavePath(), frame.getUnzipPath())) {
                    return;
                }
            }
            useFrame(frame);
        }

        @Override
        public void onDownloadStart(String url) {
            // The URL check drops callbacks meant for another frame, since a recycled holder is
            // rebound to new frames while listeners are registered by URL.
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                downloadProgressView.setState(2);
                downloadProgressView.setProgress(0);
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadStart(url);
                }
            }
        }

        @Override
        public void onDownloadProgress(String url, long finished, long total) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                downloadProgressView.setState(2);
                // Progress is a fraction: 512 finished of 2048 total gives 0.25.
                downloadProgressView.setProgress(finished / (float) total);
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadProgress(url, finished, total);
                }
            }
        }

        @Override
        public void onDownloadEnd(String url, int status) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                // End status 2 resets the view and shows an error, 0 sets view state 3 and unzips
                // the file, and anything else resets it; the dialog gets the same status in every
                // case.
                if (status == 2) {
                    downloadProgressView.setState(0);
                    DownloadManager.showDownloadError(mActivity);
                } else if (status == 0) {
                    downloadProgressView.setState(3);
                    BrushStore.unzip(frame.getSavePath(), frame.getUnzipPath());
                } else {
                    downloadProgressView.setState(0);
                }
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadEnd(url, status);
                }
            }
        }

        public void refreshCheckState() {
            int status;
            // Simple frames need no download, so the progress view is hidden. Others take
            // DownloadManager's state, re-register for this URL on every bind or payload refresh,
            // and show the view unless the state is 3.
            if (frame.getType().equals("Simple")) {
                downloadProgressView.setVisibility(View.GONE);
            } else {
                status = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                downloadProgressView.setState(status);
                DownloadManager.addListener(frame.getDownloadPath(), this);
                downloadProgressView.setVisibility(status == 3 ? View.GONE : View.VISIBLE);
            }
        }

    }
}
