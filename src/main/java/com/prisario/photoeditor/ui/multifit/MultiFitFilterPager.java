/*
 * Shows a two-level filter picker for the multi-fit screen: a row of filter sets and, after a set
 * other than the first is tapped, a row of that set's filters in a separate layout. The applied
 * filter and its set index live in currentFilter and filterSetPosition. They are pushed to the
 * shared MultiFitConfigure, followed by a refreshBitmap call on the activity, and refreshData
 * reads them back. filterSetOpenedPosition records which set is being browsed, so a filter row is
 * marked only when that set is also the applied one. Downloadable filters must be fetched through
 * DownloadManager before they can be applied.
 */
package com.prisario.photoeditor.ui.multifit;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.ViewIds;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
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

public class MultiFitFilterPager extends BasePager implements View.OnClickListener {
    private FilterCatalog gpuFilterFactory;
    private FilterSetAdapter mFilterSetAdapter;
    private RecyclerView mFilterRecyclerView;
    private FilterAdapter filterAdapter;
    private MultiFitActivity activity;
    private LinearLayout layoutSeekBar;
    private TextView tvProgress;
    private SeekBar seekBarFilter;
    private GpuFilter currentFilter;
    private MultiFitConfigure multiFitConfigure;
    /**
     * Index of the set whose filters are listed in mFilterRecyclerView. It can differ from
     * filterSetPosition, which is the set of the applied filter, and it stays 0 until a set is
     * opened.
     */
    private int filterSetOpenedPosition;
    /**
     * Index of the set holding the applied filter; 0 is the first set, which applies the none
     * filter instead of opening a list.
     */
    private int filterSetPosition;
    private RecyclerView mFilterSetRecyclerView;
    private FrameLayout filterLayout;

    /**
     * gpuFilterFactory must be created before initView, because FilterSetAdapter's field
     * initializer reads it. refreshData must run after initView, because it uses both adapters and
     * the seek bar layout.
     */
    public MultiFitFilterPager(MultiFitActivity activity, MultiFitConfigure multiFitConfigure) {
        super(activity);
        this.activity = activity;
        this.multiFitConfigure = multiFitConfigure;
        gpuFilterFactory = new FilterCatalog(activity);
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutIds.layout_multi_fit_filter_pager, null);
        // The seek bar layout is looked up in the activity, not in mContentView. Its child 0 must
        // be the SeekBar and child 1 the progress TextView, or the casts below fail.
        layoutSeekBar = mActivity.findViewById(ViewIds.filter_seek_bar_layout);
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (SeekBar) layoutSeekBar.getChildAt(0);
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {

            // The filter value follows every move, but the configure object is updated and
            // refreshBitmap called only when the touch ends. The image is therefore not
            // re-rendered at each step of a drag.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                currentFilter.setValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                multiFitConfigure.setFilter(currentFilter, filterSetPosition);
                activity.refreshBitmap();
            }
        });

        mFilterSetRecyclerView = mContentView.findViewById(ViewIds.filter_set_recycler_view);
        // The 2dp spacing, converted to pixels, is shared by both lists.
        int space = DensityUtils.dp2px(mActivity, 2);
        mFilterSetRecyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        filterSetPosition = 0;
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        filterLayout = mContentView.findViewById(ViewIds.filter_layout);
        mFilterRecyclerView = mContentView.findViewById(ViewIds.filter_recycler_view);
        mFilterRecyclerView.addItemDecoration(new ExtendedSpacingDecoration(space, true, false, space, space, DensityUtils.dp2px(mActivity, 56)));
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);
        // The back button in the filter layout reuses onBackPressed, so it closes the list exactly
        // as the system back key does.
        mContentView.findViewById(ViewIds.filter_back).setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // While the filter list is showing, back slides the set row back in, hides the seek bar
        // and reports the press as handled. Otherwise it returns false so the caller handles it.
        if (filterLayout.getVisibility() == View.VISIBLE) {
            LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            showSeekBarLayout(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void refreshData() {
        // A missing filter in the configure object falls back to the catalog's none filter, which
        // the seek bar listener and the equals checks below then work with.
        currentFilter = multiFitConfigure.getFilter() == null ? gpuFilterFactory.getNoneFilter() : multiFitConfigure.getFilter();
        filterSetPosition = multiFitConfigure.getFilterSetPosition();
        // Both adapters rebind only their selection through the "check" payload. The seek bar
        // starts hidden whatever filter is restored.
        mFilterSetAdapter.updateCheckState();
        filterAdapter.updateCheckState();
        showSeekBarLayout(false);
    }

    public void showSeekBarLayout(boolean show) {
        // The bar appears only when asked and when the current filter is not the none filter.
        // INVISIBLE rather than GONE keeps its space in the layout.
        layoutSeekBar.setVisibility(show && !currentFilter.equals(gpuFilterFactory.getNoneFilter()) ? View.VISIBLE : View.INVISIBLE);
    }

    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {
        /**
         * Runs when the adapter is built in initView; the set list is fetched once here.
         */
        private final List<FilterSet> filterSets = gpuFilterFactory.getFilterSets();
        private final Drawable selectedForeground = ContextCompat.getDrawable(mActivity, ResourceIds.filter_set_selected_foreground);

        @Override
        public FilterSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.item_filter_set, parent, false));
        }

        @Override
        public int getItemCount() {
            return filterSets.size();
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * A non-empty payload, as sent by updateCheckState, only redraws the selection border. An
         * empty list goes to the default path, which calls the two-argument bind for a full
         * rebind.
         */
        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        private void updateCheckState() {
            // Marks every row changed with a payload, so rows keep their thumbs and names and only
            // update the border.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mFilterSetThumb;
        private TextView mFilterSetName;

        public FilterSetHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mFilterSetThumb = itemView.findViewById(ViewIds.filter_set_thumb);
            mFilterSetName = itemView.findViewById(ViewIds.filter_set_name);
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
            // Position 0 acts as a reset: it applies the none filter directly instead of opening a
            // list. Tapping it again while it is already selected does nothing.
            if (getAdapterPosition() == 0) {
                if (filterSetPosition == 0) {
                    return;
                }
                filterSetPosition = 0;
                mFilterSetAdapter.updateCheckState();
                currentFilter = gpuFilterFactory.getNoneFilter();
                multiFitConfigure.setFilter(currentFilter, filterSetPosition);
                activity.refreshBitmap();
            } else {
                // Any other set loads its filters by adapter position, scrolls the list back to
                // its start and slides the filter layout in. The applied filter does not change
                // until a filter is tapped.
                filterAdapter.setFilters(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
                mFilterRecyclerView.scrollToPosition(0);
                filterSetOpenedPosition = getAdapterPosition();
                LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            }
        }

        /**
         * The border marks the set of the applied filter, not the set being browsed. itemView is
         * cast to FrameLayout, so the item layout's root must be one.
         */
        public void setUpBorder(int position) {
            ((FrameLayout) itemView).setForeground(filterSetPosition == position ? mFilterSetAdapter.selectedForeground : null);
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        /**
         * Null until the first setFilters call; getItemCount reports 0 in that case.
         */
        private List<GpuFilter> filters;

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity).inflate(LayoutIds.item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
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

        public void setFilters(List<GpuFilter> filters) {
            this.filters = filters;
            // A full rebind is needed because the whole list is replaced, not edited.
            notifyDataSetChanged();
        }

        private void updateCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView mFilterThumb;
        private ImageView frame;
        private TextView mFilterName;
        private DownloadProgressView mProgressView;
        private String downloadUrl;

        FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = (ImageView) itemView.findViewById(ViewIds.filter_thumb);
            frame = (ImageView) itemView.findViewById(ViewIds.filter_frame);
            mFilterName = (TextView) itemView.findViewById(ViewIds.filter_name);
            mProgressView = (DownloadProgressView) itemView.findViewById(ViewIds.download_progress);
            itemView.setOnClickListener(this);
        }

        private void setUpBorder(int position) {
            TextView view = mFilterName;
            AppCompatActivity activity = mActivity;
            int colorRes = ColorRes.text_normal_color;
            // A row is marked only when it holds the applied filter and the browsed set is the
            // applied set. Example: with a filter applied from set 2 while set 3 is browsed, 2 !=
            // 3, so no row is marked even if indexOf finds an equal filter. indexOf returns -1
            // when the filter is absent, which never matches a position.
            if (filterAdapter.filters.indexOf(currentFilter) == position && filterSetPosition == filterSetOpenedPosition) {
                colorRes = ColorRes.theme_color;
                frame.setVisibility(View.VISIBLE);
            } else {
                frame.setVisibility(View.GONE);
            }
            view.setTextColor(ContextCompat.getColor(activity, colorRes));
        }

        public void bind(int position) {
            // The frame behind the thumb takes the colour of the set being browsed.
            frame.setBackgroundColor(mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
            setUpBorder(position);
            GpuFilter filter = filterAdapter.filters.get(position);
            // filters that need no download count as downloaded
            int state = 3;
            // A downloadable row subscribes to its URL so the callbacks below can update it.
            // downloadUrl is overwritten on every bind, so a recycled row ignores callbacks for
            // the URL it showed before.
            if (filter instanceof DownloadableFilter) {
                downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
                state = DownloadManager.getState(downloadUrl);
                if (downloadUrl != null)
                    DownloadManager.addListener(downloadUrl, this);
            } else {
                downloadUrl = null;
            }
            mProgressView.setState(state);
            int thumbResId = filter.getThumbResId();
            mFilterThumb.setImageResource(thumbResId);
            // The display name is looked up by the thumb resource id, not from the filter itself.
            mFilterName.setText(gpuFilterFactory.getFilterNameRes(thumbResId));
        }

        @Override
        public void onClick(View v) {
            GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
            // Tapping the already applied filter in its own set only reopens the seek bar and
            // keeps its current value.
            if (currentFilter.equals(filter) && filterSetPosition == filterSetOpenedPosition) {
                showSeekBarLayout(true);
                return;
            }
            if (filter instanceof DownloadableFilter) {
                DownloadableFilter downloadableFilter = (DownloadableFilter) filter;
                // State 0 starts a download and shows state 1 at once, then returns. The filter is
                // applied only on a later tap, once its state is none of 0, 1 or 2.
                int state = DownloadManager.getState(downloadableFilter.getDownloadUrl());
                // a download for this filter is still running
                if (state == 2 || state == 1)
                    return;
                else if (state == 0) {
                    // With no network a short toast is shown and the row state is left unchanged.
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        ToastUtils.show(mActivity, StringRes.no_network, 500);
                        return;
                    }
                    mProgressView.setState(1);
                    DownloadManager.download(downloadableFilter.getDownloadUrl(), this);
                    return;
                }
            }

            // Applying a filter from a set other than the applied one moves the set selection to
            // the browsed set, so the set row's border follows it.
            if (filterSetPosition != filterSetOpenedPosition) {
                filterSetPosition = filterSetOpenedPosition;
                mFilterSetAdapter.updateCheckState();
            }
            currentFilter = filter;
            // Each newly applied filter starts at 100. The seek bar and label are synced to it
            // before the configure object is updated and the image re-rendered.
            currentFilter.setValue(100);
            showSeekBarLayout(true);
            seekBarFilter.setProgress(currentFilter.getValue());
            tvProgress.setText(String.valueOf(currentFilter.getValue()));

            filterAdapter.updateCheckState();
            multiFitConfigure.setFilter(currentFilter, filterSetPosition);
            activity.refreshBitmap();
        }

        @Override
        public void onDownloadStart(String url) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                mProgressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadProgress(String url, long current, long total) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                // Float ratio of bytes done, e.g. 512 of 2048 gives 0.25. A total of 0 yields
                // Infinity or NaN from float division rather than an exception.
                float progress = (float) current / total;
                mProgressView.setProgress(progress);
            }
        }

        @Override
        public void onDownloadEnd(String url, int result) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                // Result 2 returns the row to state 0, so a tap starts a fresh download, and shows
                // the error. Result 0 sets state 3, the value used for filters needing no
                // download. Any other result also goes back to state 0 without a message.
                if (result == 2) {
                    mProgressView.setState(0);
                    DownloadManager.showDownloadError(mActivity);
                } else if (result == 0) {
                    mProgressView.setState(3);
                } else {
                    mProgressView.setState(0);
                }
            }
        }
    }

}
