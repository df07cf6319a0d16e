/*
 * Lists the frames of one type in a horizontal strip. create stores the frames as a parcelable
 * list, and onBindView reads them back for FrameAdapter. Each FrameHolder fills in a frame's
 * download, save and unzip paths as it binds. A tap asks DownloadManager for the frame's state: a
 * downloaded frame is unpacked and handed to the FrameFragment that frameFragment finds, while an
 * absent one starts a download whose end rebinds the row. The highlight follows
 * FrameFragment.getCurrentFrame, so every row is rebound after a frame is applied.
 */
package com.prisario.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.fragment.FrameFragment;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.BrushStore;
import com.prisario.photoeditor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * One page of the editor's frame tool: the frames of one type. A downloaded frame is applied by
 * the FrameFragment on a tap; another one is downloaded first.
 */
public class FramePagerFragment extends BaseFragment {
    private static final String KEY_FRAMES = "key_frames";
    /**
     * Read from the arguments in onBindView and null until then; getItemCount turns null into an
     * empty list.
     */
    private List<FrameBean.Frame> frames;
    private FrameAdapter adapter;

    public static FramePagerFragment create(ArrayList<FrameBean.Frame> frames) {
        FramePagerFragment fragment = new FramePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_FRAMES, frames);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_frame_pager;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        frames = getArguments().getParcelableArrayList(KEY_FRAMES);
        RecyclerView recyclerView = rootView.findViewById(R.id.frame_pager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new FrameAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The frame tool is on the activity's back stack under its class name.
     */
    private FrameFragment frameFragment() {
        // The result is null when the fragment is detached, when no fragment carries that tag, or
        // when the tagged fragment is of another class. Callers treat all three cases alike.
        Fragment fragment = getActivity() == null ? null
                : getActivity().getSupportFragmentManager().findFragmentByTag(FrameFragment.class.getSimpleName());
        return fragment instanceof FrameFragment ? (FrameFragment) fragment : null;
    }

    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {
        @Override
        public int getItemCount() {
            return frames == null ? 0 : frames.size();
        }

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame_pager, parent, false));
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position) {
            holder.bind(frames.get(position));
        }
    }

    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final ImageView thumb;
        private FrameBean.Frame frame;

        FrameHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.frame_pager_thumb);
            itemView.setOnClickListener(this);
        }

        void bind(FrameBean.Frame frame) {
            this.frame = frame;
            // Where the frame is fetched from and kept, as the frame shop fills them in.
            frame.setDownloadPath(DownloadUrls.resourceBaseUrl + frame.getFrame());
            // The save and unzip paths share the download file name and differ only in the flag
            // given to FileUtils.getFileName.
            frame.setSavePath(DownloadUrls.downloadDir + FileUtils.getFileName(frame.getDownloadPath(), true));
            frame.setUnzipPath(DownloadUrls.downloadDir + FileUtils.getFileName(frame.getDownloadPath(), false));
            FrameFragment host = frameFragment();
            // Highlights the row whose frame equals the one the frame tool currently shows; with
            // no tool, nothing is highlighted.
            itemView.setSelected(host != null && frame.equals(host.getCurrentFrame()));
            // An unpacked frame shows its local preview file; otherwise the preview is loaded from
            // resourceBaseUrl plus the frame's preview name.
            Object preview = frame.getUnzipPath() != null && new File(frame.getUnzipPath(), "preview").exists()
                    ? new File(frame.getUnzipPath(), "preview") : DownloadUrls.resourceBaseUrl + frame.getPreview();
            Glide.with(thumb).load(preview).into(thumb);
        }

        @Override
        public void onClick(View v) {
            int state = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
            // 3: downloaded, 0: not yet; other states are downloads under way
            if (state == 3) {
                FrameFragment host = frameFragment();
                // ensureUnzipped must return true before the frame is applied. If it does not, or
                // no frame tool is found, the tap does nothing.
                if (host != null && BrushStore.ensureUnzipped(frame.getSavePath(), frame.getUnzipPath())) {
                    host.setFrame(frame);
                    // Every row is rebound so the old selection loses its highlight and the new
                    // one gains it.
                    adapter.notifyDataSetChanged();
                }
            } else if (state == 0) {
                // This holder is passed as the listener, and its onDownloadEnd rebinds the row.
                DownloadManager.download(frame.getDownloadPath(), frame.getSavePath(), true, this);
            }
        }

        @Override
        public void onDownloadStart(String url) {
        }

        @Override
        public void onDownloadProgress(String url, long current, long total) {
        }

        @Override
        public void onDownloadEnd(String url, int result) {
            // Holders are reused, so the URL must still match this holder's frame. isAdded keeps a
            // finished download from touching the list after the page is gone.
            if (frame != null && url.equals(frame.getDownloadPath()) && isAdded()) {
                adapter.notifyItemChanged(getAdapterPosition());
            }
        }
    }
}
