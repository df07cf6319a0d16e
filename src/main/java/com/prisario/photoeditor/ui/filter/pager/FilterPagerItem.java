/*
 * Builds a two-level filter picker: a horizontal list of filter sets and, for the set the user
 * opens, a horizontal list of that set's filters, swapped with an animation. Tapping a filter
 * hands it to the fragment via replaceSortFilter, resets its value to 100 and shows the fragment's
 * seek bar, whose drags write the value back and call refreshFilter. Three fields are shared by
 * both holder types: currentFilter, filterSetPosition (the set whose filter is applied) and
 * filterSetOpenedPosition (the set being browsed). Selection highlights appear only when the
 * applied and opened sets match. Downloadable filters go through DownloadManager first, and each
 * holder listens for download events on its own URL.
 */
package com.prisario.photoeditor.ui.filter.pager;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.fragment.GpuFilterFragment;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.ViewIds;

import com.prisario.photoeditor.model.download.DownloadListener;

import java.util.List;

import filter.DownloadableFilter;
import filter.GpuFilter;

import decoration.ExtendedSpacingDecoration;
import decoration.SpacingItemDecoration;

import filterset.FilterSet;

import app.filter.catalog.FilterCatalog;

/**
 * Back handling and the dock's back button share onBackPressed, so both close the filter list the
 * same way.
 */
public class FilterPagerItem extends BasePager implements View.OnClickListener {
    private RecyclerView mFilterSetRecyclerView;
    private FrameLayout filterLayout;
    /**
     * Index of the set whose filter is applied; 0 means the catalog's none filter is in use. Set
     * borders are drawn from this value.
     */
    private int filterSetPosition;
    /**
     * Index of the set whose filters are loaded into filterAdapter. It can differ from
     * filterSetPosition while the user browses a set without picking from it.
     */
    private int filterSetOpenedPosition;
    private RecyclerView mFilterRecyclerView;
    private FilterSetAdapter mFilterSetAdapter;
    private FilterAdapter filterAdapter;
    private FilterCatalog gpuFilterFactory;
    private GpuFilterFragment gpuFilterFragment;
    /**
     * Starts as the catalog's none filter and is compared with equals, both to find the
     * highlighted item and to decide whether the seek bar may show.
     */
    private GpuFilter currentFilter;

    //Other component
    private TextView tvProgress;
    private LinearLayout layoutSeekBar;
    private SeekBar seekBarFilter;

    @Override
    public boolean onBackPressed() {
        // When the filter dock is showing, this swaps back to the set list, hides the seek bar and
        // returns true to consume the event; otherwise it returns false so the caller handles
        // back.
        if (filterLayout.getVisibility() == View.VISIBLE) {
            LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            showSeekBarLayout(false);
            return true;
        }
        return false;
    }

    /**
     * The fragment and the catalog must be assigned before initView runs. initView reads the
     * fragment's root view, and the FilterSetAdapter constructor reads the catalog's filter sets.
     */
    public FilterPagerItem(AppCompatActivity activity, GpuFilterFragment filterFragment) {
        super(activity);
        this.gpuFilterFragment = filterFragment;
        this.gpuFilterFactory = new FilterCatalog(activity);
        this.currentFilter = gpuFilterFactory.getNoneFilter();
        initView();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.filterPager, null);
        //filter set list
        mFilterSetRecyclerView = mContentView.findViewById(ViewIds.filterSetRecycler);
        // A 2dp spacing, converted to pixels, is shared by the decorations of both lists.
        int space = DensityUtils.dp2px(mActivity, 2f);
        RecyclerView.ItemDecoration itemDecoration = new SpacingItemDecoration(space, true, false, space, space);
        mFilterSetRecyclerView.addItemDecoration(itemDecoration);
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        //position 0 is the set that restores the default filter
        filterSetPosition = 0;
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        //init filter thumb dock recycler
        filterLayout = mContentView.findViewById(ViewIds.filterLayout);
        mFilterRecyclerView = mContentView.findViewById(ViewIds.filterRecycler);
        // The filter list uses ExtendedSpacingDecoration with the same spacing plus an extra 56dp
        // value.
        mFilterRecyclerView.addItemDecoration(new ExtendedSpacingDecoration(space, true, false, space, space, DensityUtils.dp2px(mActivity, 56f)));
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);
        mContentView.findViewById(ViewIds.filterBack).setOnClickListener(this);

        //seek bar and progress label live in the fragment's layout
        layoutSeekBar = gpuFilterFragment.getRootView().findViewById(ViewIds.seekBarLayout);
        // The casts depend on child order in the fragment's seek bar layout: seek bar at index 0,
        // label at index 1. Reordering that layout would break these casts.
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (SeekBar) layoutSeekBar.getChildAt(0);
        // Each progress change updates the label, stores the value in currentFilter and asks the
        // fragment to redraw. The change is applied to whichever filter is current at that moment.
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                currentFilter.setValue(progress);
                gpuFilterFragment.refreshFilter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    public void showSeekBarLayout(boolean visibility) {
        // Uses INVISIBLE rather than GONE, so the space is kept. When the none filter is current,
        // for example after tapping set 0, the bar stays hidden even for showSeekBarLayout(true).
        layoutSeekBar.setVisibility(visibility == true && !this.currentFilter.equals(gpuFilterFactory.getNoneFilter()) ? View.VISIBLE : View.INVISIBLE);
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
            // The adapter position indexes straight into the catalog's filter set list.
            FilterSet filterSet = mFilterSetAdapter.filterSets.get(position);
            mFilterSetThumb.setImageResource(filterSet.getThumbRes());
            mFilterSetName.setText(filterSet.getName());
            mFilterSetName.setBackgroundColor(filterSet.getColor());
            setUpBorder(position);
        }

        @Override
        public void onClick(View v) {
            // Set 0 applies the none filter directly and does nothing if it is already applied.
            // Other sets only open their filter list; the applied set and its border stay the same
            // until a filter is picked.
            if (getAdapterPosition() == 0) {
                if (filterSetPosition == 0)
                    return;
                filterSetPosition = 0;
                // Sends the "check" payload, so every set item redraws only its border.
                mFilterSetAdapter.refreshChecked();
                currentFilter = gpuFilterFactory.getNoneFilter();
                gpuFilterFragment.replaceSortFilter(currentFilter);
            } else {
                // The set's adapter position doubles as the catalog category index. The list is
                // scrolled back to the start because the adapter keeps no scroll state per set.
                filterAdapter.setFilters(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
                mFilterRecyclerView.scrollToPosition(0);
                filterSetOpenedPosition = getAdapterPosition();
                LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            }
        }

        public void setUpBorder(int position) {
            ((FrameLayout) itemView).setForeground(filterSetPosition == position ? mFilterSetAdapter.borderDrawable : null);
        }
    }

    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {

        private final List<FilterSet> filterSets;
        private final Drawable borderDrawable;

        FilterSetAdapter() {
            // The sets are fetched once, so the set list never changes after construction.
            this.filterSets = gpuFilterFactory.getFilterSets();
            this.borderDrawable = ContextCompat.getDrawable(mActivity, ResourceIds.filterSetBorder);
        }

        @NonNull
        @Override
        public FilterSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.filterSetItem, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FilterSetHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position, List<Object> payloads) {
            // A non-empty payload, such as the "check" sent by refreshChecked, only redraws the
            // border and skips rebinding images and text. An empty payload falls back to a full
            // bind through super.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @Override
        public int getItemCount() {
            return filterSets.size();
        }

        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView mFilterThumb;
        private ImageView frame;
        private TextView mFilterName;
        private DownloadProgressView mProgressView;
        /**
         * The URL of the bound downloadable filter, or null. Holders are recycled, so every
         * callback compares the URL it receives against this value before touching the progress
         * view.
         */
        private String downloadUrl;


        FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = itemView.findViewById(ViewIds.filterThumb);
            frame = itemView.findViewById(ViewIds.filterFrame);
            mFilterName = itemView.findViewById(ViewIds.filterName);
            mProgressView = itemView.findViewById(ViewIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The selection frame takes the color of the opened set.
            frame.setBackgroundColor(mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
            setUpBorder(position);
            GpuFilter filter = filterAdapter.filters.get(position);
            int state;
            // A filter that is not downloadable gets state 3, the same state onDownloadEnd sets
            // after a response of 0. The holder registers as a listener on every bind where the
            // URL is non-null.
            if (filter instanceof DownloadableFilter) {
                downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
                state = DownloadManager.getState(downloadUrl);
                if (downloadUrl != null)
                    DownloadManager.addListener(downloadUrl, this);
            } else {
                state = 3;
                downloadUrl = null;
            }
            mProgressView.setState(state);

            int resId = filter.getThumbResId();
            mFilterThumb.setImageResource(resId);
            // The display name is looked up from the thumbnail resource id, not from the filter
            // itself.
            mFilterName.setText(gpuFilterFactory.getFilterNameRes(resId));
        }

        @Override
        public void onClick(View view) {
            GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
            // Tapping the already-applied filter in its own set only re-shows the seek bar and
            // keeps the user's value instead of resetting it to 100.
            if (currentFilter.equals(filter) && filterSetPosition == filterSetOpenedPosition) {
                showSeekBarLayout(true);
                return;
            }

            if (filter instanceof DownloadableFilter) {
                DownloadableFilter downloadable = (DownloadableFilter) filter;
                int state = DownloadManager.getState(downloadable.getDownloadUrl());
                // States 1 and 2 ignore the tap. State 0 checks the network, shows a 500 toast if
                // it is unavailable, and otherwise starts the download and returns without
                // applying the filter, so a later tap is needed. Any other state falls through and
                // applies the filter.
                if (state == 2 || state == 1) {
                    return;
                } else if (state == 0) {
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        ToastUtils.show(mActivity, StringRes.noNetwork, 500);
                        return;
                    }

                    mProgressView.setState(1);
                    DownloadManager.download(downloadable.getDownloadUrl(), this);
                    return;
                }
            }
            // Picking a filter from a different set moves the set border to the opened set.
            if (filterSetPosition != filterSetOpenedPosition) {
                filterSetPosition = filterSetOpenedPosition;
                mFilterSetAdapter.refreshChecked();
            }
            currentFilter = filter;
            // Every new pick starts at value 100, and the seek bar and label are then synced to
            // that value.
            currentFilter.setValue(100);
            showSeekBarLayout(true);
            seekBarFilter.setProgress(currentFilter.getValue());
            tvProgress.setText(String.valueOf(currentFilter.getValue()));
            // Item borders are redrawn before the fragment swaps in the new filter.
            filterAdapter.refreshChecked();
            gpuFilterFragment.replaceSortFilter(currentFilter);
        }

        @Override
        public void onDownloadEnd(String url, int response) {
            if (downloadUrl == null || !downloadUrl.equals(url))
                return;
            // A response of 2 resets the view to state 0 and shows an error. A response of 0 sets
            // state 3, and any other response returns the view to state 0.
            if (response == 2) {
                mProgressView.setState(0);
                DownloadManager.showDownloadError(mActivity);
            } else
                mProgressView.setState(response == 0 ? 3 : 0);
        }

        @Override
        public void onDownloadProgress(String url, long current, long total) {
            if (downloadUrl == null || !downloadUrl.equals(url))
                return;
            mProgressView.setState(2);
            // The cast makes this float division, so a total of 0 gives NaN or Infinity rather
            // than throwing.
            mProgressView.setProgress((float) current / total);
        }

        @Override
        public void onDownloadStart(String url) {
            if (downloadUrl == null || !downloadUrl.equals(url))
                return;
            mProgressView.setState(2);
            // The view is reset to 0 at start, so a recycled holder does not show an earlier
            // download's fraction.
            mProgressView.setProgress(0);
        }

        private void setUpBorder(int position) {
            // Both conditions must hold: indexOf, which uses equals, must match this position, and
            // the applied set must be the one being browsed. indexOf returns -1 when currentFilter
            // is not in the list, so nothing is highlighted.
            if (filterAdapter.filters.indexOf(currentFilter) == position && filterSetPosition == filterSetOpenedPosition) {
                frame.setVisibility(View.VISIBLE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, ColorRes.colorSelected));
            } else {
                frame.setVisibility(View.GONE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, ColorRes.colorNormal));
            }
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        /**
         * Stays null until the first set is opened; getItemCount reports 0 in that case.
         */
        private List<GpuFilter> filters;

        public FilterAdapter() {
        }

        @NonNull
        @Override
        public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new FilterHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.filterItem, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        /**
         * Replacing the list triggers a full rebind, so every holder re-reads its URL and download
         * state.
         */
        public void setFilters(List<GpuFilter> filters) {
            this.filters = filters;
            notifyDataSetChanged();
        }

        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }
}
