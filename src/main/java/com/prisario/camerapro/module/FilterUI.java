/*
 * Drives the camera's filter picker: a sliding panel holding a strip of filter categories, which
 * on a tap is swapped for a strip of that category's filters plus a strength seek bar. The
 * constructor restores the saved category index and filter from FilterManager.
 * setFilterRecyclerView must then run to find the views and attach both adapters; popupFilter
 * slides the panel in or out, and onPause writes the selection back. The adapters and holders
 * share mCurrentFilter, filterSetPosition (the category that owns the selection and draws the
 * border) and filterSetOpenedPosition (the category whose filters are listed). One-shot favorite
 * tips are added to the parent FrameLayout and removed by delayed runnables or dismissTips.
 */
package com.prisario.camerapro.module;

import app.camera.CameraPreferences;
import app.effect.FilterManager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.utils.CollectionUtil;
import com.prisario.photoeditor.app.App;
import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.photoeditor.myview.CenterLinearLayoutManager;
import com.prisario.camerapro.views.NumberSeekBar;
import com.prisario.camerapro.views.rotate.RotateImageView;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import com.prisario.photoeditor.model.download.DownloadListener;

import java.util.List;
import java.util.Set;

import filter.DownloadableFilter;
import filter.GpuFilter;

import filterset.FilterSet;

import photo.selfie.beauty.candy.camera.R;

public abstract class FilterUI extends CommonUI {
    /**
     * Payload passed to notifyItemChanged so that both adapters refresh only the selection border
     * through setUpBorder, instead of running a full bind.
     */
    private static final int UPDATE_BORDER = 1;
    /**
     * The whole slide-in panel; its visibility alone is what isFilterRecyclerViewVisible reports.
     */
    protected View mFilterRootLayout;
    /**
     * Container of the filter list; LayoutAnimUtils.switchView swaps it with the category strip,
     * and its visibility tells which of the two is showing.
     */
    protected View filterLayout;
    protected RecyclerView mFilterRecyclerView;
    protected FilterAdapter filterAdapter;
    private FrameLayout filterParentView;
    protected View mSeekBarLayout;
    protected TextView tvProgress;   // 滤镜强度调节
    protected NumberSeekBar mFilterSeekBar;
    /**
     * The none filter from FilterManager; selection code compares against it by reference to
     * decide whether the seek bar should show.
     */
    protected GpuFilter originalFilter;   // 原始的滤镜
    protected GpuFilter mCurrentFilter;   // 选中的滤镜
    protected RotateImageView mFilterBtn;   // 滤镜按钮

    protected RecyclerView mFilterSetRecyclerView;
    protected FilterSetAdapter mFilterSetAdapter;   // 滤镜分类
    /**
     * Item gap in pixels (2dp), set in setFilterRecyclerView; SpaceItemDecoration uses it, and
     * showTip2 uses it to offset the tip arrow.
     */
    private int space;
    /**
     * Index of the category that owns mCurrentFilter, and the only category item drawn with the
     * border; 0 is the category whose tap selects originalFilter.
     */
    protected int filterSetPosition;
    /**
     * Can differ from filterSetPosition while the user browses another category without picking a
     * filter in it.
     */
    protected int filterSetOpenedPosition;   // 当前打开的分类窗口

    private CenterLinearLayoutManager filterCenterLM;
    private CenterLinearLayoutManager filterSetCenterLM;

    private AnimatorSet hideAnimator;
    private AnimatorSet showAnimator;

    /**
     * Right-to-left flag, refreshed in setFilterRecyclerView and updateFilterList and read by both
     * item decorations to mirror their edge gaps.
     */
    boolean rtl;

    /**
     * A null saved filter falls back to the none filter, so mCurrentFilter is non-null from here
     * on.
     */
    public FilterUI(CameraActivity activity, ViewGroup owner) {
        super(activity, owner);
        FilterManager filterManager = FilterManager.getInstance();
        filterSetPosition = filterManager.getFilterIndex();
        originalFilter = filterManager.getNoneFilter();
        GpuFilter currentFilter = filterManager.getCurrentFilter();
        if (currentFilter == null) {
            currentFilter = originalFilter;
        }
        this.mCurrentFilter = currentFilter;
    }

    /**
     * Returns true only when the panel was open and a hide animation was started, so a caller can
     * treat the event as consumed.
     */
    public boolean closeFilterPopup() {
        if (isFilterRecyclerViewVisible()) {
            popupFilter();
            return true;
        }
        return false;
    }

    /**
     * Tips are looked up by the string resource id used as their view tag; the pending
     * auto-dismiss runnables are cancelled along with each removal so they do not fire later.
     */
    public void dismissTips() {
        View tip1 = filterParentView.findViewWithTag(R.string.add_filter_to_favorite_tip1);
        View tip2 = filterParentView.findViewWithTag(R.string.add_filter_to_favorite_tip2);
        if (tip1 != null) {
            filterParentView.removeCallbacks(dismissTip1Callback);
            filterParentView.removeView(tip1);
        }
        if (tip2 != null) {
            filterParentView.removeCallbacks(dismissTip2Callback);
            filterParentView.removeView(tip2);
        }
    }

    public GpuFilter getCurrentFilter() {
        return mCurrentFilter;
    }

    //  判断滤镜分类列表是否开启
    public boolean isFilterRecyclerViewVisible() {
        return mFilterRootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Tip 2 is due only if the favorite-tips flag is still set, the tip-1 flag has already been
     * cleared, and the favorite key set is not empty.
     */
    public boolean isNeedShowTip2() {
        Set<String> favoriteKeys = FilterManager.getInstance().getFavoriteKeys();
        return CameraPreferences.getInstance().isNeedShowFavoriteTips()
                && !CameraPreferences.getInstance().isNeedShowFilterAddToFavorite()
                && !CollectionUtil.isEmpty(favoriteKeys);
    }

    /**
     * Returns to the category strip and hides the seek bar; returns false when the filter list is
     * not showing. Tip 2 is placed at the panel's top edge, measured from the screen bottom.
     */
    public boolean onCloseFilter() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
            mSeekBarLayout.setVisibility(View.INVISIBLE);
            if (isNeedShowTip2()) {
                showTip2((int) (App.screenHeight - mFilterRootLayout.getY()));
            }
            return true;
        }
        return false;
    }

    /**
     * Called by popupFilter as soon as a show or hide animation starts, with true when the panel
     * is being shown.
     */
    public abstract void onFilterViewVisibilityChanged(boolean b);

    /**
     * Saves the selection so that the next instance's constructor can restore it.
     */
    public void onPause() {
        FilterManager filterManager = FilterManager.getInstance();
        filterManager.setCurrentFilter(mCurrentFilter);
        filterManager.setFilterIndex(filterSetPosition);
    }

    // 滤镜分类布局开启/关闭
    public void popupFilter() {
        // Each direction's AnimatorSet is built lazily once and then reused: a 200 ms slide along
        // X by the full screen width, played together with a fade.
        boolean filterRecyclerVisible = isFilterRecyclerViewVisible();
        AnimatorSet animatorSet;
        if (filterRecyclerVisible) {
            if (hideAnimator == null) {
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mFilterRootLayout, "translationX", 0f, App.screenWidth);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mFilterRootLayout, "alpha", 1f, 0f);
                hideAnimator = new AnimatorSet();
                hideAnimator.setDuration(200);
                hideAnimator.playTogether(translateAnimator, alphaAnimator);
                // GONE is set on cancel as well as on end, so an interrupted hide still hides the
                // panel; on end the filter list is swapped back so the next show opens on the
                // category strip.
                hideAnimator.addListener(new SimpleAnimatorListener() {
                    public void onAnimationCancel(Animator animation) {
                        mFilterRootLayout.setVisibility(View.GONE);
                    }

                    public void onAnimationEnd(Animator animation) {
                        mFilterRootLayout.setVisibility(View.GONE);
                        if (filterLayout.getVisibility() == View.VISIBLE) {
                            LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
                        }
                    }

                    // The seek bar and any tips go away at the start of the hide, so they do not
                    // linger over the sliding panel.
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        if (mSeekBarLayout.getVisibility() == View.VISIBLE) {
                            mSeekBarLayout.setVisibility(View.INVISIBLE);
                        }
                        dismissTips();
                    }
                });
            }
            animatorSet = hideAnimator;
            animatorSet.start();
            onFilterViewVisibilityChanged(!filterRecyclerVisible);
            return;
        }
        if (showAnimator == null) {
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mFilterRootLayout, "translationX", App.screenWidth, 0f);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mFilterRootLayout, "alpha", 0f, 1f);
            showAnimator = new AnimatorSet();
            showAnimator.setDuration(200);
            showAnimator.playTogether(translateAnimator, alphaAnimator);
            showAnimator.addListener(new SimpleAnimatorListener() {
                // Only after the slide has finished is the panel's Y final, so the seek bar is
                // then placed just above it: bottomMargin = screen height minus panel top, e.g.
                // 1920 - 1500 = 420 px.
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSeekBarLayout.getLayoutParams();
                    params.bottomMargin = (int) (App.screenHeight - mFilterRootLayout.getY());
                    mSeekBarLayout.setLayoutParams(params);
                    if (isNeedShowTip2()) {
                        showTip2(params.bottomMargin);
                    }
                }

                // The panel must be VISIBLE before the animation runs, or it would animate unseen.
                // The category strip is centred on the selected category unless tip 2 is due,
                // because showTip2 scrolls it to item 0 instead.
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mFilterRootLayout.setVisibility(View.VISIBLE);
                    if (!isNeedShowTip2()) {
                        filterSetCenterLM.smoothScrollToCenter(mActivity, filterSetPosition);
                    }
                }
            });
        }
        animatorSet = showAnimator;
        animatorSet.start();
        onFilterViewVisibilityChanged(!filterRecyclerVisible);
    }

    /**
     * Implemented by the subclass to apply the filter; it is called on every selection change and
     * once when the views are set up.
     */
    protected abstract void setFilter(GpuFilter gpuFilter);

    /**
     * Must run after construction and before the other UI methods, because it assigns every view
     * field they use. The margin runnable is posted, so it runs after this method returns and
     * layout has happened, when mFilterRootLayout, assigned further down, is already set.
     */
    public void setFilterRecyclerView(View filterParentView) {
        setFilter(mCurrentFilter);
        rtl = ScreenUtil.isRtl(mActivity);
        filterParentView.post(new LayoutMarginRunnable(this));
        this.filterParentView = (FrameLayout) filterParentView;
        // 调节滤镜强度进度值
        this.tvProgress = filterParentView.findViewById(R.id.tv_progress);
        this.mSeekBarLayout = filterParentView.findViewById(R.id.seekBar_layout);
        this.mFilterSeekBar = filterParentView.findViewById(R.id.filter_seek_bar);
        // 选中的滤镜当前调节的强度
        mFilterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Every change, whether from the user or from setProgress, is written straight into
            // mCurrentFilter; callers must therefore assign mCurrentFilter before calling
            // setProgress.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                mCurrentFilter.setValue(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                mFilterSeekBar.animStart(true);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                mFilterSeekBar.animStart(false);
            }
        });
        // The none filter keeps the bar's default progress; any other restored filter gets its
        // saved strength back.
        if (mCurrentFilter != originalFilter) { // 判断上次选中的滤镜，还原调节进度
            mFilterSeekBar.setProgress(mCurrentFilter.getValue());
        }
        // 滤镜分类布局(包括分类和当前分类的滤镜列表)
        mFilterRootLayout = filterParentView.findViewById(R.id.recycler_view_root);
        filterLayout = filterParentView.findViewById(R.id.filter_layout);
        // 滤镜分类recycler
        mFilterSetRecyclerView = filterParentView.findViewById(R.id.filter_set_recyclerview);
        space = DensityUtils.dp2px(mActivity, 2.0f);
        // The count check keeps a repeated call on the same views from stacking a second
        // decoration, which would double the gaps.
        if (mFilterSetRecyclerView.getItemDecorationCount() == 0) {
            mFilterSetRecyclerView.addItemDecoration(new SpaceItemDecoration());
        }
        filterSetCenterLM = new CenterLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mFilterSetRecyclerView.setLayoutManager(filterSetCenterLM);
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);
        // 当前分类的滤镜recycler
        mFilterRecyclerView = filterParentView.findViewById(R.id.filter_recyclerview);
        if (mFilterRecyclerView.getItemDecorationCount() == 0) {
            // A 56dp leading gap for the first filter cell, which FirstItemSpaceDecoration applies
            // on the start side.
            int eachWidth = DensityUtils.dp2px(mActivity, 56f);
            mFilterRecyclerView.addItemDecoration(new FirstItemSpaceDecoration(FilterUI.this, eachWidth));
        }
        this.filterCenterLM = new CenterLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mFilterRecyclerView.setLayoutManager(filterCenterLM);
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);
        mFilterBtn = mRootView.findViewById(R.id.filter_btn);
        mFilterBtn.setOnClickListener(this);
    }

    // 显示收藏滤镜的提示
    public void showTip2(int bottomMargin) {
        // The flag is cleared first so the tip shows only once. The tip is anchored at the given
        // bottom margin, its arrow is shifted by two gaps plus 75.6dp, the category strip is
        // scrolled to item 0, and the tip removes itself after 5 seconds unless dismissTips
        // removes it first.
        CameraPreferences.getInstance().setNeedShowFavoriteTips(false);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.filter_tips2_layout, null);
        view.setTag(R.string.add_filter_to_favorite_tip2);
        TextView filterTip1TextView = (TextView) view.findViewById(R.id.tips2_text_view);
        FrameLayout.LayoutParams tipsLayoutparams = new FrameLayout.LayoutParams(-1, -2);
        tipsLayoutparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        tipsLayoutparams.bottomMargin = bottomMargin;
        Drawable background = ContextCompat.getDrawable(mActivity, R.drawable.dialog_background);
        background.setColorFilter(new LightingColorFilter(-15847, 1));
        filterTip1TextView.setBackground(background);
        View filterTriangleView = view.findViewById(R.id.tips2_triangle_view);
        LinearLayout.LayoutParams filterTriangleParams = (LinearLayout.LayoutParams) filterTriangleView.getLayoutParams();
        filterTriangleParams.leftMargin = space * 2 + DensityUtils.dp2px(mActivity, 75.6f);
        filterTriangleView.setLayoutParams(filterTriangleParams);
        filterParentView.addView(view, tipsLayoutparams);
        filterSetCenterLM.smoothScrollToCenter(mActivity, 0);
        filterParentView.postDelayed(dismissTip2Callback, 5000);
    }

    public void uiRotate(int newUIOrientation, boolean animation) {
        super.uiRotate(newUIOrientation, animation);
        // The filter button is always rotated with animation, whatever value is passed for
        // animation.
        mFilterBtn.uiRotate(newUIOrientation, true);
    }

    /**
     * Re-reads the category list from FilterManager and rebinds both strips with the current
     * layout direction.
     */
    public void updateFilterList() {
        rtl = ScreenUtil.isRtl(mActivity);
        mFilterSetAdapter.update();
        filterAdapter.notifyDataSetChanged();
    }

    // 移除收藏提示
    private final Runnable dismissTip1Callback = new Runnable() {
        // Posted with a 5 s delay when tip 1 is added; the tip is looked up by tag again, so
        // nothing happens if it is already gone.
        public void run() {
            View tipview = filterParentView.findViewWithTag(R.string.add_filter_to_favorite_tip1);
            if (tipview != null) {
                filterParentView.removeView(tipview);
            }
        }
    };
    private final Runnable dismissTip2Callback = new Runnable() {
        public void run() {
            View tipview = filterParentView.findViewWithTag(R.string.add_filter_to_favorite_tip2);
            if (tipview != null) {
                filterParentView.removeView(tipview);
            }
        }
    };

    // 滤镜button
    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener, View.OnLongClickListener {
        /**
         * One filter cell. It registers itself with DownloadManager for its filter's URL; every
         * download callback compares the URL with the one last bound, so a holder reused for
         * another filter ignores events for its old URL.
         */
        private TextView mFilterName;
        private ImageView mFilterThumb;
        private ImageView frame;
        private String downloadUrl;
        private DownloadProgressView mProgressView;   // 滤镜下载进度
        private View mFavoriteStar;

        FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = itemView.findViewById(R.id.filter_thumb);
            frame = itemView.findViewById(R.id.frame);
            mFilterName = itemView.findViewById(R.id.filter_name);
            mProgressView = (DownloadProgressView) itemView.findViewById(R.id.download_progress);
            mFavoriteStar = itemView.findViewById(R.id.favorite_star);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void setUpBorder(int position) {
            // indexOf returns -1 when the selection belongs to another category, and then no cell
            // is framed.
            if (filterAdapter.filters.indexOf(mCurrentFilter) == position) {
                frame.setVisibility(View.VISIBLE);
            } else {
                frame.setVisibility(View.GONE);
            }
        }

        // 滤镜button布局
        public void bind(int position) {
            // The frame takes the opened category's color. Filters that need no download get state
            // 3, the only state in which onLongClick acts. Filters without a name resource are
            // named after their category plus a two-digit index, e.g. position 4 in a category
            // named Warm shows Warm-05.
            int backgroundColor = mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor();
            frame.setBackgroundColor(backgroundColor);   // 设置滤镜button边框的颜色
            setUpBorder(position);
            GpuFilter filter = filterAdapter.filters.get(position);
            int state = 3;
            if ((filter instanceof DownloadableFilter)) {
                downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
                if (downloadUrl != null) {
                    state = DownloadManager.getState(downloadUrl);
                    if (downloadUrl != null) {
                        DownloadManager.addListener(downloadUrl, FilterHolder.this);
                    }
                }
            } else {
                downloadUrl = null;
            }
            mProgressView.setState(state);   // 滤镜下载进度处理
            int drawableRes = filter.getThumbResId();
            mFilterThumb.setImageResource(drawableRes);   // 设置滤镜的缩略图
            FilterManager filterManager = FilterManager.getInstance();
            int filterName = filterManager.getFilterNameRes(drawableRes);
            if (filterName == 0) {
                String categoryName = mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getName();
                mFilterName.setText(categoryName + "-" + String.format("%02d", position + 1));
            } else {
                mFilterName.setText(filterName);   // 设置滤镜的名称
            }
            mFavoriteStar.setVisibility(filterManager.isFavorite(filter.getName()) ? View.VISIBLE : View.GONE);
        }

        // 点击滤镜button
        public void onClick(View v) {
            // Tapping the selected filter again does nothing. For a downloadable filter, states 1
            // and 2 ignore the tap; state 0 starts a download (or shows a network toast when
            // offline) without selecting the filter. Any other state goes on to selection.
            GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
            if (mCurrentFilter.equals(filter)) {
                return;
            }
            if ((filter instanceof DownloadableFilter)) {
                String imageId = ((DownloadableFilter) filter).getDownloadUrl();
                if (imageId != null) {
                    int downloadState = DownloadManager.getState(imageId);
                    if (downloadState == 2 || downloadState == 1) {
                        return;
                    }
                    if (downloadState == 0) {
                        if (NetworkUtils.isNetworkAvailable(mActivity)) {
                            mProgressView.setState(1);
                            DownloadManager.download(imageId, this);
                        } else {
                            ToastUtils.show(mActivity, R.string.p_network_request_exception, 0);
                        }
                        return;
                    }
                }
            }
            // This must run before mCurrentFilter is reassigned, because indexOf has to find the
            // old filter to clear its frame.
            filterAdapter.notifyItemChanged(filterAdapter.filters.indexOf(mCurrentFilter), UPDATE_BORDER);
            // Assigned before setProgress, because the seek bar listener writes the progress into
            // mCurrentFilter; in this order the new filter gets its own value back and the old
            // filter keeps its value.
            mCurrentFilter = filter;
            mSeekBarLayout.setVisibility(View.VISIBLE);
            mFilterSeekBar.setProgress(mCurrentFilter.getValue());   // 设置滤镜调节强度的进度条
            // 设置当前选择的滤镜到camera上
            setFilter(mCurrentFilter);
            filterAdapter.notifyItemChanged(getAdapterPosition(), UPDATE_BORDER);
            // When the filter comes from a category other than the selected one, the border moves
            // to the opened category.
            if (filterSetPosition != filterSetOpenedPosition) {   // 切换滤镜需要移动的位置
                int oldFilterSetPosition = filterSetPosition;
                filterSetPosition = filterSetOpenedPosition;
                mFilterSetAdapter.notifyItemChanged(oldFilterSetPosition, UPDATE_BORDER);
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
            }
        }

        // 下载结束
        public void onDownloadEnd(String downloadUrl, int downloadState) {
            // For this cell's URL, result 2 resets the cell to 0 and shows an error, result 0
            // moves it to 3 (the state bind gives filters that need no download), and any other
            // result resets it to 0.
            if (this.downloadUrl != null && this.downloadUrl.equals(downloadUrl)) {
                if (downloadState == 2) {
                    mProgressView.setState(0);
                    DownloadManager.showDownloadError(mActivity);
                } else {
                    if (downloadState == 0) {
                        mProgressView.setState(3);
                    } else {
                        mProgressView.setState(0);   // 设置滤镜下载进度
                    }
                }
            }
        }

        // 滤镜下载进度
        public void onDownloadProgress(String downloadUrl, long progress, long max) {
            // Shows progress as a fraction, e.g. 512 of 2048 gives 0.25.
            if (this.downloadUrl != null && this.downloadUrl.equals(downloadUrl)) {
                mProgressView.setState(2);
                mProgressView.setProgress((float) progress / max);
            }
        }

        // 下载开始
        public void onDownloadStart(String downloadUrl) {
            if (this.downloadUrl != null && this.downloadUrl.equals(downloadUrl)) {
                mProgressView.setState(2);
                mProgressView.setProgress(0);
            }
        }

        public boolean onLongClick(View v) {
            // Acts only when the cell shows state 3, and toggles the favorite opposite to the
            // current star. In category 1, whose item is hidden when there are no favorites, the
            // cell is removed; if it held the selection, the border moves to the filter's own
            // category, and an emptied list returns to the category strip.
            if (mProgressView.getState() == 3) {
                GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
                FilterManager filterManager = FilterManager.getInstance();
                filterManager.updateFavorite(filter.getName(), mFavoriteStar.getVisibility() != View.VISIBLE);
                if (filterSetOpenedPosition == 1) {
                    if (getAdapterPosition() == 0) {
                        itemView.setAlpha(0);
                    }
                    if (filter.equals(mCurrentFilter)) {
                        int oldFilterSetPosition = filterSetPosition;
                        filterSetPosition = filterManager.getFilterCategory(mCurrentFilter);
                        mFilterSetAdapter.notifyItemChanged(oldFilterSetPosition, UPDATE_BORDER);
                        mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
                    }
                    filterAdapter.filters.remove(getAdapterPosition());
                    filterAdapter.notifyItemRemoved(getAdapterPosition());
                    if (filterAdapter.filters.size() == 0) {
                        onCloseFilter();
                    }
                } else {
                    filterAdapter.notifyItemChanged(getAdapterPosition());
                }
                // Rebinds every category, so that category 1 appears or hides as the favorite set
                // changes and the border stays current.
                mFilterSetAdapter.notifyDataSetChanged();
                return true;
            }
            return false;
        }
    }

    /**
     * 滤镜的adapter
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        /**
         * Stays null until a category is opened, so getItemCount returns 0 until then. The list
         * object passed to setFilters is changed in place when onLongClick removes an item.
         */
        private List<GpuFilter> filters;

        public FilterAdapter() {
        }

        public int getItemCount() {
            if (filters == null) {
                return 0;
            }
            return filters.size();
        }

        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(position);
        }

        public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
            // A non-empty payload (UPDATE_BORDER) refreshes only the frame; an empty one goes
            // through the superclass to the full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity).inflate(R.layout.camera_filter_item, parent, false));
        }

        public void setFilters(List<GpuFilter> filters) {
            this.filters = filters;
            notifyDataSetChanged();
        }
    }

    // 滤镜分类button
    private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mFilterSetName;
        private ImageView mFilterSetThumb;

        public FilterSetHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mFilterSetThumb = itemView.findViewById(R.id.filter_set_thumb);
            mFilterSetName = itemView.findViewById(R.id.filter_set_name);
        }

        /**
         * Category 1 is shown only when at least one favorite key exists; a null or empty set
         * hides it.
         */
        public void bind(int position) {
            FilterSet filterSet = mFilterSetAdapter.filterSets.get(position);   // 分类的ui
            mFilterSetThumb.setImageResource(filterSet.getThumbRes());
            mFilterSetName.setText(filterSet.getTitle());
            mFilterSetName.setBackgroundColor(filterSet.getColor());
            setUpBorder(position);
            boolean visible = true;
            if (position == 1) {
                Set<String> favoriteFilterNames = FilterManager.getInstance().getFavoriteKeys();
                if (favoriteFilterNames == null || favoriteFilterNames.size() <= 0) {   // 收藏的滤镜为0个时，收藏分类不显示
                    visible = false;
                }
            }
            setVisibility(visible);
        }

        /**
         * Category 0 resets to the none filter and moves the border there; it never opens a list,
         * and it does nothing if it is already selected. Any other category opens its filter list
         * without changing the selection. The scroll is posted so it runs after the new data has
         * been laid out, and it falls back to item 0 when the selection lies elsewhere (indexOf -1
         * clamped by Math.max).
         */
        public void onClick(View v) {   // 点击某一滤镜分类
            if (getAdapterPosition() == 0) {
                if (filterSetPosition == 0) {
                    return;
                }
                mCurrentFilter = originalFilter;
                mSeekBarLayout.setVisibility(View.INVISIBLE);
                // mCurrentFilter is already the none filter here, so the listener writes that
                // filter's own value back into it.
                mFilterSeekBar.setProgress(mCurrentFilter.getValue());
                setFilter(originalFilter);
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
                filterSetPosition = 0;
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
            } else {
                if (mCurrentFilter != originalFilter) {
                    mSeekBarLayout.setVisibility(View.VISIBLE);
                }
                filterAdapter.setFilters(FilterManager.getInstance().getFilterListByCategory(getAdapterPosition()));
                filterSetOpenedPosition = getAdapterPosition();
                LayoutAnimUtils.switchView(mFilterSetRecyclerView, filterLayout);
                int filterPosition = filterAdapter.filters.indexOf(mCurrentFilter);
                mFilterRecyclerView.post(new Runnable() {
                    public void run() {
                        filterCenterLM.smoothScrollToCenter(mActivity, Math.max(filterPosition, 0));
                    }
                });
                // Tip 1 shows only once, on the first category opened. The local space here is
                // 12dp, not the 2dp field, and it sits that far above the panel top, e.g. 420 px
                // plus 12dp on a 1920 px screen with the panel top at 1500.
                if (CameraPreferences.getInstance().isNeedShowFilterAddToFavorite()) {
                    CameraPreferences.getInstance().setNeedShowFilterAddToFavorite(false);
                    TextView filterTip1TextView = new TextView(mActivity);
                    FrameLayout.LayoutParams tipsLayoutparams = new FrameLayout.LayoutParams(-2, -2);
                    tipsLayoutparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    int space = DensityUtils.dp2px(mActivity, 12.0f);
                    tipsLayoutparams.bottomMargin = ((int) (App.screenHeight - mFilterRootLayout.getY())) + space;
                    tipsLayoutparams.rightMargin = space;
                    tipsLayoutparams.leftMargin = space;
                    int doubleSpace = space * 2;
                    filterTip1TextView.setPadding(doubleSpace, space, doubleSpace, space);
                    filterTip1TextView.setText(R.string.add_filter_to_favorite_tip1);
                    Drawable background = ContextCompat.getDrawable(mActivity, R.drawable.dialog_background);
                    background.setColorFilter(new LightingColorFilter(-15847, 1));
                    filterTip1TextView.setBackground(background);
                    filterTip1TextView.setTextSize(12);
                    filterTip1TextView.setGravity(Gravity.CENTER);
                    filterTip1TextView.setTextColor(-1);
                    filterTip1TextView.setTag(R.string.add_filter_to_favorite_tip1);
                    filterTip1TextView.setShadowLayer(1, 1, 1, 0x4D000000);
                    filterParentView.addView(filterTip1TextView, tipsLayoutparams);
                    filterParentView.postDelayed(dismissTip1Callback, 5000);
                }
            }
        }

        /**
         * The shared border drawable is set as the item's foreground, which requires the item view
         * to be a FrameLayout.
         */
        public void setUpBorder(int position) {
            if (filterSetPosition == position) {
                ((FrameLayout) itemView).setForeground(mFilterSetAdapter.border);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

        /**
         * GONE alone would still leave the layout params' width on the item, so the width is also
         * set to 0; showing restores 56dp. SpaceItemDecoration adds no gap around GONE items.
         */
        public void setVisibility(boolean b) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (b) {
                params.width = DensityUtils.dp2px(mActivity, 56f);
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.width = 0;
            }
            itemView.setLayoutParams(params);
        }
    }

    /**
     * Its list indices are the category positions stored in filterSetPosition and passed to
     * getFilterListByCategory; update() re-reads the list from FilterManager.
     */
    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {
        private Drawable border;
        private List<FilterSet> filterSets;

        FilterSetAdapter() {
            this.filterSets = FilterManager.getInstance().getFilterSets();
            this.border = ContextCompat.getDrawable(mActivity, R.drawable.selector_border);
        }

        public int getItemCount() {
            return filterSets.size();
        }

        public void onBindViewHolder(FilterSetHolder holder, int position) {
            holder.bind(position);
        }

        public void onBindViewHolder(FilterSetHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        public FilterSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_photo_edit_filter_set, parent, false));
        }

        public void update() {
            this.filterSets = FilterManager.getInstance().getFilterSets();
            notifyDataSetChanged();
        }
    }

    /**
     * Gives each visible category a gap on both sides and doubles it on the outer edge of the
     * first and last item, mirrored when rtl; e.g. with space = 6 px, the first item gets 12 px
     * left and 6 px right in left-to-right. It is package-visible, which lets
     * FirstItemSpaceDecoration extend it.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        SpaceItemDecoration() {

        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (view.getVisibility() != View.GONE) {
                outRect.left = space;
                outRect.right = space;
                int position = parent.getChildAdapterPosition(view);
                // Holds the last adapter index, not the count.
                int itemCount = parent.getAdapter().getItemCount() - 1;
                if (position == 0) {
                    if (rtl) {
                        outRect.right += space;
                    } else {
                        outRect.left += space;
                    }
                }
                if (position == itemCount) {
                    if (rtl) {
                        outRect.left += space;
                    } else {
                        outRect.right += space;
                    }
                }
            }
        }
    }
}
