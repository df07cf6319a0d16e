/*
 * Lists the poster templates of one type in a horizontal strip. create stores the templates as a
 * parcelable list. onBindView reads them, fills in each template's download, save and unzip paths
 * once, and sets up TemplateAdapter. A tap asks DownloadManager for the state: a downloaded
 * template is unpacked and handed to the PosterFragment that posterFragment finds, while an absent
 * one starts a download whose end rebinds the row. The highlight follows
 * PosterFragment.getCurrentTemplate, so the whole list is rebound after a template is applied.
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
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.fragment.PosterFragment;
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
 * One page of the editor's poster tool: the poster templates of one type. A downloaded template is
 * applied by the PosterFragment on a tap; another one is downloaded first.
 */
public class PosterPagerFragment extends BaseFragment {
    private static final String KEY_TEMPLATES = "key_templates";
    /**
     * Filled in onBindView; getItemCount treats null as no templates.
     */
    private List<TemplateBean.Template> templates;
    private TemplateAdapter adapter;

    public static PosterPagerFragment create(ArrayList<TemplateBean.Template> templates) {
        PosterPagerFragment fragment = new PosterPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_TEMPLATES, templates);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_frame_pager;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The arguments must hold the list, because the loop below dereferences it without a null
        // check.
        templates = getArguments().getParcelableArrayList(KEY_TEMPLATES);
        // The download, save and unzip paths come from the server file name of each template.
        for (TemplateBean.Template template : templates) {
            template.setDownloadPath(DownloadUrls.resourceBaseUrl + template.getTemplate());
            template.setSavePath(DownloadUrls.downloadDir + FileUtils.getFileName(template.getDownloadPath(), true));
            template.setUnzipPath(DownloadUrls.downloadDir + FileUtils.getFileName(template.getDownloadPath(), false));
        }
        // The adapter is attached only after every template has its paths, since bind and onClick
        // read them.
        RecyclerView recyclerView = rootView.findViewById(R.id.frame_pager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new TemplateAdapter();
        recyclerView.setAdapter(adapter);
    }

    /** The poster tool is one of the activity's fragments. */
    private PosterFragment posterFragment() {
        if (getActivity() == null) {
            return null;
        }
        // Scans every fragment the activity's manager holds and returns the first PosterFragment.
        // With none, or with no activity, the result is null, and taps and highlights then do
        // nothing.
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PosterFragment) {
                return (PosterFragment) fragment;
            }
        }
        return null;
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {
        @Override
        public int getItemCount() {
            return templates == null ? 0 : templates.size();
        }

        @Override
        public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame_pager, parent, false));
        }

        @Override
        public void onBindViewHolder(TemplateHolder holder, int position) {
            holder.bind(templates.get(position));
        }
    }

    private class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final ImageView thumb;
        private TemplateBean.Template template;

        TemplateHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.frame_pager_thumb);
            itemView.setOnClickListener(this);
        }

        void bind(TemplateBean.Template template) {
            this.template = template;
            PosterFragment host = posterFragment();
            // Highlights the template equal to the one the poster tool shows now.
            itemView.setSelected(host != null && template.equals(host.getCurrentTemplate()));
            // Once a template is unpacked, its preview file lives in its unzip folder and is shown
            // from disk; before that, the thumb comes from the server URL.
            File preview = new File(template.getUnzipPath(), "preview");
            Glide.with(thumb).load(preview.exists() ? preview : DownloadUrls.resourceBaseUrl + template.getPreview()).into(thumb);
        }

        @Override
        public void onClick(View v) {
            int state = DownloadManager.getState(template.getDownloadPath(), template.getSavePath());
            // 3: downloaded, 0: not yet; other states are downloads under way
            if (state == 3) {
                PosterFragment host = posterFragment();
                // The template is applied only if ensureUnzipped reports success and a poster tool
                // exists; otherwise the tap is dropped.
                if (host != null && BrushStore.ensureUnzipped(template.getSavePath(), template.getUnzipPath())) {
                    host.setTemplate(template);
                    // A full rebind moves the highlight from the previous template to this one.
                    adapter.notifyDataSetChanged();
                }
            } else if (state == 0) {
                // The holder itself listens, so the end of this download comes back to
                // onDownloadEnd below.
                DownloadManager.download(template.getDownloadPath(), template.getSavePath(), true, this);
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
            // The URL check guards against a reused holder that now shows another template.
            // isAdded stops list updates after the page is detached.
            if (template != null && url.equals(template.getDownloadPath()) && isAdded()) {
                adapter.notifyItemChanged(getAdapterPosition());
            }
        }
    }
}
