/*
 * Drives a two-level filter chooser for the collage: a row of filter sets and, after a set other
 * than the first is tapped, a row of that set's filters together with a shared strength seek bar.
 * Tapping a filter starts its download, refuses while its state is 1 or 2, or applies it to the
 * collage at value 100. The seek bar then rewrites that value, and the collage is filtered again
 * when dragging stops. filterSetPosition marks the set that owns the applied filter and
 * filterSetOpenedPosition the set whose filters are listed; the two differ while a set is browsed
 * but none of its filters has been chosen. Back first closes the filter row before the base class
 * handles it.
 */
package com.prisario.photoeditor.ui.collage;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import filter.DownloadableFilter;
import filter.GpuFilter;
import app.filter.catalog.FilterCatalog;
import filterset.FilterSet;
import common.app.editor.ui.base.CollageFunctionView;
import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.myview.NumberSeekBar;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.lb.library.ToastUtils;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class FilterView extends CollageFunctionView implements View.OnClickListener {

    /**
     * Payload for partial rebinds; any non-empty payload makes both adapters redraw only the
     * selection border.
     */
    private static final int UPDATE_BORDER = 1;
    private JigsawModelLayout mCollageView;
    private RecyclerView mFilterSetRecyclerView;
    private RecyclerView mFilterRecyclerView;
    /**
     * Source of the filter sets, each set's filter list, the none filter and the filter name
     * resources.
     */
    private FilterCatalog gpuFilterFactory;
    private FilterSetAdapter mFilterSetAdapter;
    private FilterAdapter filterAdapter;
    /**
     * The none filter, applied when set 0 is tapped.
     */
    private GpuFilter originalFilter;
    private GpuFilter mCurrentFilter;
    /**
     * Index of the set that owns the currently applied filter; it gets the border in the set row.
     */
    private int filterSetPosition;
    /**
     * Index of the set whose filters the filter row is showing; it gives the frame color and moves
     * the set border once a filter is chosen.
     */
    private int filterSetOpenedPosition;
    private LinearLayout seekBarLayout;
    private TextView tvProgress;
    private NumberSeekBar mFilterSeekBar;
    private View mView;
    public FilterView(GridCollageActivity activity, JigsawModelLayout collageView) {
        super(activity);
        this.mCollageView = collageView;
        mView = mActivity.getLayoutInflater().inflate(R.layout.collage_filter_layout, null);
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(R.id.back_btn).setOnClickListener(this);
        gpuFilterFactory = activity.getGpuFilterFactory();
        mFilterSetRecyclerView = mView.findViewById(R.id.filter_set_recyclerview);
        int margin = DensityUtils.dp2px(activity, 2.0f);
        mFilterSetRecyclerView.addItemDecoration(new SpacingItemDecoration(margin, true, false, margin, margin));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mFilterSetRecyclerView.setLayoutManager(linearLayoutManager);
        // Set 0 is the original entry with no filter, so it carries the border on the first bind.
        filterSetPosition = 0; // 原始
        originalFilter = gpuFilterFactory.getNoneFilter();
        mCurrentFilter = originalFilter;
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        mFilterRecyclerView = mView.findViewById(R.id.filter_recyclerview);
        mFilterRecyclerView.addItemDecoration(new SpacingItemDecoration(margin, true, false, margin, margin));
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mFilterRecyclerView.setLayoutManager(linearLayoutManager2);
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);


        // The seek bar is looked up in the activity, not in mView, so it is shown and hidden
        // separately from this panel.
        seekBarLayout = activity.findViewById(R.id.seekBar_layout);
        tvProgress = seekBarLayout.findViewById(R.id.tv_progress);
        mFilterSeekBar = seekBarLayout.findViewById(R.id.filter_seek_bar);
        mFilterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                // Every progress change, including the setProgress call in the filter tap handler,
                // writes into the current filter; the collage only receives the filter again in
                // onStopTrackingTouch.
                mCurrentFilter.setValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mFilterSeekBar.animStart(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCollageView.setFilter(mCurrentFilter, true);
                mFilterSeekBar.animStart(false);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns true and consumes back when the filter row was open and has just been closed;
        // otherwise the base class decides.
        if (onFilterClose()) {
            return true;
        } else
            return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click means leave.
        mActivity.onBackPressed();
    }

    public boolean onFilterClose() {
        // The visibility of the filter row decides; closing it also hides the seek bar that
        // belongs to its filters.
        if (mFilterRecyclerView.getVisibility() == View.VISIBLE) {
            LayoutAnimUtils.switchView(mFilterSetRecyclerView, mFilterRecyclerView);
            seekBarLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView mFilterThumb;
        private ImageView frame;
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
            // indexOf uses equals; when the current filter is not in the listed set it returns -1,
            // and no item in the row gets the frame.
            if (filterAdapter.items.indexOf(mCurrentFilter) == position) {
                frame.setVisibility(View.VISIBLE);
                mFilterName.setTextColor(androidx.core.content.ContextCompat.getColor(mActivity, R.color.this_blue));
            } else {
                frame.setVisibility(View.GONE);
                mFilterName.setTextColor(androidx.core.content.ContextCompat.getColor(mActivity, R.color.text_color));
            }
        }

        public void bind(int position) {
            // The frame color comes from the opened set, so every item in the row shares it.
            frame.setBackgroundColor(mFilterSetAdapter.items.get(filterSetOpenedPosition).getColor());
            setUpBorder(position);
            GpuFilter filter = filterAdapter.items.get(position);
            int state;
            // The holder keeps its URL so that download callbacks for other URLs, for example
            // after the holder is reused, are ignored; filters that need no download are set to
            // state 3, the same state a successful download ends in.
            if (filter instanceof DownloadableFilter) {
                DownloadableFilter entry = (DownloadableFilter) filter;
                downloadUrl = entry.getDownloadUrl();
                state = DownloadHelper.checkFileStateDefault(downloadUrl);
                if (downloadUrl != null) {
                    DownloadManager.addListener(downloadUrl, FilterHolder.this);
                }
            } else {
                state = 3;
                downloadUrl = null;
            }
            mProgressView.setState(state);
            mFilterThumb.setImageResource(filter.getThumbResId());
            mFilterThumb.setImageResource(filter.getThumbResId());
            mFilterName.setText(gpuFilterFactory.getFilterNameRes(filter.getName()));
        }

        @Override
        public void onClick(View v) {
            GpuFilter temp = filterAdapter.items.get(getAdapterPosition());
            // Tapping the filter that is already applied only shows or hides the seek bar instead
            // of applying it again.
            if (mCurrentFilter.equals(temp)) {
                if (seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.GONE);
                } else {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
            } else {
                int state;
                if (temp instanceof DownloadableFilter) {// 需要下载资源
                    DownloadableFilter entry = (DownloadableFilter) temp;
                    state = DownloadHelper.checkFileStateDefault(entry.getDownloadUrl());
                    // States 1 and 2 leave the selection unchanged; state 0 starts a download when
                    // a network is available or shows a toast; any other state falls through and
                    // the filter is applied.
                    if (state == 2 || state == 1) {
                        return;
                    } else if (state == 0) {
                        if (NetworkUtils.isNetworkAvailable(mActivity)) {
                            // The item switches to state 1 at once; the download callbacks then
                            // move it to 2 and to its end state.
                            mProgressView.setState(1);
                            DownloadHelper.downloadFile(entry.getDownloadUrl(), FilterHolder.this);
                            return;
                        } else {
                            ToastUtils.show(mActivity, R.string.network_request_exception, 500);
                            return;
                        }
                    }
                }
                //通知之前选中的刷新
                filterAdapter.notifyItemChanged(filterAdapter.items.indexOf(mCurrentFilter), UPDATE_BORDER);
                mCurrentFilter = temp;
                // Each newly chosen filter starts at 100, and the seek bar and its label are
                // synced to that value.
                mCurrentFilter.setValue(100);
                mCollageView.setFilter(mCurrentFilter, true);
                seekBarLayout.setVisibility(View.GONE);
                mFilterSeekBar.setProgress(mCurrentFilter.getValue());
                tvProgress.setText(String.valueOf(mCurrentFilter.getValue()));
                //通知点击的刷新
                filterAdapter.notifyItemChanged(getAdapterPosition(), UPDATE_BORDER);
                // For example, with set 2 applied and set 4 opened, choosing a filter makes
                // filterSetPosition 4 and rebinds items 2 and 4, which moves the set border.
                if (filterSetPosition != filterSetOpenedPosition) {
                    int temp2 = filterSetPosition;
                    filterSetPosition = filterSetOpenedPosition;
                    mFilterSetAdapter.notifyItemChanged(temp2, UPDATE_BORDER);
                    mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
                }
            }
        }


        @Override
        public void onDownloadEnd(String downloadPath, int result) {
            // Only the URL this holder is bound to is handled: result 2 resets the item to 0 and
            // shows the update dialog, result 0 sets 3, and any other result sets 0.
            if (downloadUrl != null && downloadUrl.equals(downloadPath)) {
                if (result == 2) {
                    mProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(mActivity);
                } else {
                    mProgressView.setState(result == 0 ? 3 : 0);
                }
            }
        }

        @Override
        public void onDownloadProgress(String downloadPath, long finishLength, long totalLength) {
            if (downloadUrl != null && downloadUrl.equals(downloadPath)) {
                mProgressView.setState(2);
                // Progress is the fraction finished, computed in float so that integer division
                // does not truncate it to zero.
                mProgressView.setProgress((float) finishLength / totalLength);
            }
        }

        @Override
        public void onDownloadStart(String downloadPath) {
            if (downloadUrl != null && downloadUrl.equals(downloadPath)) {
                mProgressView.setState(2);
                mProgressView.setProgress(0.0f);
            }
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {

        private List<GpuFilter> items;

        public FilterAdapter() {
        }

        /**
         * Replaces the list reference and redraws every item.
         */
        public void setItems(List<GpuFilter> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity).inflate(R.layout.photo_edit_filter_item, parent, false));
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

        @Override
        public int getItemCount() {
            // Before any set is opened the list is null, so the row has no items.
            return items == null ? 0 : items.size();
        }
    }

    private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mFilterSetName;
        private ImageView mFilterSetThumb;

        public FilterSetHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mFilterSetThumb = itemView.findViewById(R.id.filter_set_thumb);
            mFilterSetName = itemView.findViewById(R.id.filter_set_name);
        }

        public void bind(int position) {
            FilterSet filterItem = mFilterSetAdapter.items.get(position);
            mFilterSetThumb.setImageResource(filterItem.getThumbRes());
            mFilterSetName.setText(filterItem.getTitle());
            mFilterSetName.setBackgroundColor(filterItem.getColor());
            setUpBorder(position);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // Set 0 applies the none filter directly without opening a filter row, and a repeated
            // tap on it does nothing; the old border position is notified before the index
            // changes.
            if (pos == 0) {
                if (filterSetPosition == 0) // 重复点击
                    return;
                mCurrentFilter = originalFilter;
                mCollageView.setFilter(mCurrentFilter, true);
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
                filterSetPosition = 0;
                mFilterSetAdapter.notifyItemChanged(0, UPDATE_BORDER);
            } else {
                // The set's adapter position is used as the category; the row scrolls back to its
                // start and the opened index is recorded for the frame color and for moving the
                // border later.
                filterAdapter.setItems(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
                mFilterRecyclerView.scrollToPosition(0);
                filterSetOpenedPosition = getAdapterPosition();
                LayoutAnimUtils.switchView(mFilterSetRecyclerView, mFilterRecyclerView);
            }
        }

        public void setUpBorder(int position) {
            FrameLayout itemView = (FrameLayout) this.itemView;
            // The border is drawn as the item's foreground, which depends on the item layout's
            // root being a FrameLayout.
            itemView.setForeground(filterSetPosition == position ? mFilterSetAdapter.borderDrawable : null);
        }
    }

    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {

        private final List<FilterSet> items;
        private final Drawable borderDrawable;

        FilterSetAdapter() {
            // The set list and the border drawable are loaded once, when the adapter is built.
            items = gpuFilterFactory.getFilterSets();
            borderDrawable = androidx.core.content.ContextCompat.getDrawable(mActivity, R.drawable.selector_border);
        }

        @NonNull
        @Override
        public FilterSetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(R.layout.photo_edit_filter_set_item, parent, false));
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

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * With needAdd, mView is added to the function container; otherwise it is taken to be a child
     * already and is only brought to the front.
     */
    public void show(boolean needAdd) {
        super.show();
        if(needAdd)
            mFunctionViewGroup.addView(mView);
        else mFunctionViewGroup.bringChildToFront(mView);
    }


}
