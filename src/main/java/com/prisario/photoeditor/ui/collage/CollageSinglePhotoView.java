/*
 * Drives the editing panel for one selected cell of a collage, covering filters, adjust sliders,
 * rotate, flip, replace, delete, mosaic and crop. The panel comes from a ViewStub on first use:
 * onInflate wires every control, builds the filter-set and filter lists, then slides the panel in.
 * The slide works by animating the panel's bottom margin from a negative value to 0. Picking a
 * filter, or finishing a drag on either seek bar, sends a filter or a group of adjust filters to
 * the collage layout for the selected cell's photo. showSinglePhotoEdit has to run before the show
 * and hide calls, because the panel fields stay null until inflation; isWholeHide alone allows for
 * that null. hideMenu closes one layer at a time: an opened filter list, then an open filter or
 * adjust sheet, then the whole panel.
 */
package com.prisario.photoeditor.ui.collage;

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
import android.widget.Toast;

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
import app.filter.catalog.FilterCatalog;
import filterset.FilterSet;
import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.myview.DoubleOriSeekBar;
import com.prisario.photoeditor.myview.NumberSeekBar;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelView;
import com.prisario.photoeditor.utils.IntentUtils;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.utils.LayoutAnimUtils;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.utils.ResourceLists;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ScreenUtil;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * 拼图编辑类
 */
public class CollageSinglePhotoView implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ViewStub.OnInflateListener {

    /**
     * Host activity, used for resources, view lookup, back presses, photo replacement and the
     * filter catalog.
     */
    private GridCollageActivity mActivity;
    /**
     * Collage layout that takes filter, rotate, flip and delete requests for the photo of the
     * selected cell.
     */
    private JigsawModelLayout mCollageView;
    /**
     * Both animators produce an int that onAnimationUpdate writes into the panel's bottom margin;
     * the show animator runs from -y to 0, the hide animator from 0 to minus the panel height.
     */
    private ValueAnimator showAnimator; //编辑开始打开动画
    private ValueAnimator hideAnimator; //编辑开始关闭动画
    /**
     * Root of the inflated panel; null until the stub inflates.
     */
    private FrameLayout mEditRootView;
    /**
     * Layout params of the root, changed in place on every animation frame; isWholeHide treats
     * null as hidden.
     */
    private FrameLayout.LayoutParams mRootViewLayoutParams;
    /**
     * Cell being edited, set in showSinglePhotoEdit; every edit action reads its collage photo.
     */
    private JigsawModelView jigsawModelView; //被选中的图片
    private EditViewShowListener editViewShowListener;
    /**
     * Payload given to notifyItemChanged so the adapters only redraw the selection border instead
     * of rebinding the whole row.
     */
    private static final int UPDATE_BORDER = 1;

    /**
     * Category list; it trades places with mFilterRecyclerView through LayoutAnimUtils.switchView.
     */
    private RecyclerView mFilterSetRecyclerView;

    /**
     * Filter list of the opened category; while it is visible, onFilterClose swaps back to the
     * categories.
     */
    private RecyclerView mFilterRecyclerView;

    private FilterSetAdapter mFilterSetAdapter;

    private FilterAdapter filterAdapter;

    /**
     * Strength bar for mCurrentFilter; it is found on the activity, not on the inflated panel.
     */
    private LinearLayout seekBarLayout;

    /**
     * Number shown beside the strength bar, kept equal to the bar's progress.
     */
    private TextView tvProgress;

    /**
     * Dragging writes the value into mCurrentFilter as it moves; the collage is refreshed only on
     * release.
     */
    private NumberSeekBar mFilterSeekBar;

    //临时选中的滤镜
    private GpuFilter mCurrentFilter;

    //滤镜菜单
    private View mFilterView;

    //调节菜单
    private View mAdjustView;

    //当前选中滤镜
    private int filterSetPosition;

    //临时选中滤镜
    private int filterSetOpenedPosition;

    //记录原始滤镜
    private GpuFilter originalFilter;

    //滤镜菜单按钮
    private LinearLayout mCollageFilterBtn;

    //调节菜单按钮
    private LinearLayout mCollageAdjustBtn;

    /**
     * Catalog that supplies the filter sets, each category's filters, the none filter, name
     * resources and the category of a given filter.
     */
    private FilterCatalog gpuFilterFactory;

    /**
     * adjust
     */
    //操作的功能的下标  （默认为亮度 0）
    private int operationIndex;

    /**
     * Adjust filters indexed by operationIndex; onClick maps brightness to 0, contrast 1, hue 2,
     * saturation 3, exposure 4, shadow 5 and temperature 6. initAdjustParameter pairs child i of
     * imageButtonLayouts with entry i. initFilter fills the list from the cell's stored group, or
     * with a new list.
     */
    private ArrayList<GpuFilter> gpuImageFilters;

    //图片效果 - 进度条
    private DoubleOriSeekBar mAdjustSb;

    //图片效果 - 进度条上方数值
    private TextView mAdjustValueTextView;

    //图片效果 - 具体数值
    private TextView mCurrentValueTxt;

    //图片效果 - button父内容
    private LinearLayout imageButtonLayouts;

    //当前选中的btn
    private LinearLayout mCurrentSelectedView;

    //上次选中的btn
    private LinearLayout mLastSelectedView;

    /**
     * Only stores collaborators and builds the animators; no view is touched until the stub
     * inflates.
     */
    public CollageSinglePhotoView(GridCollageActivity activity, JigsawModelLayout collageView, EditViewShowListener editViewShowListener) {
        this.mActivity = activity;
        this.mCollageView = collageView;
        this.editViewShowListener = editViewShowListener;

        // Placeholder 0 to 0 range; showMenu and hideMenu set the real range before each start.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);

        hideAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator.addUpdateListener(this);
    }

    /**
     * Puts every adjust button in the unselected colour and shows each stored value, hiding it
     * while at the default. It then resets the selection to the first child and index 0. Each
     * child must be a LinearLayout whose children 1, 2 and 3 are the icon, the label and the value
     * text, and gpuImageFilters must already be loaded.
     */
    private void initAdjustParameter() {

        int childCount = imageButtonLayouts.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout linearLayout = (LinearLayout) imageButtonLayouts.getChildAt(i);
            //set color
            AppCompatImageView imageView = (AppCompatImageView) linearLayout.getChildAt(1);
            TextView textView = (TextView) linearLayout.getChildAt(2);
            TextView tvValue = (TextView) linearLayout.getChildAt(3);

            int color = mActivity.getResources().getColor(R.color.white_secondary);
            imageView.setColorFilter(color);
            textView.setTextColor(color);
            tvValue.setTextColor(color);

            // Filter at the same index as the button.
            AdjustFilter adjustFilter = (AdjustFilter) gpuImageFilters.get(i);
            int value = adjustFilter.getValue();
            // Filters whose default is 50 show values around a centre: a value of 70 reads "20"
            // and 30 reads "-20"; other filters show the raw value.
            boolean isOri = adjustFilter.getDefaultValue() == 50;
            tvValue.setText((isOri ? value - 50 : value) + "");
            tvValue.setVisibility(adjustFilter.isValueDefault() ? View.INVISIBLE : View.VISIBLE);
        }

        // Selection goes back to the first button with no previous one, matching operationIndex 0;
        // initFilter then highlights it through setSelectedBtn.
        mCurrentSelectedView = (LinearLayout) imageButtonLayouts.getChildAt(0);
        mLastSelectedView = null;
        operationIndex = 0;
    }

    /**
     * Highlights current, loads the filter at operationIndex into the seek bar and both value
     * labels, then dims last. Callers must update operationIndex before calling. isShowbutton true
     * hides the value of the dimmed button; onClick passes whether the outgoing filter sat at its
     * default. The current value label is rebound here, and updateText later writes into it.
     */
    private void setSelectedBtn(LinearLayout current, LinearLayout last, boolean isShowbutton) {
        if (null != current) {

            AppCompatImageView imageView = (AppCompatImageView) current.getChildAt(1);
            TextView textView = (TextView) current.getChildAt(2);
            mCurrentValueTxt = (TextView) current.getChildAt(3);

            int color = mActivity.getResources().getColor(R.color.this_blue);
            imageView.setColorFilter(color);
            textView.setTextColor(color);
            mCurrentValueTxt.setTextColor(color);
            mCurrentValueTxt.setVisibility(View.VISIBLE);

            AdjustFilter adjustFilter = (AdjustFilter) gpuImageFilters.get(operationIndex);
            int value = adjustFilter.getValue();
            boolean isOri = adjustFilter.getDefaultValue() == 50;
            // Filters centred on 50 put the bar into its double-origin mode.
            mAdjustSb.setDoubleOri(isOri);
            String textValue = isOri ? value - 50 + "" : value + "";
            mCurrentValueTxt.setText(textValue);
            mAdjustValueTextView.setText(textValue);

            mAdjustSb.setProgress(value);
        }

        if (null != last) {
            AppCompatImageView imageView = (AppCompatImageView) last.getChildAt(1);
            TextView textView = (TextView) last.getChildAt(2);
            TextView tvValue = (TextView) last.getChildAt(3);

            int color = mActivity.getResources().getColor(R.color.white_secondary);
            imageView.setColorFilter(color);
            textView.setTextColor(color);
            tvValue.setTextColor(color);
            tvValue.setVisibility(isShowbutton ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * adjust 结束
     */

    private void showMenu(int y) {
        // The filter state is reloaded on every call, even while the panel is already fully up, so
        // choosing another cell refreshes the panel contents without a new slide.
        initFilter();
        if (isWholeShow()) {
            return;
        }
        if (editViewShowListener != null) {
            editViewShowListener.onShow();
        }
        // The slide runs from -y to 0: onInflate passes 160dp and later calls pass the panel's
        // measured height.
        showAnimator.setIntValues(-y, 0);
        showAnimator.start();
    }

    /**
     * Closes one layer per call and returns false only when the panel is already hidden. It first
     * swaps an opened filter list back to categories. Otherwise it shrinks any open filter or
     * adjust sheet into its button, and with isRightNow true it returns after that sheet. With
     * isRightNow false, or with no sheet open, it goes on to slide the whole panel down.
     */
    public boolean hideMenu(boolean isRightNow) {
        if (isWholeHide()) {
            return false;
        } else if (onFilterClose()) {
            return true;
        }
        if (mFilterView.isShown()) {
            if (Build.VERSION.SDK_INT >= 21) {
                int[] position = new int[2];
                mCollageFilterBtn.getLocationOnScreen(position);
                // The circle is centred on the button horizontally and sits half a button height
                // above the panel bottom; the radius shrinks from the panel width to 0, so the
                // sheet collapses into its button.
                Animator anim = ViewAnimationUtils.createCircularReveal(mFilterView, position[0] + mCollageFilterBtn.getWidth() / 2, mEditRootView.getHeight() - mCollageFilterBtn.getHeight() / 2, mEditRootView.getWidth(), 0);
                anim.setDuration(400);
                anim.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Visibility goes to GONE only when the animation ends, so the shrinking
                        // sheet stays visible while it animates.
                        mFilterView.setVisibility(View.GONE);
                        animation.removeListener(this);
                    }
                });
                anim.start();
            } else mFilterView.setVisibility(View.GONE);
            DownloadManager.release();
            // With isRightNow false the adjust sheet check and the full slide follow in the same
            // call.
            if (isRightNow) {
                return true;
            }
        }
        if (mAdjustView.isShown()) {
            if (Build.VERSION.SDK_INT >= 21) {
                int[] position = new int[2];
                mCollageAdjustBtn.getLocationOnScreen(position);
                // Same collapse as the filter sheet, centred on the adjust button.
                Animator anim = ViewAnimationUtils.createCircularReveal(mAdjustView, position[0] + mCollageAdjustBtn.getWidth() / 2, mEditRootView.getHeight() - mCollageAdjustBtn.getHeight() / 2, mEditRootView.getWidth(), 0);
                anim.setDuration(400);
                anim.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAdjustView.setVisibility(View.GONE);
                        animation.removeListener(this);
                    }
                });
                anim.start();
            } else mAdjustView.setVisibility(View.GONE);
            if (isRightNow) {
                return true;
            }
        }

        if (editViewShowListener != null) {
            editViewShowListener.onHide();
        }
        // Sliding to minus the height leaves isWholeHide true once it ends.
        hideAnimator.setIntValues(0, -mEditRootView.getHeight());
        hideAnimator.start();
        return true;
    }

    /**
     * 马上取消全部号照片编辑
     */
    public boolean hideMenuWithoutAnim() {
        // Same hidden check as hideMenu; a null layout params value means the panel was never
        // inflated.
        if (isWholeHide()) {
            return false;
        } else {
            if (mFilterView.isShown()) {
                mFilterView.setVisibility(View.GONE);
            }

            if (mAdjustView.isShown()) {
                mAdjustView.setVisibility(View.GONE);
            }

            if (editViewShowListener != null) {
                editViewShowListener.onHide();
            }

            // The margin jumps straight to fully hidden with no animator, so isAnimatorRunning
            // stays false.
            mRootViewLayoutParams.bottomMargin = -mEditRootView.getHeight();
            mEditRootView.setLayoutParams(mRootViewLayoutParams);
            return true;
        }
    }

    /**
     * Row of the category list. Position 0 restores the photo's original filter, and any other
     * position opens that category's filters.
     */
    private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mFilterSetThumb;
        private TextView mFilterSetName;

        public FilterSetHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mFilterSetThumb = (ImageView) itemView.findViewById(R.id.filter_set_thumb);
            mFilterSetName = (TextView) itemView.findViewById(R.id.filter_set_name);
        }

        public void bind(int position) {
            FilterSet filterItem = mFilterSetAdapter.filterSets.get(position);
            mFilterSetThumb.setImageResource(filterItem.getThumbRes());
            mFilterSetName.setText(filterItem.getTitle());
            mFilterSetName.setBackgroundColor(filterItem.getColor());
            setUpBorder(position);
        }

        @Override
        public void onClick(View v) {
            // Tapping position 0 while it is already the applied category does nothing.
            if (getAdapterPosition() == 0) {
                if (filterSetPosition == 0) {
                    return;
                }
                // originalFilter is the catalog's none filter set in onInflate.
                mCurrentFilter = originalFilter;
                mCollageView.setFilter(jigsawModelView.getCollagePhoto(), mCurrentFilter, true);
                // The old border is cleared before filterSetPosition changes, then the new row is
                // drawn; both use the border-only payload.
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
                filterSetPosition = 0;
                mFilterSetAdapter.notifyItemChanged(0, UPDATE_BORDER);
            } else {
                // The adapter position doubles as the category index. filterSetOpenedPosition
                // records the opened category apart from the applied one, so browsing a category
                // does not move the border until a filter in it is chosen.
                filterAdapter.setFilters(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
                mFilterRecyclerView.scrollToPosition(0);
                filterSetOpenedPosition = getAdapterPosition();
                LayoutAnimUtils.switchView(mFilterSetRecyclerView, mFilterRecyclerView);
            }
        }

        /**
         * Only the row at filterSetPosition gets the shared border as its foreground; the item
         * view must be a FrameLayout.
         */
        public void setUpBorder(int position) {
            ((FrameLayout) itemView).setForeground(filterSetPosition == position ? mFilterSetAdapter.borderDrawable : null);
        }
    }

    /**
     * Row of the opened category's filters. For downloadable filters it also listens to download
     * events, and downloadUrl ties those events to the filter this holder shows now.
     */
    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView mFilterThumb;
        private ImageView frame;
        private TextView mFilterName;
        private DownloadProgressView mProgressView;
        private String downloadUrl;

        FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = (ImageView) itemView.findViewById(R.id.filter_thumb);
            frame = (ImageView) itemView.findViewById(R.id.frame);
            mFilterName = (TextView) itemView.findViewById(R.id.filter_name);
            mProgressView = (DownloadProgressView) itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(this);
        }

        private void setUpBorder(int position) {
            // Selection is found with indexOf(mCurrentFilter), so it depends on equals; when the
            // applied filter belongs to another category, indexOf is -1 and no row is highlighted.
            if (filterAdapter.filters.indexOf(mCurrentFilter) == position) {
                frame.setVisibility(View.VISIBLE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, R.color.this_blue));
            } else {
                frame.setVisibility(View.GONE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, R.color.text_color));
            }
        }

        public void bind(int position) {
            // The selection frame takes the colour of the opened category.
            frame.setBackgroundColor(mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
            setUpBorder(position);
            GpuFilter filter = filterAdapter.filters.get(position);
            int state;
            // A recycled holder overwrites downloadUrl here, so events for its earlier URL fail
            // the match in the callbacks below.
            if (filter instanceof DownloadableFilter) {
                downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
                state = DownloadHelper.checkFileStateDefault(downloadUrl);
                if (downloadUrl != null) {
                    DownloadManager.addListener(downloadUrl, this);
                }
            } else {
                // Filters that are not downloadable always get state 3 and no URL.
                state = 3;
                downloadUrl = null;
            }
            mProgressView.setState(state);
            mFilterThumb.setImageResource(filter.getThumbResId());
            int i = filter.getThumbResId();
            mFilterThumb.setImageResource(i);
            // The display name is a resource looked up by the filter's name.
            mFilterName.setText(gpuFilterFactory.getFilterNameRes(filter.getName()));
        }

        /**
         * Tapping the applied filter only toggles the strength bar. For a downloadable filter,
         * states 1 and 2 ignore the tap, and state 0 starts a download when the network is
         * available. Any other state applies the filter, the same way as a filter that is not
         * downloadable.
         */
        @Override
        public void onClick(View v) {
            GpuFilter filter = filterAdapter.filters.get(getAdapterPosition());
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
                if (state == 2 || state == 1) {
                    return;
                } else if (state == 0) {
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        ToastUtils.show(mActivity, R.string.network_request_exception, 500);
                        return;
                    }
                    // The progress view is set before the download call so the row changes at
                    // once, before onDownloadStart arrives.
                    mProgressView.setState(1);
                    DownloadHelper.downloadFile(downloadableFilter.getDownloadUrl(), this);
                    return;
                }
            }
            // The old row's border is cleared while mCurrentFilter still points at the old filter.
            filterAdapter.notifyItemChanged(filterAdapter.filters.indexOf(mCurrentFilter), UPDATE_BORDER);
            mCurrentFilter = filter;
            // A newly chosen filter always starts at strength 100, and the bar and label are set
            // to match.
            mCurrentFilter.setValue(100);
            mCollageView.setFilter(jigsawModelView.getCollagePhoto(), mCurrentFilter, true);
            seekBarLayout.setVisibility(View.GONE);
            mFilterSeekBar.setProgress(mCurrentFilter.getValue());
            tvProgress.setText(String.valueOf(mCurrentFilter.getValue()));
            filterAdapter.notifyItemChanged(getAdapterPosition(), UPDATE_BORDER);
            // Applying a filter from a newly opened category moves the category border: for
            // example, from 2 to 5 redraws row 2 without it and row 5 with it.
            if (filterSetPosition != filterSetOpenedPosition) {
                int f = filterSetPosition;
                filterSetPosition = filterSetOpenedPosition;
                mFilterSetAdapter.notifyItemChanged(f, UPDATE_BORDER);
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            // Events for other URLs are ignored; every holder showing a downloadable filter is
            // registered.
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                mProgressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadProgress(String url, long progress, long total) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                mProgressView.setState(2);
                // The fraction is progress over total: 512 of 1024 gives 0.5.
                mProgressView.setProgress((float) progress / total);
            }
        }

        @Override
        public void onDownloadEnd(String url, int result) {
            if (downloadUrl != null && downloadUrl.equals(url)) {
                // Result 2 resets the row to state 0 and shows the update dialog; result 0 maps to
                // state 3 and any other result to state 0.
                if (result == 2) {
                    mProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(mActivity);
                } else mProgressView.setState(result == 0 ? 3 : 0);
            }
        }
    }

    /**
     * The list stays null until the first setFilters, and the count is 0 until then.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {
        private List<GpuFilter> filters;

        public FilterAdapter() {
        }

        private void refreshItems() {
            // Redraws only the borders of every row, used after initFilter changes the selection.
            notifyItemRangeChanged(0, getItemCount(), UPDATE_BORDER);
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
            // A border payload only reruns setUpBorder; with no payload the base class falls
            // through to the full two-argument bind.
            if (!payloads.isEmpty()) {
                holder.setUpBorder(position);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity).inflate(R.layout.photo_edit_filter_item, parent, false));
        }

        /**
         * The whole list is swapped, so every row rebinds fully.
         */
        public void setFilters(List<GpuFilter> filters) {
            this.filters = filters;
            notifyDataSetChanged();
        }
    }

    /**
     * Shared by both animators: each frame writes the animated int into bottomMargin, where 0 is
     * fully shown and minus the height is fully hidden.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mRootViewLayoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
        mEditRootView.setLayoutParams(mRootViewLayoutParams);
    }

    @Override
    public void onClick(View v) {
        boolean isShowbutton;
        // Each adjust button returns at once if its index is already selected. Otherwise it
        // records whether the outgoing filter is at its default, then sets operationIndex before
        // onClickBtn, because setSelectedBtn reads the new index.
        switch (v.getId()) {
            case R.id.exposure_btn:
                if (operationIndex == 4) {
                    return;
                } else {
                    isShowbutton = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
                    operationIndex = 4;
                }
                onClickBtn(v, isShowbutton);
                break;
            case R.id.shadow_btn:
                if (operationIndex == 5) {
                    return;
                } else {
                    isShowbutton = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
                    operationIndex = 5;
                }
                onClickBtn(v, isShowbutton);
                break;
            case R.id.btn_reset:
                // Reset moves the bar to the filter's default, then calls onStopTrackingTouch
                // directly so the value is applied as if a drag had ended.
                int progress = ((AdjustFilter) gpuImageFilters.get(operationIndex)).getDefaultValue();
                mAdjustSb.setProgress(progress);
                onStopTrackingTouch(mAdjustSb);
                break;
            case R.id.brightness_btn:
                if (operationIndex == 0) {
                    return;
                } else {
                    isShowbutton = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
                    operationIndex = 0;
                }
                onClickBtn(v, isShowbutton);
                break;
            case R.id.contrast_btn:
                if (operationIndex == 1) {
                    return;
                } else {
                    isShowbutton = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
                    operationIndex = 1;
                }
                onClickBtn(v, isShowbutton);
                break;
            case R.id.hue_btn:
                if (operationIndex == 2) {
                    return;
                } else {
                    isShowbutton = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
                    operationIndex = 2;
                }
                onClickBtn(v, isShowbutton);
                break;
            case R.id.saturation_btn:
                if (operationIndex == 3) {
                    return;
                } else {
                    isShowbutton = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
                    operationIndex = 3;
                }
                onClickBtn(v, isShowbutton);
                break;
            case R.id.temperature_btn:
                if (operationIndex == 6) {
                    return;
                } else {
                    isShowbutton = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueDefault();
                    operationIndex = 6;
                }
                onClickBtn(v, isShowbutton);
                break;
            //单图编辑
            case R.id.filter_back_btn:
            // All three back and dropdown buttons go through the activity's back handling.
            case R.id.adjust_back_btn:
            case R.id.dropdown_btn:
                mActivity.onBackPressed();
                break;
            case R.id.collage_filter:
                if (Build.VERSION.SDK_INT >= 21) {
                    int[] position = new int[2];
                    v.getLocationOnScreen(position);
                    // The reverse of the close reveal: the radius grows from 0 to the panel width
                    // around the button, and the sheet is made visible when the animation starts.
                    Animator anim = ViewAnimationUtils.createCircularReveal(mFilterView, position[0] + v.getWidth() / 2, mEditRootView.getHeight() - v.getHeight() / 2, 0, mEditRootView.getWidth());
                    anim.setDuration(400);
                    anim.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.removeListener(this);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            mFilterView.setVisibility(View.VISIBLE);
                        }
                    });
                    anim.start();
                } else mFilterView.setVisibility(View.VISIBLE);
                break;
            case R.id.collage_rotate:
                mCollageView.rotateSelectedBitmap(jigsawModelView.getCollagePhoto());
                break;
            case R.id.collage_h:
                mCollageView.flipSelectedBitmap(jigsawModelView.getCollagePhoto(), true);
                break;
            case R.id.collage_v:
                mCollageView.flipSelectedBitmap(jigsawModelView.getCollagePhoto(), false);
                break;
            case R.id.collage_replace:
                this.mActivity.showAddPhotoView(1);
                break;
            case R.id.collage_delete:
                // A collage must keep at least one photo. hideMenu(true) runs before the delete;
                // if a sheet or filter list is open, that call closes only that layer.
                if (mCollageView.getItemCount() > 1) {
                    hideMenu(true);
                    mCollageView.deleteSelectedBitmap(jigsawModelView.getCollagePhoto());
                } else {
                    ToastUtils.show(mActivity, mActivity.getString(R.string.collage_photos_could_not_be_empty), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.collage_mosaic:
                PhotoIntentLauncher.startMosaic(mActivity, jigsawModelView.getCollagePhoto().getPath(), 5);
                break;
            case R.id.collage_crop:
                PhotoIntentLauncher.startCrop(mActivity, jigsawModelView.getCollagePhoto().getPath(), 4);
                break;
            case R.id.collage_adjust:
                if (Build.VERSION.SDK_INT >= 21) {
                    int[] position = new int[2];
                    v.getLocationOnScreen(position);
                    // Same opening reveal as the filter sheet, centred on the adjust button.
                    Animator anim = ViewAnimationUtils.createCircularReveal(mAdjustView, position[0] + v.getWidth() / 2, mEditRootView.getHeight() - v.getHeight() / 2, 0, mEditRootView.getWidth());
                    anim.setDuration(400);
                    anim.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.removeListener(this);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            mAdjustView.setVisibility(View.VISIBLE);
                        }
                    });
                    anim.start();
                } else mAdjustView.setVisibility(View.VISIBLE);
                break;
        }
    }

    //adjust点击事件
    public void onClickBtn(View v, boolean isShowbutton) {
        // The current button becomes the previous one before v is highlighted.
        mLastSelectedView = mCurrentSelectedView;
        mCurrentSelectedView = (LinearLayout) v;
        setSelectedBtn(mCurrentSelectedView, mLastSelectedView, isShowbutton);
    }

    /**
     * Returns true when an opened filter list was swapped back to categories and the strength bar
     * hidden; the applied filter is left as it is.
     */
    public boolean onFilterClose() {
        if (mFilterRecyclerView.getVisibility() == View.VISIBLE) {
            LayoutAnimUtils.switchView(mFilterSetRecyclerView, mFilterRecyclerView);
            seekBarLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Runs once, when the stub inflates. The params object is captured here and then changed
        // in place by the animations.
        mRootViewLayoutParams = (FrameLayout.LayoutParams) (mEditRootView = (FrameLayout) inflated).getLayoutParams();
        inflated.findViewById(R.id.dropdown_btn).setOnClickListener(this);
        mCollageFilterBtn = (LinearLayout) inflated.findViewById(R.id.collage_filter);
        mCollageFilterBtn.setOnClickListener(this);
        PhotoUtils.setButtonContent(mCollageFilterBtn, R.drawable.vector_main_filter, R.string.photoeditor_main_filters);
        mCollageAdjustBtn = (LinearLayout) inflated.findViewById(R.id.collage_adjust);
        mCollageAdjustBtn.setOnClickListener(this);
        PhotoUtils.setButtonContent(mCollageAdjustBtn, R.drawable.vector_main_adjust, R.string.photoeditor_main_adjust);
        LinearLayout mosaic = (LinearLayout) inflated.findViewById(R.id.collage_mosaic);
        mosaic.setOnClickListener(this);
        PhotoUtils.setButtonContent(mosaic, R.drawable.vector_main_mosaic, R.string.photoeditor_main_mosaic);
        LinearLayout crop = (LinearLayout) inflated.findViewById(R.id.collage_crop);
        crop.setOnClickListener(this);
        PhotoUtils.setButtonContent(crop, R.drawable.vector_main_crop, R.string.photoeditor_main_crop);
        LinearLayout collageRotate = (LinearLayout) inflated.findViewById(R.id.collage_rotate);
        collageRotate.setOnClickListener(this);
        PhotoUtils.setButtonContent(collageRotate, R.drawable.vector_single_rotate, R.string.photoeditor_rotate);
        LinearLayout collageV = (LinearLayout) inflated.findViewById(R.id.collage_v);
        collageV.setOnClickListener(this);
        PhotoUtils.setButtonContent(collageV, R.drawable.vector_single_v_flip, R.string.v_flip);
        LinearLayout collageH = (LinearLayout) inflated.findViewById(R.id.collage_h);
        collageH.setOnClickListener(this);
        PhotoUtils.setButtonContent(collageH, R.drawable.vector_single_h_flip, R.string.h_flip);
        LinearLayout collageReplace = (LinearLayout) inflated.findViewById(R.id.collage_replace);
        collageReplace.setOnClickListener(this);
        PhotoUtils.setButtonContent(collageReplace, R.drawable.vector_replace, R.string.replace);
        LinearLayout collageDelete = (LinearLayout) inflated.findViewById(R.id.collage_delete);
        collageDelete.setOnClickListener(this);
        PhotoUtils.setButtonContent(collageDelete, R.drawable.vector_detail_delete, R.string.photoeditor_delete);

        inflated.findViewById(R.id.filter_back_btn).setOnClickListener(this);
        mFilterView = inflated.findViewById(R.id.filter_view);
        // The sheet swallows every touch so taps do not fall through to the collage beneath it.
        mFilterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The catalog must be set before FilterSetAdapter is built, because its constructor reads
        // the filter sets.
        gpuFilterFactory = mActivity.getGpuFilterFactory();

        mFilterSetRecyclerView = (RecyclerView) inflated.findViewById(R.id.filter_set_recyclerview);
        int margin = DensityUtils.dp2px(mActivity, 2);
        mFilterSetRecyclerView.addItemDecoration(new SpacingItemDecoration(margin, true, false, margin, margin));
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        // The panel starts on category 0 with the none filter, and originalFilter keeps that
        // filter for later restores.
        filterSetPosition = 0;
        originalFilter = gpuFilterFactory.getNoneFilter();
        mCurrentFilter = originalFilter;
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        mFilterRecyclerView = (RecyclerView) inflated.findViewById(R.id.filter_recyclerview);
        mFilterRecyclerView.addItemDecoration(new SpacingItemDecoration(margin, true, false, margin, margin));
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);

        // The strength bar lives in the activity layout, not in the inflated panel.
        seekBarLayout = (LinearLayout) mActivity.findViewById(R.id.single_seekBar_layout);
        tvProgress = (TextView) seekBarLayout.findViewById(R.id.tv_progress1);
        mFilterSeekBar = (NumberSeekBar) seekBarLayout.findViewById(R.id.filter_seek_bar1);
        mFilterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                // The value goes into the filter while dragging; the collage picks it up in
                // onStopTrackingTouch.
                mCurrentFilter.setValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mFilterSeekBar.animStart(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCollageView.setFilter(jigsawModelView.getCollagePhoto(), mCurrentFilter, true);
                mFilterSeekBar.animStart(false);
            }
        });

        /**
         * AdjustView
         */
        inflated.findViewById(R.id.adjust_back_btn).setOnClickListener(CollageSinglePhotoView.this);
        mAdjustView = inflated.findViewById(R.id.adjust_view);
        mAdjustView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        imageButtonLayouts = (LinearLayout) inflated.findViewById(R.id.image_button_layouts);
        int childCount = imageButtonLayouts.getChildCount();
        int w = mActivity.getResources().getDimensionPixelSize(R.dimen.adjust_image_button_w);
        // When every button fits the screen, for example 7 buttons of 60px, which is 420px, on a
        // 1080px screen, the row is centred.
        int width = w * childCount;
        int screenW = ScreenUtil.getScreenWidth(mActivity);
        if (width < screenW) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageButtonLayouts.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }

        inflated.findViewById(R.id.btn_reset).setOnClickListener(this);

        LinearLayout brightnessBtn = (LinearLayout) inflated.findViewById(R.id.brightness_btn);
        brightnessBtn.setOnClickListener(this);
        LinearLayout contrastBtn = (LinearLayout) inflated.findViewById(R.id.contrast_btn);
        contrastBtn.setOnClickListener(this);
        LinearLayout hueBtn = (LinearLayout) inflated.findViewById(R.id.hue_btn);
        hueBtn.setOnClickListener(this);
        LinearLayout saturationBtn = (LinearLayout) inflated.findViewById(R.id.saturation_btn);
        saturationBtn.setOnClickListener(this);
        LinearLayout exposureBtn = (LinearLayout) inflated.findViewById(R.id.exposure_btn);
        exposureBtn.setOnClickListener(this);
        LinearLayout shadowBtn = (LinearLayout) inflated.findViewById(R.id.shadow_btn);
        shadowBtn.setOnClickListener(this);
        LinearLayout temperatureBtn = (LinearLayout) inflated.findViewById(R.id.temperature_btn);
        temperatureBtn.setOnClickListener(this);

        mAdjustValueTextView = (TextView) inflated.findViewById(R.id.adjust_value_txt);
        mAdjustSb = (DoubleOriSeekBar) inflated.findViewById(R.id.adjust_seek_bar);
        mAdjustSb.setOnSeekBarChangeListener(this);

        // All fields are set by this point, and showMenu's initFilter relies on them.
        showMenu(DensityUtils.dp2px(mActivity, 160));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for programmatic changes too, so the value is written into the selected filter
        // whenever the bar moves.
        this.updateText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mAdjustSb.animStart(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mAdjustSb.animStart(false);
        AdjustFilter adjustFilter = updateText(seekBar.getProgress());

        // The filter at operationIndex is written back, and the collage gets a new group wrapping
        // the whole list, so every adjust value applies together.
        gpuImageFilters.set(operationIndex, adjustFilter);
        mCollageView.setFilter(jigsawModelView.getCollagePhoto(), new AdjustFilterGroup(gpuImageFilters), false);
    }

    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {
        /**
         * Category list fixed at construction; one border drawable is shared by every row.
         */
        private final List<FilterSet> filterSets;
        private final Drawable borderDrawable;

        FilterSetAdapter() {
            filterSets = gpuFilterFactory.getFilterSets();
            borderDrawable = ContextCompat.getDrawable(mActivity, R.drawable.selector_border);
        }

        private void refreshItems() {
            notifyItemRangeChanged(0, getItemCount(), UPDATE_BORDER);
        }

        @Override
        public int getItemCount() {
            return filterSets.size();
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position, List<Object> payloads) {
            // Same border-only shortcut as FilterAdapter.
            if (!payloads.isEmpty()) {
                holder.setUpBorder(position);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public FilterSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(R.layout.photo_edit_filter_set_item, parent, false));
        }
    }

    /**
     * 编辑单张图片动画开始后的回调，在此之前单图编辑的布局并未被初始化
     */
    public void showSinglePhotoEdit(JigsawModelView jigsawModelView) {
        // The cell is stored before inflating, because onInflate reaches initFilter, which reads
        // it.
        this.jigsawModelView = jigsawModelView;
        // The stub is found only the first time; after it inflates, the lookup returns null and
        // the existing panel is shown again using its measured height.
        ViewStub editViewStub = (ViewStub) mActivity.findViewById(R.id.single_photo_edit_stub);
        if (null != editViewStub) {
            editViewStub.setOnInflateListener(this);
            editViewStub.inflate();
        } else {
            showMenu(mEditRootView.getHeight());
        }
    }

    public boolean isAnimatorRunning() {
        // isStarted also covers an animator waiting out a start delay.
        return showAnimator.isRunning() || showAnimator.isStarted() || hideAnimator.isRunning() || hideAnimator.isStarted();
    }

    public boolean isWholeHide() {
        // Within 5px of fully hidden counts as hidden: with a height of 400 and a margin of -398,
        // the gap is 2.
        return mRootViewLayoutParams == null || Math.abs(mRootViewLayoutParams.bottomMargin + mEditRootView.getHeight()) < 5;
    }

    public boolean isWholeShow() {
        // Shown means a margin of 0 or above; -1 already counts as not fully shown.
        return mRootViewLayoutParams != null && mRootViewLayoutParams.bottomMargin > -1;
    }

    public void initFilter() {
        // Loads the cell's photo state into the panel. A null filter, or one in category 0,
        // selects the none filter; otherwise the filter's category and strength are used. The
        // adjust list then comes from the image path entry at the same index the cell has in the
        // model view list.
        GpuFilter filter = jigsawModelView.getCollagePhoto().getFilter();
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
        mFilterSetAdapter.refreshItems();
        filterAdapter.refreshItems();

        // getImagePaths and getModelViewList are read as parallel lists, with the cell's index in
        // one picking its entry in the other.
        AdjustFilterGroup adjustFilterGroup = (AdjustFilterGroup) mCollageView.getImagePaths().get(mCollageView.getModelViewList().indexOf(jigsawModelView)).getAdjustFilter();
        // An existing group's filters are reused as the list; a cell with no group gets a new
        // list.
        gpuImageFilters = adjustFilterGroup != null ? (ArrayList) adjustFilterGroup.getFilters() : ResourceLists.createFilterList();
        initAdjustParameter();
        setSelectedBtn(mCurrentSelectedView, mLastSelectedView, false);
    }

    public AdjustFilter updateText(int progress) {
        // Writes progress into the selected filter and both labels, then returns the filter for
        // onStopTrackingTouch; progress 80 with default 50 shows "30".
        AdjustFilter adjustFilter = (AdjustFilter) gpuImageFilters.get(operationIndex);
        adjustFilter.setValue(progress);
        boolean isOri = adjustFilter.getDefaultValue() == 50;

        String progressString = isOri ? progress - 50 + "" : progress + "";
        mCurrentValueTxt.setText(progressString);
        mAdjustValueTextView.setText(progressString);

        return adjustFilter;
    }

    /**
     * onShow fires before the show slide starts; onHide fires before the hide slide and in
     * hideMenuWithoutAnim.
     */
    public interface EditViewShowListener {
        public void onShow();

        public void onHide();
    }

}
