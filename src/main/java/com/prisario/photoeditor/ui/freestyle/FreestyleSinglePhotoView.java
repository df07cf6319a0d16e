/*
 * Drives the bottom editing panel for a single photo on the freestyle screen. A ViewStub is
 * inflated on the first show, onInflate wires its buttons, and the panel slides in and out by
 * animating its bottom margin. Two sub-panels open with a circular reveal. One is a filter picker
 * made of two horizontal lists, filter sets and then the filters of one set, with an intensity
 * seek bar. The other is an adjust panel whose seven buttons each select one AdjustFilter in
 * gpuImageFilters, edited with a shared seek bar, and the results are pushed to FreeStyleView.
 * showMenu reloads all of this from the current photo through initFilter, and until onInflate has
 * run the layout params are null, so both hide methods treat the panel as hidden.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import lib.core.editor.gpu.filter.AdjustFilter;
import core.lib.editor.gpu.filter.base.AdjustFilterGroup;
import filter.DownloadableFilter;
import filter.GpuFilter;
import filterset.FilterSet;
import app.filter.catalog.FilterCatalog;
import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.DoubleOriSeekBar;
import com.prisario.photoeditor.myview.NumberSeekBar;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.utils.ResourceLists;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.NetworkUtils;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * One object serves as the stub's inflate callback, the slide animators' update listener, the
 * click handler for every panel button and the adjust seek bar listener.
 */
public class FreestyleSinglePhotoView implements ViewStub.OnInflateListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Payload passed to notifyItemChanged and notifyItemRangeChanged; when any payload is present,
     * both adapters' three-argument onBindViewHolder redraw only the selection border instead of
     * rebinding the thumbnail, name and download state.
     */
    private static final int UPDATE_BORDER = 1;
    private FreestyleActivity mActivity;
    private View mFilterView;
    private DoubleOriSeekBar mAdjustSb;
    private TextView mCurrentValueTxt;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private EditViewShowListener editViewShowListener;
    private FrameLayout.LayoutParams mRootViewLayoutParams;
    private FrameLayout mEditRootView;
    private LinearLayout mCollageFilterBtn;
    private LinearLayout mCollageAdjustBtn;
    private View mAdjustView;
    private TextView mAdjustValueTextView;
    /**
     * Index into gpuImageFilters of the adjust control being edited; onClick maps brightness to 0
     * through temperature to 6, and initAdjustParameter pairs child i of imageButtonLayouts with
     * list entry i, so the list order must match the button order.
     */
    private int operationIndex;
    private LinearLayout imageButtonLayouts;
    private LinearLayout mCurrentSelectedView;
    private LinearLayout mLastSelectedView;
    private RecyclerView mFilterSetRecyclerView;
    private RecyclerView mFilterRecyclerView;
    /**
     * Filter set whose filters are currently loaded into filterAdapter; it is set when a set item
     * other than 0 is tapped, and it gives the colour of the filter frames.
     */
    private int filterSetOpenedPosition;
    /**
     * Filter set that holds the applied filter and carries the border, with 0 being the entry for
     * no filter; opening another set changes only filterSetOpenedPosition, so this moves only when
     * a filter inside the opened set is picked.
     */
    private int filterSetPosition;

    private FilterAdapter filterAdapter;
    /**
     * Filter applied to the current photo; list items are compared with it by equals to place the
     * row border.
     */
    private GpuFilter mCurrentFilter;
    /**
     * The catalog's none filter, restored when set 0 is tapped or when the photo has no filter of
     * a real category.
     */
    private GpuFilter originalFilter;
    private FilterCatalog gpuFilterFactory;
    /**
     * Adjust filters of the current photo, taken from its AdjustFilterGroup or freshly created;
     * every entry is cast to AdjustFilter, and onStopTrackingTouch wraps the whole list in a new
     * group for the view.
     */
    private ArrayList<GpuFilter> gpuImageFilters;
    private LinearLayout seekBarLayout;
    private NumberSeekBar mFilterSeekBar;
    private TextView tvProgress;
    private FilterSetAdapter mFilterSetAdapter;

    private FreeStyleView mFreeStyleView;

    /**
     * Row of the filter list; it also listens to DownloadManager so that a downloadable filter's
     * row can show progress while its file is fetched.
     */
    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView mFilterThumb;
        private ImageView frame;
        private TextView mFilterName;
        private DownloadProgressView mProgressView;

        /**
         * URL of the filter bound to this row, or null; the download callbacks act only when their
         * URL equals it, so a row rebound to another filter ignores events for its earlier URL.
         */
        private String downloadUrl;

        FilterHolder(View itemView) {
            super(itemView);
            this.mFilterThumb = itemView.findViewById(R.id.filter_thumb);
            this.frame = itemView.findViewById(R.id.frame);
            this.mFilterName = itemView.findViewById(R.id.filter_name);
            this.mProgressView = itemView.findViewById(R.id.download_progress);
            this.itemView.setOnClickListener(this);
        }

        /**
         * Shows the coloured frame and the blue name when this position holds mCurrentFilter;
         * indexOf uses equals, so when the current filter belongs to another set's list, no row
         * here matches and every row gets the plain style.
         */
        private void setUpBorder(int position) {
            boolean selected = filterAdapter.filters.indexOf(mCurrentFilter) == position;
            if (selected) {
                frame.setVisibility(View.VISIBLE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, R.color.this_blue));
            } else {
                frame.setVisibility(View.GONE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, R.color.text_color));
            }
        }

        /**
         * Full bind: the frame colour comes from the opened set, not from the filter, and then the
         * border, download state, thumbnail and localized name are set from the filter at this
         * position.
         */
        public void bind(int position) {
            this.frame.setBackgroundColor(mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
            setUpBorder(position);
            GpuFilter filter = filterAdapter.filters.get(position);
            int state;
            // Downloadable filters take their state from DownloadHelper for their URL and register
            // this holder for its events; other filters get state 3, the same state a download
            // ending with result 0 leaves the row in.
            if (filter instanceof DownloadableFilter) {
                downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
                state = DownloadHelper.checkFileStateDefault(downloadUrl);
                if (downloadUrl != null) {
                    DownloadManager.addListener(downloadUrl, this);
                }
            } else {
                downloadUrl = null;
                state = 3;
            }
            mProgressView.setState(state);
            this.mFilterThumb.setImageResource(filter.getThumbResId());
            this.mFilterThumb.setImageResource(filter.getThumbResId());
            this.mFilterName.setText(gpuFilterFactory.getFilterNameRes(filter.getName()));
        }

        /**
         * Tapping the applied filter only toggles the intensity seek bar. Otherwise a downloadable
         * filter in state 1 or 2 is ignored, one in state 0 starts a download after a network
         * check without being applied, and any other filter becomes current.
         */
        @Override
        public void onClick(View v) {
            final GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
            if (mCurrentFilter.equals(filter)) {
                if (seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.GONE);
                } else {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (filter instanceof DownloadableFilter) {
                int state = DownloadHelper.checkFileStateDefault(((DownloadableFilter) filter).getDownloadUrl());
                if (state == 2 || state == 1)
                    return;
                else if (state == 0) {
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        ToastUtils.show(mActivity, R.string.network_request_exception, 500);
                        return;
                    }
                    // The row shows state 1 at once and the method returns, so this tap does not
                    // apply the filter; a later tap applies it once DownloadHelper reports a state
                    // other than 0, 1 or 2.
                    mProgressView.setState(1);
                    DownloadHelper.downloadFile(((DownloadableFilter) filter).getDownloadUrl(), this);
                    return;
                }
            }
            // The old row is refreshed before mCurrentFilter changes, because setUpBorder reads
            // mCurrentFilter when deciding which row is selected; in the reverse order the old row
            // would keep its frame.
            filterAdapter.notifyItemChanged(filterAdapter.filters.indexOf(mCurrentFilter), UPDATE_BORDER);
            mCurrentFilter = filter;
            // A newly picked filter always starts at full strength, 100, and the intensity seek
            // bar and its label are then synced to that value.
            mCurrentFilter.setValue(100);
            // The view receives the opened set position, because the picked filter belongs to that
            // set even while filterSetPosition still points to the old one.
            mFreeStyleView.setFilter(mCurrentFilter, filterSetOpenedPosition);
            seekBarLayout.setVisibility(View.GONE);
            mFilterSeekBar.setProgress(mCurrentFilter.getValue());
            tvProgress.setText(String.valueOf(mCurrentFilter.getValue()));
            filterAdapter.notifyItemChanged(getAdapterPosition(), UPDATE_BORDER);
            // Moves the set border when the filter came from a different set: with set 3 marked
            // and set 5 opened, filterSetPosition becomes 5 and items 3 and 5 are redrawn with the
            // border payload.
            if (filterSetPosition != filterSetOpenedPosition) {
                int prePosition = filterSetPosition;
                filterSetPosition = filterSetOpenedPosition;
                mFilterSetAdapter.notifyItemChanged(prePosition, UPDATE_BORDER);
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
            }
        }

        /**
         * Result 2 resets the row to state 0 and shows the update dialog; otherwise result 0 sets
         * state 3 and any other result resets the row to state 0.
         */
        @Override
        public void onDownloadEnd(String url, int result) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                if (result == 2) {
                    mProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(mActivity);
                } else
                    mProgressView.setState(result == 0 ? 3 : 0);
            }
        }

        /**
         * Progress is passed as a fraction, so 512 of 2048 bytes gives 0.25; the division is in
         * float, so a total of 0 yields Infinity or NaN instead of throwing.
         */
        @Override
        public void onDownloadProgress(String url, long progress, long total) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                this.mProgressView.setProgress((float) progress / total);
            }
        }

        /**
         * The start of a download switches the matching row to state 2 with an empty bar.
         */
        @Override
        public void onDownloadStart(String url) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                this.mProgressView.setProgress(0);
            }
        }
    }

    /**
     * Adapter for the filters of one set; its list is replaced through setFilters each time a set
     * is opened.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        private List<GpuFilter> filters;

        /**
         * Redraws only the borders of every row; initFilter calls it after it changes
         * mCurrentFilter.
         */
        private void refreshAllItems() {
            notifyItemRangeChanged(0, getItemCount(),
                    UPDATE_BORDER);
        }

        @Override

        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity).inflate(R.layout.photo_edit_filter_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * Any payload means a border-only update; an empty payload list falls through to the
         * two-argument bind and a full rebind.
         */
        @Override
        public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty())
                super.onBindViewHolder(holder, position, payloads);
            else
                holder.setUpBorder(position);
        }

        @Override
        public int getItemCount() {
            // The list stays null until a set is opened, and the adapter reports no rows until
            // then.
            return filters == null ? 0 : filters.size();
        }

        /**
         * notifyDataSetChanged rebinds every row, so the thumbnails, frame colours and download
         * states all follow the new set.
         */
        public void setFilters(List<GpuFilter> filters) {
            this.filters = filters;
            notifyDataSetChanged();
        }
    }

    /**
     * Row of the filter-set list; item 0 clears the filter, and every other item opens its set's
     * filters.
     */
    private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mFilterSetThumb;
        private TextView mFilterSetName;

        public FilterSetHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mFilterSetThumb = itemView.findViewById(R.id.filter_set_thumb);
            mFilterSetName = itemView.findViewById(R.id.filter_set_name);
        }

        public void bind(int position) {
            FilterSet filterSet = mFilterSetAdapter.filterSets.get(position);
            mFilterSetThumb.setImageResource(filterSet.getThumbRes());
            mFilterSetName.setText(filterSet.getName());
            mFilterSetName.setBackgroundColor(filterSet.getColor());
            setUpBorder(position);
        }

        /**
         * Item 0 reapplies originalFilter with category 0 and moves the border to itself, doing
         * nothing if it already has the border. Other items swap the set list for that category's
         * filter list without applying anything, so the border stays on the set of the applied
         * filter.
         */
        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == 0) {
                if (filterSetPosition == 0)
                    return;
                mCurrentFilter = originalFilter;
                mFreeStyleView.setFilter(mCurrentFilter, 0);
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
                filterSetPosition = 0;
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
            } else {
                // The adapter position is used as the catalog category, so the order of
                // getFilterSets must match the category numbers that getFilterListByCategory and
                // getFilterCategory use.
                filterAdapter.setFilters(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
                // Scrolls back to the start so that a newly opened set does not keep the previous
                // set's scroll offset.
                mFilterRecyclerView.scrollToPosition(0);
                filterSetOpenedPosition = getAdapterPosition();
                LayoutAnimUtils.switchView(mFilterSetRecyclerView, mFilterRecyclerView);
            }
        }

        /**
         * The border is drawn as the FrameLayout's foreground, so the thumbnail and name
         * underneath are left unchanged.
         */
        public void setUpBorder(int position) {
            ((FrameLayout) this.itemView).setForeground(filterSetPosition == position ? mFilterSetAdapter.borderDrawable : null);
        }
    }

    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {
        /**
         * These initializers read gpuFilterFactory and mActivity, so the adapter may be built only
         * after onInflate has fetched the catalog, which onInflate does first.
         */
        private final List<FilterSet> filterSets = gpuFilterFactory.getFilterSets();
        private final Drawable borderDrawable = ContextCompat.getDrawable(mActivity, R.drawable.selector_border);

        private void refreshAllItems() {
            notifyItemRangeChanged(0, getItemCount(),
                    UPDATE_BORDER);
        }

        @Override
        public FilterSetHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(R.layout.photo_edit_filter_set_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty())
                super.onBindViewHolder(holder, position, payloads);
            else
                holder.setUpBorder(position);
        }

        @Override
        public int getItemCount() {
            return filterSets.size();
        }
    }

    /**
     * Called as the panel starts to slide in or out, just before the slide animator starts.
     */
    public interface EditViewShowListener {
        void onShow();

        void onHide();
    }

    public FreestyleSinglePhotoView(FreestyleActivity activity, final FreeStyleView freeStyleView, EditViewShowListener listener) {
        this.mActivity = activity;
        this.mFreeStyleView = freeStyleView;
        this.editViewShowListener = listener;
        // Both animators start with a dummy range of 0 to 0; showMenu and hideMenu set the real
        // bottom-margin range before each start, and both animators report to onAnimationUpdate.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator.addUpdateListener(this);
    }

    /**
     * Each frame writes the animated value into the root's bottom margin and reassigns the params
     * so that a new layout pass is requested; a negative margin pushes the panel below its
     * parent's bottom edge.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        mRootViewLayoutParams.bottomMargin = value;
        mEditRootView.setLayoutParams(mRootViewLayoutParams);
    }

    /**
     * Runs once, when the stub is inflated: it wires the tool buttons, the filter and adjust
     * sub-panels and their seek bars, and then slides the panel in.
     */
    @Override
    public void onInflate(ViewStub stub, View inflated) {
        mEditRootView = (FrameLayout) inflated;
        // These params are shared with the animators and the hide methods, which all move the
        // panel by editing their bottomMargin.
        mRootViewLayoutParams = (FrameLayout.LayoutParams) mEditRootView.getLayoutParams();
        View dropDownBtn = (View) mEditRootView.findViewById(R.id.dropdown_btn);
        dropDownBtn.setOnClickListener(this);

        mCollageFilterBtn = (LinearLayout) mEditRootView.findViewById(R.id.collage_filter);
        mCollageFilterBtn.setOnClickListener(this);
        PhotoUtils.setButtonContent(mCollageFilterBtn, R.drawable.vector_main_filter, R.string.photoeditor_main_filters);

        mCollageAdjustBtn = (LinearLayout) mEditRootView.findViewById(R.id.collage_adjust);
        mCollageAdjustBtn.setOnClickListener(this);
        PhotoUtils.setButtonContent(mCollageAdjustBtn, R.drawable.vector_main_adjust, R.string.photoeditor_main_adjust);

        ((LinearLayout) mEditRootView.findViewById(R.id.collage_mosaic)).setOnClickListener(this);
        PhotoUtils.setButtonContent((LinearLayout) mEditRootView.findViewById(R.id.collage_mosaic), R.drawable.vector_main_mosaic, R.string.photoeditor_main_mosaic);

        ((LinearLayout) mEditRootView.findViewById(R.id.collage_crop)).setOnClickListener(this);
        PhotoUtils.setButtonContent((LinearLayout) mEditRootView.findViewById(R.id.collage_crop), R.drawable.vector_main_crop, R.string.photoeditor_main_crop);

        ((LinearLayout) mEditRootView.findViewById(R.id.collage_rotate)).setOnClickListener(this);
        PhotoUtils.setButtonContent((LinearLayout) mEditRootView.findViewById(R.id.collage_rotate), R.drawable.vector_single_rotate, R.string.photoeditor_rotate);

        ((LinearLayout) mEditRootView.findViewById(R.id.collage_v)).setOnClickListener(this);
        PhotoUtils.setButtonContent((LinearLayout) mEditRootView.findViewById(R.id.collage_v), R.drawable.vector_single_v_flip, R.string.v_flip);

        ((LinearLayout) mEditRootView.findViewById(R.id.collage_h)).setOnClickListener(this);
        PhotoUtils.setButtonContent((LinearLayout) mEditRootView.findViewById(R.id.collage_h), R.drawable.vector_single_h_flip, R.string.h_flip);

        ((LinearLayout) mEditRootView.findViewById(R.id.collage_replace)).setOnClickListener(this);
        PhotoUtils.setButtonContent((LinearLayout) mEditRootView.findViewById(R.id.collage_replace), R.drawable.vector_replace, R.string.replace);
        mEditRootView.findViewById(R.id.filter_back_btn).setOnClickListener(this);
        mFilterView = mEditRootView.findViewById(R.id.filter_view);
        // Returning true consumes every touch on the open panel, so touches do not reach the views
        // behind it; the adjust panel below does the same.
        mFilterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        gpuFilterFactory = mActivity.getGpuFilterFactory();

        mFilterSetRecyclerView = mEditRootView.findViewById(R.id.filter_set_recyclerview);
        int dividerWith = DensityUtils.dp2px(mActivity, 2f);
        mFilterSetRecyclerView.addItemDecoration(new SpacingItemDecoration(dividerWith, true, false, dividerWith, dividerWith));
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        // Starts with no filter applied; initFilter, run from showMenu at the end of this method,
        // replaces both values with those of the current photo.
        filterSetPosition = 0;
        originalFilter = gpuFilterFactory.getNoneFilter();
        mCurrentFilter = originalFilter;
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        mFilterRecyclerView = mEditRootView.findViewById(R.id.filter_recyclerview);
        mFilterRecyclerView.addItemDecoration(new SpacingItemDecoration(dividerWith, true, false, dividerWith, dividerWith));
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);


        // The intensity seek bar lives in the activity's layout, not in the inflated panel, so it
        // is looked up through the activity.
        seekBarLayout = mActivity.findViewById(R.id.single_seekBar_layout);
        tvProgress = seekBarLayout.findViewById(R.id.tv_progress1);
        mFilterSeekBar = seekBarLayout.findViewById(R.id.filter_seek_bar1);
        // Dragging updates the label and the current filter's value at once, but the filter is
        // reapplied to the photo only when the drag ends.
        mFilterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                mCurrentFilter.setValue(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mFilterSeekBar.animStart(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reapplies the filter with filterSetPosition, the set that holds the applied
                // filter.
                mFreeStyleView.setFilter(mCurrentFilter, filterSetPosition);
                mFilterSeekBar.animStart(false);
            }
        });


        //调节模块
        mEditRootView.findViewById(R.id.adjust_back_btn).setOnClickListener(this);
        mAdjustView = mEditRootView.findViewById(R.id.adjust_view);
        mAdjustView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        imageButtonLayouts = (LinearLayout) mEditRootView.findViewById(R.id.image_button_layouts);
        // Centres the adjust buttons when their combined width is less than the screen width; for
        // example, 7 children of 60 px give 420 px, which is centred on a 1080 px screen.
        if (imageButtonLayouts.getChildCount() * mActivity.getResources().getDimensionPixelSize(R.dimen.adjust_image_button_w) < ScreenUtil.getScreenWidth(mActivity)) {
            ((FrameLayout.LayoutParams) imageButtonLayouts.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }

        mEditRootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        ((LinearLayout) mEditRootView.findViewById(R.id.brightness_btn)).setOnClickListener(this);
        ((LinearLayout) mEditRootView.findViewById(R.id.contrast_btn)).setOnClickListener(this);
        ((LinearLayout) mEditRootView.findViewById(R.id.hue_btn)).setOnClickListener(this);
        ((LinearLayout) mEditRootView.findViewById(R.id.saturation_btn)).setOnClickListener(this);
        ((LinearLayout) mEditRootView.findViewById(R.id.exposure_btn)).setOnClickListener(this);
        ((LinearLayout) mEditRootView.findViewById(R.id.shadow_btn)).setOnClickListener(this);
        ((LinearLayout) mEditRootView.findViewById(R.id.temperature_btn)).setOnClickListener(this);
        mAdjustValueTextView = (TextView) mEditRootView.findViewById(R.id.adjust_value_txt);
        mAdjustSb = (DoubleOriSeekBar) mEditRootView.findViewById(R.id.adjust_seek_bar);
        mAdjustSb.setOnSeekBarChangeListener(this);



        // The first show uses a fixed slide distance of 160 dp, because the freshly inflated root
        // has not been laid out yet and getHeight would return 0; later shows pass the measured
        // height.
        showMenu(DensityUtils.dp2px(mActivity, 160f));
    }


    /**
     * All three back buttons go through the activity's back handling instead of closing a panel
     * here. An adjust button that is already selected returns at once; otherwise it records
     * whether the previously selected filter still has its default value, switches operationIndex
     * and goes on to onClickBtn.
     */
    @Override
    public void onClick(View v) {
        boolean animation = false;
        switch (v.getId()) {
            case R.id.dropdown_btn:
            case R.id.filter_back_btn:
            case R.id.adjust_back_btn:
                this.mActivity.onBackPressed();
                return;
            case R.id.collage_filter:
                // createCircularReveal exists only from API 21 on, so older devices show the panel
                // without an animation.
                if (Build.VERSION.SDK_INT >= 21) {
                    int[] position = new int[2];
                    v.getLocationOnScreen(position);
                    // The reveal is centred horizontally on the tapped button and half a button
                    // height above the root's bottom edge, growing from radius 0 to the root's
                    // width; a 100 by 80 px button at x 300 in a root 400 px high gives the centre
                    // (350, 360).
                    Animator reveal = ViewAnimationUtils.createCircularReveal(this.mFilterView, position[0] + (v.getWidth() / 2), this.mEditRootView.getHeight() - (v.getHeight() / 2), 0.0f, (float) this.mEditRootView.getWidth());
                    reveal.setDuration(400);
                    reveal.addListener(new SimpleAnimatorListener() {
                        // The panel becomes visible only when the reveal starts, so it does not
                        // appear before the animation runs.
                        public void onAnimationStart(Animator animation) {
                            FreestyleSinglePhotoView.this.mFilterView.setVisibility(View.VISIBLE);
                        }

                        public void onAnimationEnd(Animator animation) {
                            animation.removeListener(this);
                        }
                    });
                    reveal.start();
                } else {
                    this.mFilterView.setVisibility(View.VISIBLE);
                }
                return;
            case R.id.collage_adjust:
                if (Build.VERSION.SDK_INT >= 21) {
                    int[] position = new int[2];
                    v.getLocationOnScreen(position);
                    Animator reveal = ViewAnimationUtils.createCircularReveal(this.mAdjustView, position[0] + (v.getWidth() / 2), this.mEditRootView.getHeight() - (v.getHeight() / 2), 0.0f, (float) this.mEditRootView.getWidth());
                    reveal.setDuration(400);
                    reveal.addListener(new SimpleAnimatorListener() {
                        public void onAnimationStart(Animator animation) {

                            FreestyleSinglePhotoView.this.mAdjustView.setVisibility(View.VISIBLE);
                        }

                        public void onAnimationEnd(Animator animation) {
                            animation.removeListener(this);
                        }
                    });
                    reveal.start();
                } else {
                    this.mAdjustView.setVisibility(View.VISIBLE);
                }
                return;
            case R.id.collage_crop:
                PhotoIntentLauncher.startCrop(this.mActivity, mFreeStyleView.getCurrentPhoto().getPath(), 4);
                return;
            case R.id.collage_mosaic:
                PhotoIntentLauncher.startMosaic(mActivity, this.mFreeStyleView.getCurrentPhoto().getPath(), 5);
                return;
            case R.id.collage_rotate:
                // Each tap rotates the current photo by another 90 degrees.
                mFreeStyleView.rotatePhoto(mFreeStyleView.getCurrentPhoto(), 90);
                return;
            case R.id.collage_v:
                mFreeStyleView.flipPhoto(mFreeStyleView.getCurrentPhoto(), FreeStyleView.FLIP_VERTICAL);
                return;
            case R.id.collage_h:
                mFreeStyleView.flipPhoto(mFreeStyleView.getCurrentPhoto(), FreeStyleView.FLIP_HORIZONTAL);
                return;
            case R.id.collage_replace:
                mActivity.showAddMenu(1);
                return;
            case R.id.brightness_btn:
                if (this.operationIndex == 0) {
                    return;
                }
                // Records whether the previously selected filter is at its default; setSelectedBtn
                // then hides that button's value text, so only changed values stay visible.
                animation = ((AdjustFilter) this.gpuImageFilters.get(this.operationIndex)).isValueDefault();
                this.operationIndex = 0;
                break;
            case R.id.contrast_btn:
                if (this.operationIndex == 1) {
                    return;
                }
                animation = ((AdjustFilter) this.gpuImageFilters.get(this.operationIndex)).isValueDefault();
                this.operationIndex = 1;
                break;
            case R.id.hue_btn:
                if (this.operationIndex == 2) {
                    return;
                }
                animation = ((AdjustFilter) this.gpuImageFilters.get(this.operationIndex)).isValueDefault();
                this.operationIndex = 2;
                break;
            case R.id.saturation_btn:
                if (this.operationIndex == 3) {
                    return;
                }
                animation = ((AdjustFilter) this.gpuImageFilters.get(this.operationIndex)).isValueDefault();
                this.operationIndex = 3;
                break;
            case R.id.exposure_btn:
                if (this.operationIndex == 4) {
                    return;
                }
                animation = ((AdjustFilter) this.gpuImageFilters.get(this.operationIndex)).isValueDefault();
                this.operationIndex = 4;
                break;
            case R.id.shadow_btn:
                if (this.operationIndex == 5) {
                    return;
                }
                animation = ((AdjustFilter) this.gpuImageFilters.get(this.operationIndex)).isValueDefault();
                this.operationIndex = 5;
                break;
            case R.id.temperature_btn:
                if (this.operationIndex == 6) {
                    return;
                }
                animation = ((AdjustFilter) this.gpuImageFilters.get(this.operationIndex)).isValueDefault();
                this.operationIndex = 6;
                break;
            case R.id.btn_reset:
                // Reset moves the seek bar back to the default and then applies it through
                // onStopTrackingTouch, because setProgress alone reaches only onProgressChanged,
                // which updates the text without rebuilding the adjust group.
                mAdjustSb.setProgress(((AdjustFilter) this.gpuImageFilters.get(this.operationIndex)).getDefaultValue());
                onStopTrackingTouch(this.mAdjustSb);
                return;
            default:
                return;
        }
        onClickBtn(v, animation);
    }

    //重置面板
    private void initAdjustParameter() {
        // Each adjust button is a LinearLayout whose children 1, 2 and 3 are the icon, the name
        // and the value text. Every button is painted in the normal colour and shows its value,
        // hidden when it equals the default, and then the first button becomes current with no
        // previous one.
        int count = this.imageButtonLayouts.getChildCount();

        for (int i = 0; i < count; i++) {
            LinearLayout child = (LinearLayout) this.imageButtonLayouts.getChildAt(i);
            AppCompatImageView icon = (AppCompatImageView) child.getChildAt(1);
            TextView nameTxt = (TextView) child.getChildAt(2);
            TextView valueTxt = (TextView) child.getChildAt(3);
            int normalColor = this.mActivity.getResources().getColor(R.color.white_secondary);
            icon.setColorFilter(normalColor);
            nameTxt.setTextColor(normalColor);
            valueTxt.setTextColor(normalColor);
            AdjustFilter gpuImageFilter = (AdjustFilter) this.gpuImageFilters.get(i);
            int displayValue = gpuImageFilter.getValue();
            // A default of 50 marks a two-sided control whose display is centred on zero, so a
            // stored 70 shows as 20 and 30 shows as -20; other controls show the raw value.
            if (gpuImageFilter.getDefaultValue() == 50) {
                displayValue -= 50;
            }
            valueTxt.setText(displayValue + "");
            valueTxt.setVisibility(gpuImageFilter.isValueDefault() ? View.INVISIBLE : View.VISIBLE);
        }
        // operationIndex is reset to 0 to match the first button, but that button is highlighted
        // only when initFilter then calls setSelectedBtn.
        this.mCurrentSelectedView = (LinearLayout) this.imageButtonLayouts.getChildAt(0);
        this.mLastSelectedView = null;
        this.operationIndex = 0;
    }

    //点击调节面板
    public void onClickBtn(View v, boolean fadeVisibility) {
        // The old selection is kept so that setSelectedBtn can repaint it in the normal colour.
        this.mLastSelectedView = this.mCurrentSelectedView;
        this.mCurrentSelectedView = (LinearLayout) v;
        setSelectedBtn(this.mCurrentSelectedView, this.mLastSelectedView, fadeVisibility);
    }

    /**
     * Highlights currentBtn, loads its filter into the shared seek bar, two-sided when the default
     * is 50, and mirrors the value into both labels. lastBtn is repainted in the normal colour,
     * and its value text is hidden only when the flag is set; either button may be null.
     */
    private void setSelectedBtn(LinearLayout currentBtn, LinearLayout lastBtn, boolean isCurrentFadeVisibility) {
        int normalColor;
        // 0 equals View.VISIBLE, so the last button's value text stays visible unless the flag
        // switches it to View.INVISIBLE.
        int alpha = 0;
        if (currentBtn != null) {
            ImageView icon = (AppCompatImageView) currentBtn.getChildAt(1);
            TextView nameTxt = (TextView) currentBtn.getChildAt(2);
            this.mCurrentValueTxt = (TextView) currentBtn.getChildAt(3);
            normalColor = this.mActivity.getResources().getColor(R.color.this_blue);
            icon.setColorFilter(normalColor);
            nameTxt.setTextColor(normalColor);
            this.mCurrentValueTxt.setTextColor(normalColor);
            this.mCurrentValueTxt.setVisibility(View.VISIBLE);
            AdjustFilter gpuImageFilter = (AdjustFilter) this.gpuImageFilters.get(this.operationIndex);
            int value = gpuImageFilter.getValue();
            boolean isDoubleSB = gpuImageFilter.getDefaultValue() == 50;
            this.mAdjustSb.setDoubleOri(isDoubleSB);
            String showValue = isDoubleSB ? String.valueOf(value - 50) : "" + value;
            this.mCurrentValueTxt.setText(showValue);
            this.mAdjustValueTextView.setText(showValue);
            // setProgress can fire onProgressChanged, which writes the same value back into the
            // filter and refreshes both labels.
            this.mAdjustSb.setProgress(value);
        }
        if (lastBtn != null) {
            ImageView lastIcon = (AppCompatImageView) lastBtn.getChildAt(1);
            TextView lastNameTxt = (TextView) lastBtn.getChildAt(2);
            TextView lastValueTxt = (TextView) lastBtn.getChildAt(3);
            normalColor = this.mActivity.getResources().getColor(R.color.white_secondary);
            lastIcon.setColorFilter(normalColor);
            lastNameTxt.setTextColor(normalColor);
            lastValueTxt.setTextColor(normalColor);
            if (isCurrentFadeVisibility) {
                alpha = View.INVISIBLE;
            }
            lastValueTxt.setVisibility(alpha);
        }
    }

    /**
     * Back step from the filter list: if the list is visible, it swaps back to the set list, hides
     * the intensity bar and reports the step as handled.
     */
    public boolean onFilterClose() {
        if (this.mFilterRecyclerView.getVisibility() == View.VISIBLE) {
            LayoutAnimUtils.switchView(this.mFilterSetRecyclerView, this.mFilterRecyclerView);
            seekBarLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * initFilter runs even when the panel is already fully shown, so the controls always follow
     * the current photo; the slide starts only from a hidden or partly shown position.
     */
    private void showMenu(int height) {
        initFilter();
        if (isWholeShow()) {
            return;
        }
        if (this.editViewShowListener != null) {
            this.editViewShowListener.onShow();
        }
        // Slides the bottom margin from minus the given height up to 0.
        this.showAnimator.setIntValues(-height, 0);
        this.showAnimator.start();
    }

    /**
     * Undoes one level per call: it returns false when the panel is already hidden, otherwise
     * closes the filter list, then an open filter or adjust panel, and only then slides the whole
     * panel down. With needAnimation false, closing a panel does not end the call, so the panel
     * slides out as well.
     */
    public boolean hideMenu(boolean needAnimation) {
        if (isWholeHide()) {
            return false;
        }
        if (onFilterClose())
            return true;
        if (this.mFilterView.isShown()) {
            if (Build.VERSION.SDK_INT >= 21) {
                int[] position = new int[2];
                this.mCollageFilterBtn.getLocationOnScreen(position);
                // The reverse reveal shrinks from the root's width to 0 around the filter button,
                // and the panel becomes GONE only when the reveal ends.
                Animator reveal = ViewAnimationUtils.createCircularReveal(this.mFilterView, position[0] + (this.mCollageFilterBtn.getWidth() / 2), this.mEditRootView.getHeight() - (this.mCollageFilterBtn.getHeight() / 2), (float) this.mEditRootView.getWidth(), 0.0f);
                reveal.setDuration(400);
                reveal.addListener(new SimpleAnimatorListener() {
                    public void onAnimationEnd(Animator animation) {
                        FreestyleSinglePhotoView.this.mFilterView.setVisibility(View.GONE);
                        animation.removeListener(this);
                    }
                });
                reveal.start();
            } else {
                this.mFilterView.setVisibility(View.GONE);
            }
            if (needAnimation) {
                return true;
            }
        }
        if (this.mAdjustView.isShown()) {
            if (Build.VERSION.SDK_INT >= 21) {
                int[] position = new int[2];
                this.mCollageAdjustBtn.getLocationOnScreen(position);
                Animator reveal = ViewAnimationUtils.createCircularReveal(this.mAdjustView, position[0] + (this.mCollageAdjustBtn.getWidth() / 2), this.mEditRootView.getHeight() - (this.mCollageAdjustBtn.getHeight() / 2), (float) this.mEditRootView.getWidth(), 0.0f);
                reveal.setDuration(400);
                reveal.addListener(new SimpleAnimatorListener() {
                    public void onAnimationEnd(Animator animation) {
                        FreestyleSinglePhotoView.this.mAdjustView.setVisibility(View.GONE);
                        animation.removeListener(this);
                    }
                });
                reveal.start();
            } else {
                this.mAdjustView.setVisibility(View.GONE);
            }
            if (needAnimation) {
                return true;
            }
        }
        if (this.editViewShowListener != null) {
            this.editViewShowListener.onHide();
        }
        // Slides from 0 to minus the root's current height, the position that isWholeHide tests
        // for.
        this.hideAnimator.setIntValues(0, -this.mEditRootView.getHeight());
        this.hideAnimator.start();
        return true;
    }

    /**
     * Hides at once: the sub-panels become GONE and the margin jumps to the hidden position with
     * no animation, while the filter list itself is left as it is.
     */
    public boolean hideMenuWithoutAnim() {
        if (isWholeHide()) {
            return false;
        }
        if (this.mFilterView.isShown()) {
            this.mFilterView.setVisibility(View.GONE);
        }
        if (this.mAdjustView.isShown()) {
            this.mAdjustView.setVisibility(View.GONE);
        }
        if (this.editViewShowListener != null) {
            this.editViewShowListener.onHide();
        }
        this.mRootViewLayoutParams.bottomMargin = -this.mEditRootView.getHeight();
        this.mEditRootView.setLayoutParams(this.mRootViewLayoutParams);
        return true;
    }

    public boolean isAnimatorRunning() {
        // isStarted also covers an animator still in its start delay, which isRunning does not
        // report.
        return this.showAnimator.isRunning() || this.showAnimator.isStarted() || this.hideAnimator.isRunning() || this.hideAnimator.isStarted();
    }

    public boolean isWholeHide() {
        // Hidden means not yet inflated, or a margin within 5 px of minus the height; with a
        // height of 400, a margin of -398 counts as hidden.
        return this.mRootViewLayoutParams == null || Math.abs(this.mRootViewLayoutParams.bottomMargin + this.mEditRootView.getHeight()) < 5;
    }

    public boolean isWholeShow() {
        // Fully shown means a margin of 0 or more, so a margin in the middle of a slide, such as
        // -120, counts as neither fully shown nor hidden.
        return this.mRootViewLayoutParams != null && this.mRootViewLayoutParams.bottomMargin > -1;
    }

    //单编辑页面显示
    public void showSinglePhotoEdit() {
        // The stub is found only before its first inflation, after which the inflated layout takes
        // its place; later calls reuse mEditRootView and slide it in by its measured height.
        ViewStub stub = (ViewStub) this.mActivity.findViewById(R.id.single_photo_edit_stub);
        if (stub != null) {
            stub.setOnInflateListener(this);
            stub.inflate();
        } else {
            showMenu(this.mEditRootView.getHeight());
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mAdjustSb.animStart(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateText(progress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mAdjustSb.animStart(false);
        // The adjust filter is updated in place and put back at its index, and the whole list is
        // then wrapped in a new AdjustFilterGroup so that the view applies every adjustment
        // together.
        AdjustFilter adjustFilter = updateText(seekBar.getProgress());
        this.gpuImageFilters.set(operationIndex, adjustFilter);
        mFreeStyleView.setAdjustFilter(new AdjustFilterGroup(gpuImageFilters));
    }

    /**
     * Writes the progress into the selected adjust filter and shows it in both labels, minus 50
     * for a two-sided control; it needs mCurrentValueTxt, which setSelectedBtn sets.
     */
    public AdjustFilter updateText(int progress) {
        AdjustFilter adjustFilter = (AdjustFilter) this.gpuImageFilters.get(this.operationIndex);
        adjustFilter.setValue(progress);
        String showValue = "" + progress;
        if (adjustFilter.getDefaultValue() == 50) {
            showValue = progress - 50 + "";
        }
        this.mCurrentValueTxt.setText(showValue);
        this.mAdjustValueTextView.setText(showValue);
        return adjustFilter;
    }

    /**
     * Loads the current photo's state into both sub-panels: its filter decides which set is marked
     * and which filter is current, and its adjust group, or a fresh list, fills gpuImageFilters.
     * The adjust buttons are then reset, with the first one selected.
     */
    public void initFilter() {
        FreestyleItem currentSticker = mFreeStyleView.getCurrentPhoto();
        GpuFilter filter = currentSticker.getBlurFilter();
        // A missing filter or one in category 0 counts as no filter; only a real filter syncs the
        // intensity bar, so without one the bar keeps its previous value.
        if (filter == null || gpuFilterFactory.getFilterCategory(filter) == 0) {
            filterSetPosition = 0;
            mCurrentFilter = originalFilter;
        } else {
            filterSetPosition = gpuFilterFactory.getFilterCategory(filter);
            mCurrentFilter = filter;
            mFilterSeekBar.setProgress(mCurrentFilter.getValue());
            tvProgress.setText(String.valueOf(mCurrentFilter.getValue()));
        }
        seekBarLayout.setVisibility(View.GONE);
        mFilterSetAdapter.refreshAllItems();
        filterAdapter.refreshAllItems();

        List stickerList = mFreeStyleView.getFreestylePhotos();
        // The photo's colour filter is cast to AdjustFilterGroup, so null here means the photo has
        // no adjustments yet.
        AdjustFilterGroup adjustFilterGroup = (AdjustFilterGroup) ((FreestyleItem) stickerList.get(stickerList.indexOf(currentSticker))).getColorFilter();
        // Without a stored group, a fresh list from ResourceLists is used, and nothing reaches the
        // photo until onStopTrackingTouch sends a new group.
        gpuImageFilters = adjustFilterGroup != null ? (ArrayList<GpuFilter>) adjustFilterGroup.getFilters() : ResourceLists.createFilterList();
        initAdjustParameter();
        // Highlights the first adjust button, which initAdjustParameter has just made current with
        // no previous button.
        setSelectedBtn(mCurrentSelectedView, mLastSelectedView, false);
    }
}
