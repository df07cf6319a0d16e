/*
 * Builds the collage filter panel: a horizontal list of filter sets and, once a set is opened, a
 * second list of that set's filters with a strength seek bar. Selection lives in the pager fields
 * currentFilter, filterSetPosition (the set holding the applied filter) and
 * filterSetOpenedPosition (the set whose filters are listed), and both adapters redraw just their
 * check borders through a "check" payload when these change. refreshData reads the filter from the
 * current collage photo, or from the collage view when no photo is current. Filter clicks and seek
 * bar releases push currentFilter back through collageView.setFilter, and downloadable filters
 * must be fetched through DownloadManager before they can be applied.
 */
package com.prisario.photoeditor.ui.collage;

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

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import decoration.ExtendedSpacingDecoration;
import decoration.SpacingItemDecoration;
import com.prisario.photoeditor.model.download.DownloadListener;
import app.filter.catalog.FilterCatalog;
import filter.DownloadableFilter;
import filter.GpuFilter;
import filterset.FilterSet;
import app.res.ColorRes;
import res.DrawableRes;
import app.res.ViewIds;
import res.Layouts;
import app.res.StringRes;

import java.util.List;

public class CollageFilterPager extends BasePager implements View.OnClickListener {
	private CollageActivity activity;
	private CollageView collageView;

	private FilterCatalog gpuFilterFactory;
	private GpuFilter currentFilter;

	private RecyclerView mFilterSetRecyclerView;
	private FrameLayout filterLayout;
	private RecyclerView mFilterRecyclerView;

	private TextView tvProgress;
	private LinearLayout layoutSeekBar;
	private SeekBar seekBarFilter;

	private FilterSetAdapter mFilterSetAdapter;
	private FilterAdapter filterAdapter;
	/**
	 * Index in filterSets of the set that holds the applied filter; clicking item 0 applies the
	 * none filter and sets this to 0.
	 */
	private int filterSetPosition;
	/**
	 * Set whose filters are listed in mFilterRecyclerView; it differs from filterSetPosition while
	 * the user browses another set without picking from it.
	 */
	private int filterSetOpenedPosition;

	public CollageFilterPager(CollageActivity activity, CollageView collageView) {
		super(activity);
		this.activity = activity;
		this.collageView = collageView;
		this.gpuFilterFactory = new FilterCatalog(activity);
		// initView must run before refreshData, which uses both adapters and the seek bar layout
		// built there.
		initView();
		refreshData();
	}

	private void initView() {
		mContentView = mActivity.getLayoutInflater().inflate(Layouts.layout_pager_filter, null);
		// The seek bar row is looked up in the activity, not in mContentView, and its children are
		// taken by index: child 0 must be the seek bar and child 1 the label.
		layoutSeekBar = this.mActivity.findViewById(ViewIds.layout_filter_seek_bar);
		tvProgress = (TextView) layoutSeekBar.getChildAt(1);
		seekBarFilter = (SeekBar) layoutSeekBar.getChildAt(0);
		seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// collageView.setFilter is called only on release; during the drag only the value
				// on currentFilter changes.
				collageView.setFilter(currentFilter, filterSetPosition);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvProgress.setText(String.valueOf(progress));
				// fromUser is not checked, so programmatic setProgress calls also write the value
				// into currentFilter.
				currentFilter.setValue(progress);
			}
		});
		mFilterSetRecyclerView = (RecyclerView) mContentView.findViewById(ViewIds.filter_set_recycler_view);

		// The same 2 dp spacing is used for both lists.
		int space = DensityUtils.dp2px(mActivity, 2.0f);
		this.mFilterSetRecyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
		this.mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
		// Start value only; the constructor's refreshData call overwrites it from the collage.
		this.filterSetPosition = 0;
		this.mFilterSetAdapter = new FilterSetAdapter();
		mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

		filterLayout = (FrameLayout) mContentView.findViewById(ViewIds.filter_layout);

		this.mFilterRecyclerView = (RecyclerView) mContentView.findViewById(ViewIds.filter_recycler_view);
		this.mFilterRecyclerView.addItemDecoration(new ExtendedSpacingDecoration(space, true, false, space, space, DensityUtils.dp2px(mActivity, 56.0f)));
		this.mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
		filterAdapter = new FilterAdapter();
		this.mFilterRecyclerView.setAdapter(filterAdapter);
		// The back button inside the filter list runs the same path as the system back key.
		mContentView.findViewById(ViewIds.filter_back).setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {
		// When the filter list is showing, back returns to the set list, hides the seek bar and
		// reports the event as handled; otherwise false leaves it to the caller.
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
		CollagePhoto collagePhoto = collageView.getCurrentPhoto();
		// A selected photo's own filter wins; with no photo current the collage-wide filter and
		// set index are used.
		if (collagePhoto == null) {
			this.currentFilter = collageView.getFilter();
			if (currentFilter == null) {
				// A null filter is replaced by the none filter so the equals calls on
				// currentFilter in showSeekBarLayout and the holders never run on null.
				this.currentFilter = gpuFilterFactory.getNoneFilter();
			}
			this.filterSetPosition = collageView.getFilterSetPosition();
		} else {
			this.currentFilter = collagePhoto.getFilter();
			if (currentFilter == null) {
				this.currentFilter = gpuFilterFactory.getNoneFilter();
			}
			this.filterSetPosition = collagePhoto.getFilterSetPosition();
		}
		mFilterSetAdapter.refreshChecked();
		filterAdapter.refreshChecked();
		showSeekBarLayout(false);
	}

	public void showSeekBarLayout(boolean show) {
		// Even when asked, the seek bar stays hidden for the none filter; INVISIBLE keeps its
		// space in the layout.
		layoutSeekBar.setVisibility(show && !currentFilter.equals(gpuFilterFactory.getNoneFilter()) ? View.VISIBLE : View.INVISIBLE);
	}

	private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
		private TextView mFilterName;
		private ImageView mFilterThumb;
		private ImageView frame;
		private String downloadUrl;
		private DownloadProgressView mProgressView;

		FilterHolder(View itemView) {
			super(itemView);
			this.mFilterThumb = (ImageView) itemView.findViewById(ViewIds.filter_thumb);
			this.frame = (ImageView) itemView.findViewById(ViewIds.filter_frame);
			this.mFilterName = (TextView) itemView.findViewById(ViewIds.filter_name);
			this.mProgressView = (DownloadProgressView) itemView.findViewById(ViewIds.filter_download);
			itemView.setOnClickListener(this);
		}

		public void bind(int position) {
			// The selection frame takes the colour of the opened set, not of the set holding the
			// applied filter.
			frame.setBackgroundColor(mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
			setUpBorder(position);
			GpuFilter filter = filterAdapter.filters.get(position);
			int state;
			if (filter instanceof DownloadableFilter) {
				downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
				// DownloadManager.getState is asked even when the URL is null; only the listener
				// registration is guarded.
				state = DownloadManager.getState(downloadUrl);
				if (downloadUrl != null) {
					// A listener is added on each bind; the callbacks below compare path with
					// downloadUrl, so events for a URL this holder no longer shows are ignored.
					DownloadManager.addListener(downloadUrl, this);
				}
			} else {
				downloadUrl = null;
				// Built-in filters show view state 3, the same state a download ending with state
				// 0 maps to in onDownloadEnd.
				state = 3;
			}
			mProgressView.setState(state);
			final int thumbRes = filter.getThumbResId();
			mFilterThumb.setImageResource(thumbRes);
			// The display name is resolved from the thumbnail resource id.
			mFilterName.setText(gpuFilterFactory.getFilterNameRes(thumbRes));
		}

		@Override
		public void onClick(View v) {
			GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
			// Clicking the applied filter again in its own set only reveals the seek bar and keeps
			// the current value.
			if (currentFilter.equals(filter) && filterSetPosition == filterSetOpenedPosition) {
				showSeekBarLayout(true);
				return;
			}
			if (filter instanceof DownloadableFilter) {
				DownloadableFilter lutFilter = (DownloadableFilter) filter;
				int state = DownloadManager.getState(lutFilter.getDownloadUrl());
				// Download states 1 and 2 ignore the click and state 0 starts a download; any
				// other state falls through and applies the filter.
				if (state == 2 || state == 1) {
					return;
				} else if (state == 0) {
					// not downloaded yet: start the download if a network is available
					if (NetworkUtils.isNetworkAvailable(mActivity)) {
						// The row shows state 1 at once, before DownloadManager reports
						// onDownloadStart.
						mProgressView.setState(1);
						DownloadManager.download(lutFilter.getDownloadUrl(), this);
					} else {
						ToastUtils.show(mActivity, StringRes.network_message, 500);
					}
					return;
				}
			}
			// Picking from a set other than the checked one moves the set border to the opened
			// set.
			if (filterSetPosition != filterSetOpenedPosition) {
				filterSetPosition = filterSetOpenedPosition;
				mFilterSetAdapter.refreshChecked();
			}
			currentFilter = filter;
			// Each newly picked filter starts at value 100; the seek bar and label are synced
			// before the collage receives it.
			currentFilter.setValue(100);
			showSeekBarLayout(true);
			seekBarFilter.setProgress(currentFilter.getValue());
			tvProgress.setText(String.valueOf(currentFilter.getValue()));
			filterAdapter.refreshChecked();
			collageView.setFilter(currentFilter, filterSetPosition);
		}

		private void setUpBorder(int position) {
			// indexOf uses equals, and the extra set check keeps a row from being marked when the
			// list shows another set that has an equal filter at the same index.
			if (filterAdapter.filters.indexOf(currentFilter) == position && filterSetPosition == filterSetOpenedPosition) {
				frame.setVisibility(View.VISIBLE);
				mFilterName.setTextColor(ContextCompat.getColor(mActivity, ColorRes.filter_name_selected));
			} else {
				frame.setVisibility(View.GONE);
				mFilterName.setTextColor(ContextCompat.getColor(mActivity, ColorRes.filter_name_normal));
			}
		}

		@Override
		public void onDownloadStart(String path) {
			if (downloadUrl != null && downloadUrl.equals(path)) {
				mProgressView.setState(2);
				mProgressView.setProgress(0.0f);
			}
		}

		@Override
		public void onDownloadProgress(String path, long completed, long total) {
			if (downloadUrl != null && downloadUrl.equals(path)) {
				mProgressView.setState(2);
				mProgressView.setProgress((float) completed / total);
			}
		}

		@Override
		public void onDownloadEnd(String path, int state) {
			if (downloadUrl != null && downloadUrl.equals(path)) {
				// End state 2 resets the view to state 0 and shows the error; other end states map
				// 0 to 3 and everything else to 0, so an end state of 1 leaves the row clickable
				// for a new download.
				if (state == 2) {
					mProgressView.setState(0);
					DownloadManager.showDownloadError(mActivity);
				} else {
					mProgressView.setState(state == 0 ? 3 : 0);
				}
			}
		}
	}

	private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
		/**
		 * Null until the first set is opened, in which case getItemCount reports 0.
		 */
		private List<GpuFilter> filters;

		@Override
		public void onBindViewHolder(FilterHolder holder, int position) {
			holder.bind(position);
		}

		@Override
		public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
			// An empty payload list goes through super, which calls the two-argument
			// onBindViewHolder for a full bind; a "check" payload redraws the border only, keeping
			// thumbnails and download views.
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, position, payloads);
			} else {
				// payload update: only refresh the checked state
				holder.setUpBorder(position);
			}
		}

		@Override
		public int getItemCount() {
			return filters == null ? 0 : filters.size();
		}

		public void setFilters(List<GpuFilter> filters) {
			this.filters = filters;
			// Switching sets replaces the whole list, so every row is fully rebound.
			this.notifyDataSetChanged();
		}

		@Override
		public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new FilterHolder(LayoutInflater.from(mActivity).inflate(Layouts.item_main_filter, parent, false));
		}

		private void refreshChecked() {
			notifyItemRangeChanged(0, getItemCount(), "check");
		}
	}

	private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView mFilterSetThumb;
		private TextView mFilterSetName;

		public FilterSetHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			this.mFilterSetThumb = (ImageView) itemView.findViewById(ViewIds.filter_set_thumb);
			this.mFilterSetName = (TextView) itemView.findViewById(ViewIds.filter_set_name);
		}

		@Override
		public void onClick(View v) {
			// The first set item acts as "no filter": it applies the none filter straight away
			// without opening a list, and does nothing if it is already checked.
			if (getAdapterPosition() == 0) {
				if (filterSetPosition == 0) {
					return;
				}
				filterSetPosition = 0;
				mFilterSetAdapter.refreshChecked();
				currentFilter = gpuFilterFactory.getNoneFilter();
				collageView.setFilter(currentFilter, filterSetPosition);
			} else {
				// The rebind requested here happens in a later layout pass, so the rows read the
				// filterSetOpenedPosition assigned two lines below.
				filterAdapter.setFilters(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
				mFilterRecyclerView.scrollToPosition(0);
				filterSetOpenedPosition = getAdapterPosition();
				LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
			}
		}

		public void bind(int position) {
			FilterSet set = mFilterSetAdapter.filterSets.get(position);
			mFilterSetThumb.setImageResource(set.getThumbRes());
			mFilterSetName.setText(set.getName());
			mFilterSetName.setBackgroundColor(set.getColor());
			setUpBorder(position);
		}

		public void setUpBorder(int position) {
			// The item root is cast to FrameLayout, so the item layout must have a FrameLayout
			// root; the border is drawn as its foreground, over thumbnail and name.
			if (filterSetPosition == position) {
				((FrameLayout) itemView).setForeground(mFilterSetAdapter.checkedBorder);
			} else {
				((FrameLayout) itemView).setForeground(null);
			}
		}
	}

	private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {
		private final List<FilterSet> filterSets;
		private final Drawable checkedBorder;

		FilterSetAdapter() {
			// Loaded once, so gpuFilterFactory must already be set when this adapter is built, as
			// the pager constructor ensures.
			filterSets = gpuFilterFactory.getFilterSets();
			checkedBorder = ContextCompat.getDrawable(mActivity, DrawableRes.filter_set_check_border);
		}

		@Override
		public void onBindViewHolder(FilterSetHolder holder, int position) {
			holder.bind(position);
		}

		@Override
		public void onBindViewHolder(FilterSetHolder holder, int position, List<Object> payloads) {
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, position, payloads);
			} else {
				// payload update: only refresh the checked state
				holder.setUpBorder(position);
			}
		}

		@Override
		public int getItemCount() {
			return filterSets.size();
		}

		@Override
		public FilterSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(Layouts.item_editor_filter_set, parent, false));
		}

		private void refreshChecked() {
			notifyItemRangeChanged(0, getItemCount(), "check");
		}
	}
}
