/*
 * Previews GPU filters on the activity's current bitmap and lets the user pick a filter set, then
 * a filter from that set, tune its strength, and commit it. A tap on a set loads that set's
 * filters into a second list and swaps the two layouts. A tap on a filter stores it in
 * mCurrentFilter, applies it to the GPUImageView, and refreshes borders through partial rebinds.
 * filterSetPosition records which set owns the applied filter, and filterSetOpenedPosition records
 * which set is listed. Some filters must be downloaded before they can be chosen, and their
 * holders listen for progress. OK renders the filtered bitmap off the UI thread and hands it to
 * the activity.
 */
package com.prisario.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import core.lib.editor.edit.base.BackPressHandler;
import app.filter.catalog.FilterCatalog;
import filterset.FilterSet;
import filter.DownloadableFilter;
import filter.GpuFilter;
import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.prisario.photoeditor.myview.NumberSeekBar;
import decoration.ExtendedSpacingDecoration;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class FilterFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
		BackPressHandler {
	/**
	 * Payload for notifyItemChanged. Its presence, not its value, makes both adapters rerun only
	 * setUpBorder instead of a full bind.
	 */
	private final static int UPDATE_BORDER = 1;
	private GPUImageView mGpuImage;

	private PhotoEditorActivity mActivity;
	private FilterAdapter filterAdapter;
	private FilterSetAdapter mFilterSetAdapter;
	private RecyclerView mFilterRecyclerView;
	private RecyclerView mFilterSetRecyclerView;
	/**
	 * The catalog's "none" filter. onTouch compares it by reference and the OK button compares it
	 * with equals.
	 */
	private GpuFilter originalFilter;
	private GpuFilter mCurrentFilter;
	/**
	 * Index of the set whose filter is applied. Index 0 means the original image, and this index
	 * decides which set tile gets the border.
	 */
	private int filterSetPosition;
	/**
	 * Index of the set whose filters fill the filter list. It differs from filterSetPosition until
	 * a filter in that set is chosen.
	 */
	private int filterSetOpenedPosition;
	private LinearLayout seekBarLayout;
	private FilterCatalog gpuFilterFactory;
	private FrameLayout filterLayout;
	private TextView tvProgress;
	private NumberSeekBar mFilterSeekBar;

	@Override public void onAttach(Context context) {
		super.onAttach(context);
		// The cast fails if the host is any other activity. onCreateView depends on mActivity
		// being set here.
		mActivity = (PhotoEditorActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filter, null);
		view.setOnTouchListener(this);
		gpuFilterFactory = new FilterCatalog(mActivity);
		mGpuImage = view.findViewById(R.id.gpuimage);
		int color = mActivity.getResources().getColor(R.color.content_background_color);
		// GPUImage takes colour components as floats from 0 to 1, so each 0–255 channel is divided
		// by 255f; for example, 128 gives about 0.502.
		mGpuImage.setBackgroundColor(Color.red(color)
				/ 255f, Color.green(color)
				/ 255f, Color.blue(color)
				/ 255f);
		mFilterSetRecyclerView = view.findViewById(R.id.filter_set_recyclerview);
		final int spaceSize = DensityUtils.dp2px(mActivity, 2f);
		SpacingItemDecoration decoration = new SpacingItemDecoration(spaceSize, true, false,
				spaceSize, spaceSize);
		mFilterSetRecyclerView.addItemDecoration(decoration);
		mFilterSetRecyclerView.setLayoutManager(
				new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
		// The fragment starts with no filter applied and set 0 marked as selected.
		filterSetPosition = 0;
		originalFilter = gpuFilterFactory.getNoneFilter();
		mCurrentFilter = originalFilter;
		mGpuImage.setImage(this.mActivity.getCurrentBitmap());
		mFilterSetAdapter = new FilterSetAdapter();
		mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);
		filterLayout = view.findViewById(R.id.filter_layout);
		mFilterRecyclerView = view.findViewById(R.id.filter_recyclerview);
		mFilterRecyclerView.addItemDecoration(
				new ExtendedSpacingDecoration(spaceSize, true, false, spaceSize,
						spaceSize, DensityUtils.dp2px(mActivity, 56f)));
		mFilterRecyclerView.setLayoutManager(
				new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
		filterAdapter = new FilterAdapter();
		mFilterRecyclerView.setAdapter(filterAdapter);

		seekBarLayout = view.findViewById(R.id.seekBar_layout);
		tvProgress = view.findViewById(R.id.tv_progress);
		mFilterSeekBar = view.findViewById(R.id.filter_seek_bar);
		mFilterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvProgress.setText(String.valueOf(progress));
				// This also fires when FilterHolder.onClick calls setProgress, so a newly chosen
				// filter gets its strength written here as well.
				mCurrentFilter.setValue(progress);
				mGpuImage.requestRender();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mFilterSeekBar.animStart(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mFilterSeekBar.animStart(false);
			}
		});

		view.findViewById(R.id.filter_compare_btn).setOnTouchListener(this);
		mGpuImage.setOnTouchListener(this);
		view.findViewById(R.id.close_filter).setOnClickListener(this);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);
		view.findViewById(R.id.ok_btn).setOnClickListener(this);
		return view;
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// Runs when the view goes away; FilterHolder.bind registered listeners with
		// DownloadManager.
		DownloadManager.release();
	}

	@Override public boolean onBackPressed() {
		// The image is GONE only while an OK render is running. In that case the result is false,
		// meaning the press is not handled here.
		if (mGpuImage.getVisibility() == View.GONE) {
			return false;
		}
		// While the filter list is open, back returns to the set list and hides the seek bar
		// instead of leaving.
		if (filterLayout.getVisibility() == View.VISIBLE) {
			LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
			seekBarLayout.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_filter:
				onBackPressed();
				break;
			case R.id.cancel_btn:
				mActivity.onBackPressed();
				break;
			case R.id.ok_btn:
				// Nothing was applied, so the fragment leaves without rendering.
				if (mCurrentFilter.equals(originalFilter)) {
					mActivity.onBackPressed();
					return;
				}
				mActivity.processing(true);
				// Hiding the view also makes onBackPressed return false until the activity closes
				// the fragment.
				mGpuImage.setVisibility(View.GONE);
				BackgroundExecutor.execute(new Runnable() {
					@Override public void run() {
						// Rendering runs on the background executor. The result is posted to the
						// UI thread because the activity's views must be touched there.
						final Bitmap bitmap = mGpuImage.getGPUImage().getBitmapWithFilterApplied();
						mActivity.runOnUiThread(new Runnable() {
							@Override public void run() {
								mActivity.processing(false);
								mActivity.onBitmapChanged(bitmap);
								mActivity.onBackPressed();
							}
						});
					}
				});
				break;

		}
	}

	@Override public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.filter_compare_btn || v.getId() == R.id.gpuimage) {
			// With no filter applied there is nothing to compare, so the event is not consumed.
			if (mCurrentFilter == originalFilter) {
				return false;
			} else {
				final int action = event.getAction();
				// Hold to compare: pressing shows the original, and releasing, cancelling or
				// leaving the view restores the current filter. Returning true keeps the rest of
				// the gesture coming.
				if (action == MotionEvent.ACTION_DOWN) {
					mGpuImage.setFilter(originalFilter);
					v.setPressed(true);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
						|| action == MotionEvent.ACTION_OUTSIDE) {
					mGpuImage.setFilter(mCurrentFilter);
					v.setPressed(false);
				}
				return true;
			}
		}
		// Touches on the root view are consumed, so they do not reach views beneath the fragment.
		return true;
	}

	private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
		/**
		 * This stays null until a set is opened, and getItemCount reports 0 until then.
		 */
		private List<GpuFilter> filters;

		public void setFilters(List<GpuFilter> filters) {
			this.filters = filters;
			notifyDataSetChanged();
		}

		@Override public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new FilterHolder(LayoutInflater.from(mActivity)
					.inflate(R.layout.photo_edit_filter_item, parent, false));
		}

		@Override public void onBindViewHolder(FilterHolder holder, int position) {
			holder.bind(position);
		}

		@Override
		public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
			// An empty payload means a full bind. Any payload means only the border is refreshed.
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, position, payloads);
			} else {
				holder.setUpBorder(position);
			}
		}

		@Override public int getItemCount() {
			return filters == null ? 0 : filters.size();
		}
	}

	private class FilterHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, DownloadListener {
		private ImageView mFilterThumb;
		private ImageView frame;
		private TextView mFilterName;
		private DownloadProgressView mProgressView;
		/**
		 * URL of the filter shown, or null for built-in filters. Recycled holders stay registered
		 * for earlier URLs, so each callback checks against this field.
		 */
		private String downloadUrl;

		FilterHolder(View view) {
			super(view);
			mFilterThumb = view.findViewById(R.id.filter_thumb);
			frame = view.findViewById(R.id.frame);
			mFilterName = view.findViewById(R.id.filter_name);
			mProgressView = view.findViewById(R.id.download_progress);
			view.setOnClickListener(this);
		}

		private void setUpBorder(int position) {
			// indexOf uses equals. If the applied filter belongs to another set, it returns -1 and
			// no item in this list gets a border.
			if (filterAdapter.filters.indexOf(mCurrentFilter) == position) {
				frame.setVisibility(View.VISIBLE);
				mFilterName.setTextColor(
						ContextCompat.getColor(mActivity, R.color.this_blue));
			} else {
				frame.setVisibility(View.GONE);
				mFilterName.setTextColor(
						ContextCompat.getColor(mActivity, R.color.text_color));
			}
		}

		public void bind(int position) {
			// The frame takes the colour of the set whose filters are listed.
			frame.setBackgroundColor(
					mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
			setUpBorder(position);
			GpuFilter filter = filterAdapter.filters.get(position);
			int state;
			if (filter instanceof DownloadableFilter) {
				final DownloadableFilter downloadable = (DownloadableFilter) filter;
				downloadUrl = downloadable.getDownloadUrl();
				state = DownloadHelper.checkFileStateDefault(downloadUrl);
				if (downloadUrl != null) {
					DownloadManager.addListener(downloadUrl, this);
				}
			} else {
				// Built-in filters get the same state that onDownloadEnd sets after a download
				// with end state 0.
				state = 3;
				downloadUrl = null;
			}
			mProgressView.setState(state);
			int thumbResId = filter.getThumbResId();
			mFilterThumb.setImageResource(thumbResId);
			mFilterName.setText(gpuFilterFactory.getFilterNameRes(filter.getName()));
		}

		@Override public void onClick(View view) {
			final GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
			// Tapping the applied filter again only toggles the seek bar.
			if (mCurrentFilter.equals(filter)) {
				if (seekBarLayout.isShown()) {
					seekBarLayout.setVisibility(View.GONE);
				} else {
					seekBarLayout.setVisibility(View.VISIBLE);
				}
				return;
			}
			if (filter instanceof DownloadableFilter) {
				final DownloadableFilter downloadable = (DownloadableFilter) filter;
				int state = DownloadHelper.checkFileStateDefault(downloadable.getDownloadUrl());
				// States 1 and 2 ignore the tap, and state 0 starts a download. Any other state
				// falls through, and the filter is applied.
				if (state == 2 || state == 1) {
					return;
				} else if (state == 0) {
					if (!NetworkUtils.isNetworkAvailable(mActivity)) {
						ToastUtils.show(mActivity, R.string.network_request_exception, 500);
						return;
					}
					// State 1 is shown at once, before any download callback arrives.
					mProgressView.setState(1);
					DownloadHelper.downloadFile(downloadable.getDownloadUrl(), this);
					return;
				}
			}
			// This rebind is deferred. When it runs, mCurrentFilter already holds the new filter,
			// so the old item loses its border.
			filterAdapter.notifyItemChanged(filterAdapter.filters.indexOf(mCurrentFilter),
					UPDATE_BORDER);
			mCurrentFilter = filter;
			// Every newly chosen filter starts at strength 100. setProgress then triggers
			// onProgressChanged, which writes the same value again.
			mCurrentFilter.setValue(100);
			seekBarLayout.setVisibility(View.GONE);
			mFilterSeekBar.setProgress(mCurrentFilter.getValue());
			tvProgress.setText(String.valueOf(mCurrentFilter.getValue()));
			mGpuImage.setFilter(mCurrentFilter);
			mGpuImage.requestRender();

			filterAdapter.notifyItemChanged(getAdapterPosition(), UPDATE_BORDER);
			// If the first filter is chosen from a different set, both the old set tile and the
			// new set tile rebind to move the border.
			if (filterSetPosition != filterSetOpenedPosition) {
				int check = filterSetPosition;
				filterSetPosition = filterSetOpenedPosition;
				mFilterSetAdapter.notifyItemChanged(check, UPDATE_BORDER);
				mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
			}
		}

		@Override public void onDownloadStart(String downloadUrl) {
			if (this.downloadUrl != null && this.downloadUrl.equals(downloadUrl)) {
				mProgressView.setState(2);
				mProgressView.setProgress(0f);
			}
		}

		@Override public void onDownloadProgress(String downloadUrl, long current, long max) {
			if (this.downloadUrl != null && this.downloadUrl.equals(downloadUrl)) {
				mProgressView.setState(2);
				// Progress is a fraction; for example, 512 of 2048 bytes gives 0.25.
				mProgressView.setProgress(((float) current) / max);
			}
		}

		@Override public void onDownloadEnd(String downloadUrl, int state) {
			if (this.downloadUrl == null || !this.downloadUrl.equals(downloadUrl)) {
				return;
			}
			// End state 2 resets the view and shows the update dialog. End state 0 marks the
			// filter usable, and any other end state resets the view.
			if (state == 2) {
				mProgressView.setState(0);
				DownloadHelper.showUpdateDialog(mActivity);
			} else if (state == 0) {
				mProgressView.setState(3);
			} else {
				mProgressView.setState(0);
			}
		}
	}

	private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {
		/**
		 * Loaded once. Entry 0 is handled by FilterSetHolder.onClick as the original image rather
		 * than as a category.
		 */
		private final List<FilterSet> filterSets;
		private final Drawable border;

		FilterSetAdapter() {
			filterSets = gpuFilterFactory.getFilterSets();
			border = ContextCompat
					.getDrawable(mActivity, R.drawable.selector_border);
		}

		@Override public FilterSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new FilterSetHolder(LayoutInflater.from(mActivity)
					.inflate(R.layout.photo_edit_filter_set_item, parent, false));
		}

		@Override public void onBindViewHolder(FilterSetHolder holder, int position) {
			holder.bind(position);
		}

		@Override
		public void onBindViewHolder(FilterSetHolder holder, int position, List<Object> payloads) {
			if (payloads.isEmpty()) {
				super.onBindViewHolder(holder, position, payloads);
			} else {
				holder.setUpBorder(position);
			}
		}

		@Override public int getItemCount() {
			return filterSets.size();
		}
	}

	private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView mFilterSetThumb;
		private TextView mFilterSetName;

		public FilterSetHolder(View view) {
			super(view);
			view.setOnClickListener(this);
			mFilterSetThumb = view.findViewById(R.id.filter_set_thumb);
			mFilterSetName = view.findViewById(R.id.filter_set_name);
		}

		public void bind(int position) {
			final FilterSet filterItem = mFilterSetAdapter.filterSets.get(position);
			mFilterSetThumb.setImageResource(filterItem.getThumbRes());
			mFilterSetName.setText(filterItem.getTitle());
			mFilterSetName.setBackgroundColor(filterItem.getColor());
			setUpBorder(position);
		}

		/**
		 * The border drawable is set as a foreground only on the set that owns the applied filter.
		 */
		public void setUpBorder(int position) {
			((FrameLayout) itemView).setForeground(
					filterSetPosition
							== position ? mFilterSetAdapter.border : null);
		}

		@Override public void onClick(View view) {
			if (getAdapterPosition() == 0) {//选中原图
				// If the original is already applied, nothing changes.
				if (filterSetPosition == 0) {
					return;
				}
				mCurrentFilter = originalFilter;
				mGpuImage.setFilter(mCurrentFilter);

				// The old tile is notified before the index moves, so the partial rebind that runs
				// later clears the old border.
				mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
				filterSetPosition = 0;
				mFilterSetAdapter.notifyItemChanged(0, UPDATE_BORDER);
			} else {
				// The set's adapter position is used as the category index.
				filterAdapter.setFilters(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
				mFilterRecyclerView.scrollToPosition(0);
				filterSetOpenedPosition = getAdapterPosition();
				// Swaps from the set list to the filter list; onBackPressed swaps back.
				LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
			}
		}
	}

}
