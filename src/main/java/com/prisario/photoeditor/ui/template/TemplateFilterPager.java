/*
 * Builds a two-level filter picker for the template editor: a horizontal list of filter sets and,
 * once a set other than the first is tapped, a horizontal list of that set's filters next to a
 * strength seek bar. Selection lives in three fields: currentFilter, filterSetPosition (the set
 * the applied filter came from) and filterSetOpenedPosition (the set whose filters are showing). A
 * filter row is highlighted only when the last two match. Choosing a filter, or releasing the seek
 * bar, pushes the filter and set position to the TemplateViewGroup, and refreshData pulls them
 * back from the current photo or the group. Downloadable filters must be fetched through
 * DownloadManager before they can be applied.
 */
package com.prisario.photoeditor.ui.template;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.ViewIds;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import com.prisario.photoeditor.model.download.DownloadListener;

import filter.DownloadableFilter;
import filter.GpuFilter;
import decoration.ExtendedSpacingDecoration;
import decoration.SpacingItemDecoration;

import filterset.FilterSet;

import app.filter.catalog.FilterCatalog;

import java.util.List;

public class TemplateFilterPager extends BasePager implements View.OnClickListener {
    private FilterCatalog gpuFilterFactory;
    private LinearLayout layoutSeekBar;
    private TextView tvProgress;
    private SeekBar seekBarFilter;
    private RecyclerView mFilterSetRecyclerView;
    private TemplateViewGroup templateViewGroup;
    private FilterSetAdapter mFilterSetAdapter;
    private FilterAdapter filterAdapter;
    private GpuFilter currentFilter;
    private RecyclerView mFilterRecyclerView;
    private int filterSetPosition;
    private FrameLayout filterLayout;
    private int filterSetOpenedPosition;
    private TemplateActivity activity;

    /**
     * The order matters here. The catalog must exist before initView, because the FilterSetAdapter
     * constructor reads its filter sets. initView must run before refreshData, which uses both
     * adapters and the seek bar layout.
     */
    public TemplateFilterPager(TemplateActivity photoEditActivity, TemplateViewGroup templateViewGroup) {
        super(photoEditActivity);
        this.activity = photoEditActivity;
        this.templateViewGroup = templateViewGroup;
        gpuFilterFactory = new FilterCatalog(photoEditActivity);
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.filterPager, null);
        // The seek bar layout is looked up in the activity, not in mContentView, so it sits
        // outside this pager's inflated view. Its children are read by position: index 0 must be
        // the SeekBar and index 1 the TextView.
        layoutSeekBar = mActivity.findViewById(ViewIds.layout_seek_bar);
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (SeekBar) layoutSeekBar.getChildAt(0);
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, each step updates the label and the filter's strength. The
                // template only receives the filter in onStopTrackingTouch, so it is applied once
                // per drag rather than on every step.
                tvProgress.setText(String.valueOf(progress));
                currentFilter.setValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                templateViewGroup.setFilter(currentFilter, filterSetPosition);
            }
        });

        mFilterSetRecyclerView = mContentView.findViewById(ViewIds.filterSetRecyclerView);
        // A 2dp gap is converted to pixels once and reused by both lists' decorations.
        int space = DensityUtils.dp2px(mActivity, 2.0F);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(space, true, false, space, space);
        mFilterSetRecyclerView.addItemDecoration(itemDecoration);
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        // This is only a starting value; refreshData, called right after initView, replaces it
        // with the stored set position.
        filterSetPosition = 0;
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        filterLayout = mContentView.findViewById(ViewIds.filterLayout);
        mFilterRecyclerView = mContentView.findViewById(ViewIds.filterRecyclerView);
        // A 56dp item size is handed to the filter list's decoration together with the shared
        // spacing.
        int size = DensityUtils.dp2px(mActivity, 56.0F);
        ExtendedSpacingDecoration itemDecoration2 = new ExtendedSpacingDecoration(space, true, false, space, space, size);
        mFilterRecyclerView.addItemDecoration(itemDecoration2);
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);
        mContentView.findViewById(ViewIds.backButton).setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // When the filter list is showing, back animates to the set list and hides the seek bar,
        // and returns true so the caller treats the press as handled. On the set list it returns
        // false, leaving the press to the caller.
        if (filterLayout.getVisibility() == View.VISIBLE) {
            LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            showSeekBarLayout(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The in-pager back button goes through the same path, and its return value is dropped.
        onBackPressed();
    }

    @Override
    public void refreshData() {
        // With no current photo, the filter and set position come from the group as a whole.
        // Otherwise they come from that photo. A null filter becomes the catalog's none filter, so
        // later equals calls on currentFilter always have an object to call.
        TemplatePhoto currentPhoto = templateViewGroup.getCurrentPhoto();
        if (currentPhoto == null) {
            currentFilter = templateViewGroup.getFilter() == null ? gpuFilterFactory.getNoneFilter() : templateViewGroup.getFilter();
            filterSetPosition = templateViewGroup.getFilterSetPosition();
        } else {
            currentFilter = currentPhoto.getFilter() == null ? gpuFilterFactory.getNoneFilter() : currentPhoto.getFilter();
            filterSetPosition = currentPhoto.getFilterSetPosition();
        }
        // Only the borders are rebound, using the "check" payload, because the stored selection
        // may have changed while the item contents did not.
        mFilterSetAdapter.refreshBorders();
        filterAdapter.refreshBorders();
        showSeekBarLayout(false);
    }

    public void showSeekBarLayout(boolean show) {
        // The seek bar appears only when asked for and the current filter is not the none filter.
        // INVISIBLE rather than GONE keeps its layout space reserved.
        layoutSeekBar.setVisibility(show && !currentFilter.equals(gpuFilterFactory.getNoneFilter()) ? View.VISIBLE : View.INVISIBLE);
    }

    private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mFilterSetThumb;
        private TextView mFilterSetName;

        public FilterSetHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mFilterSetThumb = itemView.findViewById(ViewIds.filterSetThumb);
            mFilterSetName = itemView.findViewById(ViewIds.filterSetName);
        }

        public void bind(int position) {
            FilterSet filterSet = mFilterSetAdapter.filterSets.get(position);
            mFilterSetThumb.setImageResource(filterSet.getThumbRes());
            mFilterSetName.setText(filterSet.getName());
            mFilterSetName.setBackgroundColor(filterSet.getColor());
            setUpBorder(position);
        }

        @Override
        public void onClick(View v) {
            // Position 0 applies the none filter directly and never opens a filter list. Tapping
            // it again when set 0 is already applied does nothing, so the template is not reset a
            // second time.
            if (getAdapterPosition() == 0) {
                if (filterSetPosition == 0) {
                    return;
                }
                filterSetPosition = 0;
                mFilterSetAdapter.refreshBorders();
                currentFilter = gpuFilterFactory.getNoneFilter();
                templateViewGroup.setFilter(currentFilter, filterSetPosition);
            } else {
                // Any other set loads its filters by using the adapter position as the category
                // and scrolls back to the first filter. Only filterSetOpenedPosition is updated,
                // so the applied filter stays unchanged until a filter row is tapped.
                filterAdapter.setFilters(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
                mFilterRecyclerView.scrollToPosition(0);
                filterSetOpenedPosition = getAdapterPosition();

                LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            }
        }

        public void setUpBorder(int position) {
            ((FrameLayout) itemView).setForeground(filterSetPosition == position ? mFilterSetAdapter.selectedBorder : null);
        }
    }

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private String downloadUrl;
        private ImageView mFilterThumb;
        private ImageView frame;
        private TextView mFilterName;
        private DownloadProgressView mProgressView;

        FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = itemView.findViewById(ViewIds.filterThumb);
            frame = itemView.findViewById(ViewIds.filterFrame);
            mFilterName = itemView.findViewById(ViewIds.filterName);
            mProgressView = itemView.findViewById(ViewIds.progressView);
            itemView.setOnClickListener(this);
        }

        private void setUpBorder(int position) {
            // indexOf relies on equals. The set check keeps a filter that equals one in another
            // set from being highlighted while the wrong set is open.
            if (filterAdapter.filters.indexOf(currentFilter) == position && filterSetPosition == filterSetOpenedPosition) {
                frame.setVisibility(View.VISIBLE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, ColorRes.textSelected));
            } else {
                frame.setVisibility(View.GONE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, ColorRes.textNormal));
            }
        }

        public void bind(int position) {
            // The selection frame takes the color of the opened set, not of the set the applied
            // filter came from.
            frame.setBackgroundColor(mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
            setUpBorder(position);

            GpuFilter filter = filterAdapter.filters.get(position);
            int state;
            // Each holder remembers the URL it last bound and registers itself as a listener for
            // that URL. Because holders are recycled, the download callbacks compare the incoming
            // URL with this field and ignore any other URL.
            if (filter instanceof DownloadableFilter) {
                downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
                state = DownloadManager.getState(downloadUrl);
                if (downloadUrl != null) {
                    DownloadManager.addListener(downloadUrl, this);
                }
            } else {
                downloadUrl = null;
                // Filters that are not downloadable get progress state 3, the same value
                // onDownloadEnd sets when a download ends with state 0.
                state = 3;
            }
            mProgressView.setState(state);

            int resId = filter.getThumbResId();
            mFilterThumb.setImageResource(resId);
            // The display name is looked up by the thumbnail resource id, so every thumbnail needs
            // a matching entry in the catalog.
            mFilterName.setText(gpuFilterFactory.getFilterNameRes(resId));
        }

        @Override
        public void onClick(View v) {
            GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
            // Tapping the filter that is already applied, within its own set, only shows the seek
            // bar and keeps the current strength.
            if (currentFilter.equals(filter) && filterSetPosition == filterSetOpenedPosition) {
                showSeekBarLayout(true);
                return;
            }

            if (filter instanceof DownloadableFilter) {
                DownloadableFilter downloadableFilter = (DownloadableFilter) filter;
                int state = DownloadManager.getState(downloadableFilter.getDownloadUrl());
                // For downloadable filters, manager states 1 and 2 ignore the tap. State 0 needs a
                // network and otherwise shows a toast. If the network is available, it switches
                // the row to state 1, starts the download and returns without applying the filter.
                // Any other state falls through and the filter is applied.
                if (state == 2 || state == 1) {
                    return;
                }

                if (state == 0) {
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        ToastUtils.show(mActivity, StringRes.networkError, 500);
                        return;
                    }
                    mProgressView.setState(1);
                    DownloadManager.download(downloadableFilter.getDownloadUrl(), this);
                    return;
                }
            }
            // Applying a filter from a different set moves the set highlight to the opened set.
            if (filterSetPosition != filterSetOpenedPosition) {
                filterSetPosition = filterSetOpenedPosition;
                mFilterSetAdapter.refreshBorders();
            }
            currentFilter = filter;
            // A newly chosen filter always starts at strength 100. The seek bar and label are then
            // set to match, before the template receives it.
            currentFilter.setValue(100);
            showSeekBarLayout(true);
            seekBarFilter.setProgress(currentFilter.getValue());
            tvProgress.setText(String.valueOf(currentFilter.getValue()));
            filterAdapter.refreshBorders();
            templateViewGroup.setFilter(currentFilter, filterSetPosition);
        }

        @Override
        public void onDownloadEnd(String url, int state) {
            // An end state of 2 resets the row to state 0 and shows the manager's error message.
            // An end state of 0 sets state 3, and any other end state sets 0.
            if (downloadUrl != null && downloadUrl.equals(url)) {
                if (state == 2) {
                    mProgressView.setState(0);
                    DownloadManager.showDownloadError(mActivity);
                } else {
                    mProgressView.setState(state == 0 ? 3 : 0);
                }
            }
        }

        @Override
        public void onDownloadProgress(String url, long read, long total) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                // The cast makes this a float division. For example, 512 of 2048 bytes gives 0.25,
                // and a total of 0 gives infinity or NaN rather than an exception.
                mProgressView.setProgress((float) read / total);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                mProgressView.setProgress(0.0F);
            }
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        /**
         * The list is null until a set is opened, and getItemCount reports 0 for it.
         */
        private List<GpuFilter> filters;

        // Rebinds all items with a payload so only the selection border is refreshed
        private void refreshBorders() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void setFilters(List<GpuFilter> filters) {
            this.filters = filters;
            // A new list can differ in length and content, so every item is fully rebound rather
            // than given the border-only payload.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
            // With no payload, super falls through to the two-argument onBindViewHolder, which
            // does a full bind. Any payload, such as "check", only refreshes the border.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.filterItem, parent, false));
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }
    }

    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {
        /**
         * The sets are read from the catalog once, at construction. Their positions are the ones
         * stored as filterSetPosition and passed to getFilterListByCategory.
         */
        private final List<FilterSet> filterSets;
        /**
         * A single border drawable is shared by every set item. Only the selected item holds it at
         * a time, because each rebind clears the others.
         */
        private final Drawable selectedBorder;

        FilterSetAdapter() {
            filterSets = gpuFilterFactory.getFilterSets();
            selectedBorder = ContextCompat.getDrawable(mActivity, ResourceIds.filterSetBorder);
        }

        // Rebinds all items with a payload so only the selection border is refreshed
        private void refreshBorders() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position, List<Object> payloads) {
            // As in FilterAdapter, an empty payload list means a full bind, and a non-empty list
            // only updates the border.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @Override
        public FilterSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.filterSetItem, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return filterSets.size();
        }
    }
}
