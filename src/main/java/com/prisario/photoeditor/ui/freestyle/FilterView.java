/*
 * Runs the freestyle filter panel: a row of filter sets, a row listing the filters of a tapped set
 * that LayoutAnimUtils swaps in place of it, and a shared seek bar that tunes the applied filter.
 * Choosing a filter applies it to FreeStyleView at value 100, together with the index of its set;
 * tapping the same filter again shows or hides the seek bar, and releasing the seek bar applies it
 * again. Downloadable filters are checked for their download state and fetched first if needed,
 * while each bound holder listens for progress on its own URL. filterSetPosition is the set that
 * owns the applied filter and carries the border, while filterSetOpenedPosition is the set whose
 * filters are listed.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import app.filter.catalog.FilterCatalog;
import filterset.FilterSet;
import filter.DownloadableFilter;
import filter.GpuFilter;
import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.NumberSeekBar;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Extends FunctionBarAnimator, which supplies mActivity, mFunctionViewGroup, show() and the
 * fallback back handling used below.
 */
public class FilterView extends FunctionBarAnimator implements View.OnClickListener {

    /**
     * Payload passed to notifyItemChanged so that both adapters rebind only the selection border,
     * not thumbnails or text.
     */
    private static final int UPDATE_BORDER = 1;
    private View mView;
    private FreeStyleView mFreeStyleView;
    private FilterCatalog gpuFilterFactory;

    private FilterSetAdapter mFilterSetAdapter;
    private FilterAdapter filterAdapter;

    private RecyclerView mFilterSetRecyclerView, mFilterRecyclerView;
    private LinearLayout seekBarLayout;
    private NumberSeekBar mFilterSeekBar;
    private TextView tvProgress;
    /**
     * The filter now applied; it starts as the catalog's none filter and is only ever replaced by
     * a non-null list entry.
     */
    private GpuFilter mCurrentFilter;
    /**
     * Set whose filters are listed; it is set when a non-zero set is tapped and read when binding
     * and applying filters.
     */
    private int filterSetOpenedPosition;
    /**
     * Set that owns the applied filter; 0 means the none entry is selected.
     */
    private int filterSetPosition;
    /**
     * The catalog's none filter, applied again when set 0 is tapped.
     */
    private GpuFilter originalFilter;

    public FilterView(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        mFreeStyleView = freeStyleView;

        mView = mActivity.getLayoutInflater().inflate(R.layout.collage_filter_layout, null);
        // Consume touches so they do not reach the views below the panel
        mView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(R.id.back_btn).setOnClickListener(this);

        gpuFilterFactory = mActivity.getGpuFilterFactory();
        mFilterSetRecyclerView = mView.findViewById(R.id.filter_set_recyclerview);
        int space = DensityUtils.dp2px(mActivity, 2);
        mFilterSetRecyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        filterSetPosition = 0;
        originalFilter = gpuFilterFactory.getNoneFilter();
        mCurrentFilter = originalFilter;
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        mFilterRecyclerView = mView.findViewById(R.id.filter_recyclerview);
        mFilterRecyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);

        // Looked up from the activity rather than from mView, so the seek bar sits outside this
        // panel's own layout.
        seekBarLayout = mActivity.findViewById(R.id.seekBar_layout);
        tvProgress = seekBarLayout.findViewById(R.id.tv_progress);
        mFilterSeekBar = seekBarLayout.findViewById(R.id.filter_seek_bar);

        mFilterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                // Each change updates the filter object while dragging, but
                // FreeStyleView.setFilter is only called when the touch ends.
                mCurrentFilter.setValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // animStart(true) on touch start is paired with animStart(false) in
                // onStopTrackingTouch.
                mFilterSeekBar.animStart(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mFreeStyleView.setFilter(mCurrentFilter, filterSetPosition);
                mFilterSeekBar.animStart(false);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // A back press that arrives while a filter list is open returns to the set list; only when
        // the set list is already showing does the superclass handle it.
        if (onFilterClose()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The only registered click is the back button, and it goes through the activity's back
        // handling.
        mActivity.onBackPressed();
    }

    /**
     * Returns true when it handled the back press by switching back to the set list and hiding the
     * seek bar.
     */
    public boolean onFilterClose() {
        if (mFilterRecyclerView.getVisibility() == View.VISIBLE) {
            LayoutAnimUtils.switchView(mFilterSetRecyclerView, mFilterRecyclerView);
            seekBarLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Pass init as true only for the first show: the view is added then, and later calls just
     * bring it to the front, because adding a view that already has a parent throws
     * IllegalStateException.
     */
    public void show(boolean init) {
        super.show();
        if (init) {
            mFunctionViewGroup.addView(mView);
        } else {
            mFunctionViewGroup.bringChildToFront(mView);
        }
    }

    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {
        private final List<FilterSet> filterSets;
        private final Drawable borderDrawable;

        FilterSetAdapter() {
            filterSets = gpuFilterFactory.getFilterSets();
            borderDrawable = ContextCompat.getDrawable(mActivity, R.drawable.selector_border);
        }

        @Override
        public int getItemCount() {
            return filterSets.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FilterSetHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull FilterSetHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @NonNull
        @Override
        public FilterSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(R.layout.photo_edit_filter_set_item, parent, false));
        }
    }

    private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mFilterSetThumb;
        private TextView mFilterSetName;

        public FilterSetHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mFilterSetThumb = itemView.findViewById(R.id.filter_set_thumb);
            mFilterSetName = itemView.findViewById(R.id.filter_set_name);
        }

        public void bind(int position) {
            FilterSet set = mFilterSetAdapter.filterSets.get(position);
            mFilterSetThumb.setImageResource(set.getThumbRes());
            mFilterSetName.setText(set.getTitle());
            mFilterSetName.setBackgroundColor(set.getColor());
            setUpBorder(position);
        }

        @Override
        public void onClick(View v) {
            // Set 0 works as the none entry: it applies originalFilter directly instead of opening
            // a list, and a tap does nothing when it is already selected.
            if (getAdapterPosition() == 0) {
                if (filterSetPosition == 0) {
                    return;
                }
                mCurrentFilter = originalFilter;
                mFreeStyleView.setFilter(mCurrentFilter, 0);
                // The old bordered set is notified before filterSetPosition changes; the rebind
                // happens at the next layout pass, when setUpBorder reads the new value.
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
                filterSetPosition = 0;
                mFilterSetAdapter.notifyItemChanged(0, UPDATE_BORDER);
            } else {
                // The adapter position of the set doubles as the category index passed to the
                // catalog. Opening a list does not move the set border; that only happens once a
                // filter is chosen.
                filterAdapter.setFilters(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
                mFilterRecyclerView.scrollToPosition(0);
                filterSetOpenedPosition = getAdapterPosition();
                LayoutAnimUtils.switchView(mFilterSetRecyclerView, mFilterRecyclerView);
            }
        }

        /**
         * Casts itemView to FrameLayout, so the root of the set item layout must be one.
         */
        public void setUpBorder(int position) {
            ((FrameLayout) this.itemView).setForeground(filterSetPosition == position ? mFilterSetAdapter.borderDrawable : null);
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        private List<GpuFilter> filters;

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull FilterHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @NonNull
        @Override
        public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity).inflate(R.layout.photo_edit_filter_item, parent, false));
        }

        public void setFilters(List<GpuFilter> filters) {
            this.filters = filters;
            notifyDataSetChanged();
        }
    }

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView mFilterThumb, frame;
        private TextView mFilterName;
        private DownloadProgressView mProgressView;
        private String downloadUrl;

        FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = itemView.findViewById(R.id.filter_thumb);
            frame = itemView.findViewById(R.id.frame);
            mFilterName = itemView.findViewById(R.id.filter_name);
            mProgressView = itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(this);
        }

        private void setUpBorder(int position) {
            // indexOf uses equals; when the applied filter belongs to another set it returns -1,
            // so no item in this list is marked.
            if (filterAdapter.filters.indexOf(mCurrentFilter) == position) {
                frame.setVisibility(View.VISIBLE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, R.color.this_blue));
            } else {
                frame.setVisibility(View.GONE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, R.color.text_color));
            }
        }

        public void bind(int position) {
            // The selection frame takes the color of the set being listed.
            frame.setBackgroundColor(mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
            setUpBorder(position);
            GpuFilter filter = filterAdapter.filters.get(position);
            int state;
            if (filter instanceof DownloadableFilter) {
                downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
                state = DownloadHelper.checkFileStateDefault(downloadUrl);
                // The holder registers as a listener for each URL it is bound to. Because holders
                // are recycled, callbacks check the current downloadUrl so that only the URL now
                // bound updates this progress view.
                if (downloadUrl != null) {
                    DownloadManager.addListener(downloadUrl, this);
                }
            } else {
                downloadUrl = null;
                // Filters that are not downloadable always show state 3, the same state a download
                // ending with result 0 sets.
                state = 3;
            }
            mProgressView.setState(state);
            mFilterThumb.setImageResource(filter.getThumbResId());
            int thumbResID = filter.getThumbResId();
            mFilterThumb.setImageResource(thumbResID);

            mFilterName.setText(gpuFilterFactory.getFilterNameRes(filter.getName()));

        }

        @Override
        public void onClick(View v) {
            GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
            // Tapping the filter that is already applied only shows or hides the seek bar, without
            // applying anything.
            if (mCurrentFilter.equals(filter)) {
                if (seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.GONE);
                } else {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (filter instanceof DownloadableFilter) {
                DownloadableFilter downloadableFilter = (DownloadableFilter) filter;
                int state = DownloadHelper.checkFileStateDefault(downloadableFilter.getDownloadUrl());
                // States 1 and 2 ignore the tap. State 0 starts a download after a network check
                // and returns, so the filter is not applied until a later tap. Any other state
                // falls through and applies the filter.
                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        ToastUtils.show(mActivity, R.string.network_request_exception, 500);
                        return;
                    }
                    mProgressView.setState(1);
                    DownloadHelper.downloadFile(downloadableFilter.getDownloadUrl(), this);
                    return;
                }
            }
            // The previous filter is unmarked before mCurrentFilter changes, since setUpBorder
            // compares against mCurrentFilter.
            filterAdapter.notifyItemChanged(filterAdapter.filters.indexOf(mCurrentFilter), UPDATE_BORDER);
            mCurrentFilter = filter;
            // A newly chosen filter always starts at value 100, and the seek bar and label are set
            // to match before the bar is hidden.
            mCurrentFilter.setValue(100);
            mFreeStyleView.setFilter(mCurrentFilter, filterSetOpenedPosition);
            seekBarLayout.setVisibility(View.GONE);
            mFilterSeekBar.setProgress(mCurrentFilter.getValue());
            tvProgress.setText(String.valueOf(mCurrentFilter.getValue()));
            filterAdapter.notifyItemChanged(getAdapterPosition(), UPDATE_BORDER);

            // The set border moves to the opened set only when a filter from a different set is
            // applied, notifying the old position and then the new one.
            if (filterSetPosition != filterSetOpenedPosition) {
                int position = filterSetPosition;
                filterSetPosition = filterSetOpenedPosition;
                mFilterSetAdapter.notifyItemChanged(position, UPDATE_BORDER);
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
            }
        }

        @Override
        public void onDownloadStart(String loadUrl) {
            if (downloadUrl != null && downloadUrl.equals(loadUrl)) {
                mProgressView.setState(2);
                mProgressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadProgress(String loadUrl, long current, long total) {
            if (downloadUrl != null && downloadUrl.equals(loadUrl)) {
                mProgressView.setState(2);
                // Float division gives the fraction done, e.g. 512 of 2048 bytes gives 0.25; a
                // total of 0 gives Infinity or NaN rather than an exception.
                mProgressView.setProgress(current / (float) total);
            }
        }

        @Override
        public void onDownloadEnd(String loadUrl, int result) {
            if (downloadUrl != null && downloadUrl.equals(loadUrl)) {
                // Result 2 resets the view to state 0 and shows the update dialog; otherwise
                // result 0 sets state 3 and any other result sets state 0.
                if (result == 2) {
                    mProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(mActivity);
                } else {
                    mProgressView.setState(result == 0 ? 3 : 0);
                }
            }
        }
    }
}
