/*
 * Drives the bottom editing sheet for one photo of a stitched set. A ViewStub is inflated on first
 * use, and after that the sheet slides up and down by animating its bottom margin. From the main
 * row the user can rotate, flip, crop, mosaic or replace the photo, or open one of two panels with
 * a circular reveal: a two-level filter panel (categories, then one category's filters with
 * optional downloads and a strength bar) and an adjust panel whose buttons pick one entry of a
 * list of adjust filters edited through a seek bar. Shared fields hold the photo and its position,
 * the applied filter and its category, the opened category and the selected adjust index, and each
 * committed change is written to the photo and pushed through updatePhotos. showBottomEditMenu
 * must run first, because the inflate callback and initFilter both read the photo it stores.
 */
package com.prisario.photoeditor.ui.picsew;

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
import app.filter.catalog.FilterCatalog;
import filterset.FilterSet;
import decoration.SpacingItemDecoration;

import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.entity.PicSewPhoto;
import com.prisario.photoeditor.model.download.DownloadHelper;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.myview.DoubleOriSeekBar;
import com.prisario.photoeditor.myview.NumberSeekBar;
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
 * One instance is the click, inflate, animator-update and seek-bar listener at once. The seek-bar
 * callbacks of this class belong to the adjust bar; the filter strength bar has its own anonymous
 * listener.
 */
public class BottomEditMenu implements ViewStub.OnInflateListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener, SeekBar.OnSeekBarChangeListener {

    private PicsewActivity mActivity;
    /**
     * Both animators feed onAnimationUpdate, which writes their value into the sheet's bottom
     * margin. A margin of 0 means fully shown, and minus the sheet height means fully hidden.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    private FrameLayout mBottomEditMenu;
    private LinearLayout mFilterBtn;
    private LinearLayout mAdjustBtn;
    /**
     * Read once after inflation, then changed in place on every animation frame and set back on
     * the sheet so the layout is redone.
     */
    private FrameLayout.LayoutParams mBottomEditMenuLayoutParams;
    private View filterView;
    private RecyclerView mFilterSetRecyclerView;
    private RecyclerView mFilterRecyclerView;
    private NumberSeekBar mFilterSeekBar;
    private FilterCatalog gpuFilterFactory;
    private FilterAdapter filterAdapter;
    private FilterSetAdapter mFilterSetAdapter;
    /**
     * Position in the category list of the category that holds the applied filter. 0 is the
     * no-filter entry, and the category border is drawn on this position.
     */
    private int filterSetPosition;
    /**
     * The factory's no-filter choice. It is applied when category 0 is tapped or when the photo
     * has no categorized filter.
     */
    private GpuFilter originalFilter;
    private LinearLayout seekBarLayout;
    private TextView tvProgress;
    private int mCurrentPosition;
    private PicSewPhoto mCurrentPhoto;
    /**
     * Category whose filters are listed in the second level. It can differ from filterSetPosition
     * until a filter from it is applied.
     */
    private int filterSetOpenedPosition;
    private MenuShowListener menuShowListener;
    /**
     * Payload sent with notifyItemChanged so the adapters redraw only selection borders, without
     * rebinding thumbnails and download state.
     */
    private static final int UPDATE_BORDER = 1;
    /**
     * Filter applied to the photo. The filter list finds its row with indexOf, which compares by
     * equals.
     */
    private GpuFilter mCurrentFilter;

    private View adjustView;
    private LinearLayout imageButtonLayouts;
    /**
     * The selected and previous adjust buttons. setSelectedBtn paints the first in the highlight
     * color and returns the second to the idle color.
     */
    private LinearLayout mCurrentSelectedView;
    private LinearLayout mLastSelectedView;
    private TextView mCurrentValueTxt;
    private DoubleOriSeekBar mAdjustSb;
    private TextView mAdjustValueTextView;

    /**
     * Adjust filters of the current photo, in the same order as the children of imageButtonLayouts
     * and as operationIndex. Entries are cast to AdjustFilter wherever they are read.
     */
    private ArrayList<GpuFilter> gpuImageFilters;

    /**
     * Index into gpuImageFilters of the adjust filter the seek bar edits. The button handlers set
     * it from 0 for brightness up to 6 for temperature.
     */
    private int operationIndex;

    public BottomEditMenu(PicsewActivity c, MenuShowListener listener) {
        mActivity = c;

        // Placeholder ranges. The real start and end values are set with setIntValues just before
        // each start.
        showAnimator = ObjectAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator = ObjectAnimator.ofInt(0, 0);
        hideAnimator.addUpdateListener(this);
        this.menuShowListener = listener;
    }

    /**
     * Resets every adjust button to the idle color, shows its filter's value, then selects the
     * first button. It expects each button to hold the icon at child 1, the label at 2 and the
     * value text at 3, and gpuImageFilters to have an entry for every button in the same order.
     */
    private void initAdjustParameter() {
        int size = imageButtonLayouts.getChildCount();
        for (int i = 0; i < size; i++) {
            LinearLayout tempButton = (LinearLayout) imageButtonLayouts.getChildAt(i);
            ImageView tempImageView = (AppCompatImageView) tempButton.getChildAt(1);
            TextView tempTextView = (TextView) tempButton.getChildAt(2);
            TextView tempValueTextView = (TextView) tempButton.getChildAt(3);

            int white = mActivity.getResources().getColor(R.color.white_secondary);
            tempImageView.setColorFilter(white);
            tempTextView.setTextColor(white);
            tempValueTextView.setTextColor(white);

            AdjustFilter filter = (AdjustFilter) gpuImageFilters.get(i);
            int value = filter.getValue();
            // Filters whose default is 50 are shown centered on zero: a stored 50 shows 0, 80
            // shows 30 and 20 shows -20. Other filters show the raw value.
            value = filter.getDefaultValue() == 50 ? value - 50 : value;
            tempValueTextView.setText("" + value);
            // Hidden values use INVISIBLE rather than GONE, so the text still takes its space in
            // the button.
            tempValueTextView.setVisibility(filter.isValueHidden() ? View.INVISIBLE : View.VISIBLE);
        }
        // Selection always restarts on the first button with no previous one, which matches
        // operationIndex 0 below.
        mCurrentSelectedView = (LinearLayout) imageButtonLayouts.getChildAt(0);
        mLastSelectedView = null;

        operationIndex = 0;
    }

    /**
     * Highlights the new adjust button, loads its filter into the seek bar and both value labels,
     * then greys the previous button. The third flag is true when the previous filter's value is
     * hidden; in that case its value text becomes INVISIBLE, otherwise it stays VISIBLE. The
     * filter read is the one at operationIndex, so callers must set that index first.
     */
    private void setSelectedBtn(LinearLayout currentLinearLayout, LinearLayout lastButton, boolean lastButtonValueVisible) {
        if (currentLinearLayout != null) {
            ImageView currentImageView = (AppCompatImageView) currentLinearLayout.getChildAt(1);
            TextView currentTextView = (TextView) currentLinearLayout.getChildAt(2);
            // Kept in a field so updateText can refresh the selected button's value while the bar
            // moves.
            mCurrentValueTxt = (TextView) currentLinearLayout.getChildAt(3);
            int blue = mActivity.getResources().getColor(R.color.this_blue);
            currentImageView.setColorFilter(blue);
            currentTextView.setTextColor(blue);
            mCurrentValueTxt.setTextColor(blue);
            mCurrentValueTxt.setVisibility(View.VISIBLE);

            AdjustFilter filter = (AdjustFilter) gpuImageFilters.get(operationIndex);
            int value = filter.getValue();
            // A default of 50 switches the bar to its double mode and offsets the shown text by
            // 50. The bar itself still gets the raw value, so a stored 70 sets progress 70 and
            // shows 20.
            boolean doubleOri = filter.getDefaultValue() == 50;
            mAdjustSb.setDoubleOri(doubleOri);
            String stringValue = doubleOri ? "" + (value - 50) : "" + value;
            mCurrentValueTxt.setText(stringValue);
            mAdjustValueTextView.setText(stringValue);
            mAdjustSb.setProgress(value);
        }
        if (lastButton != null) {
            ImageView lastImageView = (AppCompatImageView) lastButton.getChildAt(1);
            TextView lastTextView = (TextView) lastButton.getChildAt(2);
            TextView lastValueTextView = (TextView) lastButton.getChildAt(3);
            int white = mActivity.getResources().getColor(R.color.white_secondary);
            lastImageView.setColorFilter(white);
            lastTextView.setTextColor(white);
            lastValueTextView.setTextColor(white);
            lastValueTextView.setVisibility(lastButtonValueVisible ? View.INVISIBLE : View.VISIBLE);
        }

    }

    /**
     * Refreshes both panels from the current photo, then slides the sheet from minus the height up
     * to 0 unless it is already fully shown. initFilter runs even when the sheet is already open,
     * so choosing another photo while it is visible still reloads that photo's filter and adjust
     * state. The banner is hidden only when the slide actually starts.
     */
    private void showMenu(int height) {
        initFilter();
        if (isWholeShow()) {
            return;
        }
        if (menuShowListener != null) {
            menuShowListener.onShow();
        }
        showAnimator.setIntValues(-height, 0);
        showAnimator.start();
        mActivity.mAdBannerView.setVisibility(View.GONE);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Works as one back step. If a category's filter list is open, it only returns to the category
     * list. If the filter or adjust panel is open, that panel shrinks toward its button. With anim
     * false the method stops after closing a panel and the sheet stays up; with anim true, or when
     * no panel is open, it notifies the listener, slides the sheet down to minus its height and
     * shows the banner again.
     */
    public void hideMenu(boolean anim) {
        if (isWholeHide()) {
            return;
        }
        if (onFilterClose()) {
            return;
        }
        if (filterView.isShown()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] location = new int[2];
                mFilterBtn.getLocationOnScreen(location);
                // The circle is centered on the horizontal middle of the filter button, half a
                // button height above the sheet's bottom edge. Its radius shrinks from the sheet
                // width to 0.
                Animator mAnimator = ViewAnimationUtils.createCircularReveal(filterView, location[0] + mFilterBtn.getWidth() / 2, mBottomEditMenu.getHeight() - mFilterBtn.getHeight() / 2, mBottomEditMenu.getWidth(), 0.0f);
                mAnimator.setDuration(400);
                mAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The panel is hidden only when the shrink ends, so the animation stays
                        // visible while it runs. The listener then removes itself.
                        filterView.setVisibility(View.GONE);
                        animator.removeListener(this);
                    }
                });
                mAnimator.start();
            } else {
                // Circular reveals need Lollipop, so older versions hide the panel at once.
                filterView.setVisibility(View.GONE);
            }
            // Download listeners are released when the filter panel closes. Filter rows register
            // again on their next bind.
            DownloadManager.release();
            if (!anim) {
                return;
            }
        }

        if (adjustView.isShown()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] location = new int[2];
                mAdjustBtn.getLocationOnScreen(location);
                Animator mAnimator = ViewAnimationUtils.createCircularReveal(adjustView, location[0] + mAdjustBtn.getWidth() / 2, mBottomEditMenu.getHeight() - mAdjustBtn.getHeight() / 2, mBottomEditMenu.getWidth(), 0.0f);
                mAnimator.setDuration(400);
                mAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        adjustView.setVisibility(View.GONE);
                        animator.removeListener(this);
                    }
                });
                mAnimator.start();
            } else {
                adjustView.setVisibility(View.GONE);
            }

            if (!anim) {
                return;
            }
        }
        if (menuShowListener != null) {
            menuShowListener.onHide();
        }
        // Uses the measured height, so the sheet ends just out of view. isWholeHide accepts any
        // margin within 5 pixels of that end value.
        hideAnimator.setIntValues(0, -mBottomEditMenu.getHeight());
        hideAnimator.start();
        mActivity.mAdBannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the current photo's filter and adjust settings into both panels. No filter, or a
     * filter in category 0, counts as none and selects the original filter; otherwise the category
     * index selects the category border and the filter's value fills the strength bar. The adjust
     * list comes from the photo's adjust group when it has one, else a default list is built, and
     * the first adjust button is selected. Needs mCurrentPhoto set and the views inflated.
     */
    public void initFilter() {
        GpuFilter curFilter = mCurrentPhoto.getFilter();
        if (curFilter != null && gpuFilterFactory.getFilterCategory(curFilter) != 0) {
            filterSetPosition = gpuFilterFactory.getFilterCategory(curFilter);
            mCurrentFilter = curFilter;
            mFilterSeekBar.setProgress(mCurrentFilter.getValue());
            tvProgress.setText(String.valueOf(mCurrentFilter.getValue()));
        } else {
            filterSetPosition = 0;
            mCurrentFilter = originalFilter;
        }
        // The strength bar always starts closed. Tapping the applied filter again opens it.
        seekBarLayout.setVisibility(View.GONE);
        mFilterSetAdapter.refreshAll();
        filterAdapter.refreshAll();

        AdjustFilterGroup filter = (AdjustFilterGroup) mCurrentPhoto.getAdjustFilter();
        gpuImageFilters = filter != null ? (ArrayList<GpuFilter>) filter.getFilters() : ResourceLists.createFilterList();
        initAdjustParameter();
        // With no previous button the flag has no effect, so false is passed.
        setSelectedBtn(mCurrentSelectedView, mLastSelectedView, false);
    }

    public boolean isAnimatorRunning() {
        // True from start() until the end, including any start delay, in either direction.
        return showAnimator.isRunning() || showAnimator.isStarted() || hideAnimator.isRunning() || hideAnimator.isStarted();
    }

    public boolean isWholeHide() {
        // Hidden when bottomMargin is within 5 pixels of minus the height. With a height of 300,
        // margins from -304 to -296 count as hidden.
        return Math.abs(mBottomEditMenuLayoutParams.bottomMargin + mBottomEditMenu.getHeight()) < 5;
    }

    public boolean isWholeShow() {
        // Shown once the margin is 0 or more. Any negative margin, even -1, counts as not fully
        // shown.
        return mBottomEditMenuLayoutParams.bottomMargin > -1;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Both animators share this callback, so whichever one is running moves the sheet.
        mBottomEditMenuLayoutParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
        mBottomEditMenu.setLayoutParams(mBottomEditMenuLayoutParams);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The save-prompt flag is cleared on every click in the sheet, before the switch below.
        mActivity.setNeedPopSaveDialog(false);
        switch (id) {
            case R.id.dropdown_btn:
            case R.id.adjust_back_btn:
            case R.id.filter_back_btn:
                // All three back buttons act like the system back key.
                mActivity.onBackPressed();
                break;
            case R.id.pic_sew_rotate:
                // Rotation and flips change the photo in place, then refresh its slot. Rotation
                // passes false as the last argument, while the flips pass true.
                mCurrentPhoto.rotate(mActivity);
                mActivity.updatePhotos(mCurrentPhoto, mCurrentPosition, false);
                break;
            case R.id.pic_sew_filter:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int[] location = new int[2];
                    mFilterBtn.getLocationOnScreen(location);
                    // Opens the filter panel with a circle that grows from the button's center to
                    // the sheet width. The panel is made visible in onAnimationStart, so it stays
                    // hidden until the reveal runs.
                    Animator mAnimator = ViewAnimationUtils.createCircularReveal(filterView, location[0] + mFilterBtn.getWidth() / 2, mBottomEditMenu.getHeight() - mFilterBtn.getHeight() / 2, 0.0f, mBottomEditMenu.getWidth());
                    mAnimator.setDuration(400);
                    mAnimator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            filterView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animator.removeListener(this);
                        }
                    });
                    mAnimator.start();
                } else {
                    filterView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.pic_sew_adjust:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Same reveal as the filter panel, but centered on the clicked view itself.
                    Animator animator = ViewAnimationUtils.createCircularReveal(adjustView, location[0] + v.getWidth() / 2, mBottomEditMenu.getHeight() - v.getHeight() / 2, 0.0f, mBottomEditMenu.getWidth());
                    animator.setDuration(400);
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            adjustView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.removeListener(this);
                        }
                    });
                    animator.start();
                } else {
                    adjustView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.pic_sew_mosaic:
                // Crop, mosaic and replace hand the work to other screens with the photo path.
                // updateCurrentPhoto is the entry point for applying a new path to the photo.
                PhotoIntentLauncher.startMosaic(mActivity, mCurrentPhoto.getPath(), 4);
                break;
            case R.id.pic_sew_crop:
                PhotoIntentLauncher.startCrop(mActivity, mCurrentPhoto.getPath(), 3);
                break;
            case R.id.pic_sew_replace:
                IntentUtils.startPictureSelect(mActivity, 1);
                break;
            case R.id.pic_sew_h:
                mCurrentPhoto.hFlip(mActivity);
                mActivity.updatePhotos(mCurrentPhoto, mCurrentPosition, true);
                break;
            case R.id.pic_sew_v:
                mCurrentPhoto.vFlip(mActivity);
                mActivity.updatePhotos(mCurrentPhoto, mCurrentPosition, true);
                break;
            case R.id.btn_reset:
                // Reset moves the bar to the filter's default, then calls onStopTrackingTouch
                // directly. The default is committed to the photo just as if the user had released
                // the bar.
                int defaultValue = ((AdjustFilter) gpuImageFilters.get(operationIndex)).getDefaultValue();
                mAdjustSb.setProgress(defaultValue);
                onStopTrackingTouch(mAdjustSb);
                break;
            case R.id.brightness_btn:
                //亮度
                if (operationIndex != 0) {
                    // Whether the previous filter hides its value is read before operationIndex
                    // moves, because setSelectedBtn loads the new button from the new index.
                    // Clicking the button that is already selected does nothing.
                    boolean lastButtonValueHidden = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueHidden();
                    operationIndex = 0;
                    onClickBtn(v, lastButtonValueHidden);
                }
                break;

            case R.id.contrast_btn:
                //对比度
                if (operationIndex != 1) {
                    boolean lastButtonValueHidden = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueHidden();
                    operationIndex = 1;
                    onClickBtn(v, lastButtonValueHidden);
                }
                break;

            case R.id.hue_btn:
                //色彩
                if (operationIndex != 2) {
                    boolean lastButtonValueHidden = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueHidden();
                    operationIndex = 2;
                    onClickBtn(v, lastButtonValueHidden);
                }
                break;

            case R.id.saturation_btn:
                //饱和度
                if (operationIndex != 3) {
                    boolean lastButtonValueHidden = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueHidden();
                    operationIndex = 3;
                    onClickBtn(v, lastButtonValueHidden);
                }
                break;

            case R.id.exposure_btn:
                //曝光度
                if (operationIndex != 4) {
                    boolean lastButtonValueHidden = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueHidden();
                    operationIndex = 4;
                    onClickBtn(v, lastButtonValueHidden);
                }
                break;

            case R.id.shadow_btn:
                //阴影
                if (operationIndex != 5) {
                    boolean lastButtonValueHidden = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueHidden();
                    operationIndex = 5;
                    onClickBtn(v, lastButtonValueHidden);
                }
                break;

            case R.id.temperature_btn:
                //色温
                if (operationIndex != 6) {
                    boolean lastButtonValueHidden = ((AdjustFilter) gpuImageFilters.get(operationIndex)).isValueHidden();
                    operationIndex = 6;
                    onClickBtn(v, lastButtonValueHidden);
                }
                break;
        }
    }

    /**
     * Moves the current button into the previous slot and paints both. The flag is passed on
     * unchanged to setSelectedBtn.
     */
    public void onClickBtn(View curBtn, boolean lastBtnValueVisible) {
        mLastSelectedView = mCurrentSelectedView;
        mCurrentSelectedView = (LinearLayout) curBtn;
        setSelectedBtn(mCurrentSelectedView, mLastSelectedView, lastBtnValueVisible);
    }

    /**
     * Returns true when it used a back step to go from a category's filter list back to the
     * category list and close the strength bar. Returns false when that list was not showing.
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
    public void onInflate(ViewStub viewStub, View view) {
        // Runs once when the stub inflates. It wires all buttons and lists, then opens the sheet.
        mBottomEditMenu = (FrameLayout) view;
        mBottomEditMenuLayoutParams = (FrameLayout.LayoutParams) mBottomEditMenu.getLayoutParams();

        view.findViewById(R.id.dropdown_btn).setOnClickListener(this);

        mFilterBtn = (LinearLayout) view.findViewById(R.id.pic_sew_filter);
        mFilterBtn.setOnClickListener(this);
        PhotoUtils.setButtonContent(mFilterBtn, R.drawable.vector_main_filter, R.string.photoeditor_main_filters);

        mAdjustBtn = (LinearLayout) view.findViewById(R.id.pic_sew_adjust);
        mAdjustBtn.setOnClickListener(this);
        PhotoUtils.setButtonContent(mAdjustBtn, R.drawable.vector_main_adjust, R.string.photoeditor_main_adjust);

        LinearLayout mosaic = (LinearLayout) view.findViewById(R.id.pic_sew_mosaic);
        mosaic.setOnClickListener(this);
        PhotoUtils.setButtonContent(mosaic, R.drawable.vector_main_mosaic, R.string.photoeditor_main_mosaic);


        LinearLayout crop = (LinearLayout) view.findViewById(R.id.pic_sew_crop);
        crop.setOnClickListener(this);
        PhotoUtils.setButtonContent(crop, R.drawable.vector_main_crop, R.string.photoeditor_main_crop);


        LinearLayout rotate = (LinearLayout) view.findViewById(R.id.pic_sew_rotate);
        rotate.setOnClickListener(this);
        PhotoUtils.setButtonContent(rotate, R.drawable.vector_single_rotate, R.string.photoeditor_rotate);

        LinearLayout vFlip = (LinearLayout) view.findViewById(R.id.pic_sew_v);
        vFlip.setOnClickListener(this);
        PhotoUtils.setButtonContent(vFlip, R.drawable.vector_single_v_flip, R.string.v_flip);

        LinearLayout hFlip = (LinearLayout) view.findViewById(R.id.pic_sew_h);
        hFlip.setOnClickListener(this);
        PhotoUtils.setButtonContent(hFlip, R.drawable.vector_single_h_flip, R.string.h_flip);

        LinearLayout replace = (LinearLayout) view.findViewById(R.id.pic_sew_replace);
        replace.setOnClickListener(this);
        PhotoUtils.setButtonContent(replace, R.drawable.vector_replace, R.string.replace);

        view.findViewById(R.id.filter_back_btn).setOnClickListener(this);
        filterView = view.findViewById(R.id.filter_view);
        // Consumes every touch on the panel so touches do not reach the views beneath it.
        filterView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The category adapter reads the factory in its constructor, so the factory must be
        // fetched before that adapter is created.
        gpuFilterFactory = mActivity.getGpuFilterFactory();
        mFilterSetRecyclerView = (RecyclerView) view.findViewById(R.id.filter_set_recyclerview);
        int space = DensityUtils.dp2px(mActivity, 2f);
        mFilterSetRecyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        filterSetPosition = 0;
        originalFilter = gpuFilterFactory.getNoneFilter();
        mCurrentFilter = originalFilter;
        mFilterSetAdapter = new FilterSetAdapter();
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        mFilterRecyclerView = (RecyclerView) view.findViewById(R.id.filter_recyclerview);
        mFilterRecyclerView.addItemDecoration(new SpacingItemDecoration(space, true, false, space, space));
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        mFilterRecyclerView.setAdapter(filterAdapter);

        // The strength bar lives in the activity layout, not in the inflated sheet, so it is
        // looked up through the activity.
        seekBarLayout = (LinearLayout) mActivity.findViewById(R.id.single_seekBar_layout);
        tvProgress = (TextView) seekBarLayout.findViewById(R.id.tv_progress1);
        mFilterSeekBar = (NumberSeekBar) seekBarLayout.findViewById(R.id.filter_seek_bar1);
        // Dragging changes only the filter's value and its label. The photo is re-rendered once,
        // when the drag ends.
        mFilterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                tvProgress.setText(String.valueOf(progress));
                mCurrentFilter.setValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mFilterSeekBar.animStart(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCurrentPhoto.setFilter(mActivity, mCurrentFilter);
                mActivity.updatePhotos(mCurrentPhoto, mCurrentPosition, true);
                mFilterSeekBar.animStart(false);
            }
        });

        view.findViewById(R.id.adjust_back_btn).setOnClickListener(this);
        adjustView = view.findViewById(R.id.adjust_view);
        adjustView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        imageButtonLayouts = (LinearLayout) view.findViewById(R.id.image_button_layouts);
        // Centers the adjust buttons when their total width is less than the screen width. For
        // example, 7 buttons of 48 pixels need 336, which is centered on a 1080 wide screen; a row
        // wider than the screen keeps its original gravity.
        if (imageButtonLayouts.getChildCount() * mActivity.getResources().getDimensionPixelSize(R.dimen.adjust_image_button_w) < ScreenUtil.getScreenWidth(mActivity)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageButtonLayouts.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }

        view.findViewById(R.id.btn_reset).setOnClickListener(this);

        LinearLayout button = (LinearLayout) view.findViewById(R.id.brightness_btn);
        button.setOnClickListener(this);

        button = (LinearLayout) view.findViewById(R.id.contrast_btn);
        button.setOnClickListener(this);

        button = (LinearLayout) view.findViewById(R.id.hue_btn);
        button.setOnClickListener(this);

        button = (LinearLayout) view.findViewById(R.id.saturation_btn);
        button.setOnClickListener(this);

        button = (LinearLayout) view.findViewById(R.id.exposure_btn);
        button.setOnClickListener(this);

        button = (LinearLayout) view.findViewById(R.id.shadow_btn);
        button.setOnClickListener(this);

        button = (LinearLayout) view.findViewById(R.id.temperature_btn);
        button.setOnClickListener(this);

        mAdjustValueTextView = (TextView) view.findViewById(R.id.adjust_value_txt);

        mAdjustSb = (DoubleOriSeekBar) view.findViewById(R.id.adjust_seek_bar);
        mAdjustSb.setOnSeekBarChangeListener(this);

        // Right after inflation the sheet has not been measured, so the slide distance comes from
        // a dimension resource.
        showMenu(mActivity.getResources().getDimensionPixelSize(R.dimen.bottom_sheet_height));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isChanged) {
        updateText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mAdjustSb.animStart(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mAdjustSb.animStart(false);
        int progress = seekBar.getProgress();
        AdjustFilter filter = updateText(progress);
        gpuImageFilters.set(operationIndex, filter);
        mCurrentPhoto.setAdjustFilter(mActivity, new AdjustFilterGroup(gpuImageFilters));
        mActivity.updatePhotos(mCurrentPhoto, mCurrentPosition, false);
    }

    /**
     * On the first call the ViewStub is still in the layout and is inflated, which runs onInflate
     * and, through it, showMenu. After inflation the stub is gone from the hierarchy, so later
     * calls get null and just show the existing sheet. The photo must be stored before inflating
     * because initFilter reads it.
     */
    public void showBottomEditMenu(int position, PicSewPhoto photo) {
        mCurrentPhoto = photo;
        ViewStub viewStub = mActivity.findViewById(R.id.bottom_edit_stub);
        if (viewStub != null) {
            viewStub.setOnInflateListener(this);
            viewStub.inflate();
        } else {
            showMenu(mBottomEditMenu.getHeight());
        }
        // Position is stored after the show; the show path itself does not read it.
        mCurrentPosition = position;
    }

    /**
     * Applies a new image path to the current photo. When exactly two sizes are given, they become
     * the width and height and the rotation is reset to 0. With none, or any other count, only the
     * path changes.
     */
    public void updateCurrentPhoto(String path, int... wh) {
        mCurrentPhoto.setPath(path);
        if (wh != null && wh.length == 2) {
            mCurrentPhoto.setRotationDegrees(0);
            mCurrentPhoto.setResWidth(wh[0]);
            mCurrentPhoto.setResHeight(wh[1]);
        }
        mActivity.updatePhotos(mCurrentPhoto, mCurrentPosition, false);
    }

    /**
     * Writes the bar's progress into the selected filter and shows it on both labels, with the
     * same offset used elsewhere: progress 75 on a filter with default 50 shows 25. Returns that
     * same filter object, already updated.
     */
    public AdjustFilter updateText(int progress) {
        AdjustFilter filter = (AdjustFilter) gpuImageFilters.get(operationIndex);
        filter.setValue(progress);
        int showValue = filter.getDefaultValue() == 50 ? progress - 50 : progress;
        String value = "" + showValue;
        mCurrentValueTxt.setText(value);
        mAdjustValueTextView.setText(value);
        return filter;
    }

    /**
     * Row of the category list. Position 0 is the no-filter entry, and every other position is
     * passed to the factory as a category index.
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
            FilterSet filterSet = mFilterSetAdapter.filterSets.get(position);
            mFilterSetThumb.setImageResource(filterSet.getThumbRes());
            mFilterSetName.setText(filterSet.getTitle());
            mFilterSetName.setBackgroundColor(filterSet.getColor());
            setUpBorder(position);
        }

        @Override
        public void onClick(View v) {
            // Tapping no-filter applies the original filter and moves the border to item 0, unless
            // it is already there. The old position is notified before filterSetPosition changes,
            // so its border gets cleared.
            if (getAdapterPosition() == 0) {
                if (filterSetPosition == 0) {
                    return;
                }
                mCurrentFilter = originalFilter;
                mCurrentPhoto.setFilter(mActivity, mCurrentFilter);
                mActivity.updatePhotos(mCurrentPhoto, mCurrentPosition, true);
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
                filterSetPosition = 0;
                mFilterSetAdapter.notifyItemChanged(0, UPDATE_BORDER);
            } else {
                // Any other category opens its filter list, scrolled to the start, and records
                // which category is open. The applied filter does not change.
                filterAdapter.setFilters(gpuFilterFactory.getFilterListByCategory(getAdapterPosition()));
                mFilterRecyclerView.scrollToPosition(0);
                filterSetOpenedPosition = getAdapterPosition();
                LayoutAnimUtils.switchView(mFilterSetRecyclerView, mFilterRecyclerView);
            }
        }

        /**
         * Draws the border only on the category of the applied filter.
         */
        public void setUpBorder(int position) {
            ((FrameLayout) itemView).setForeground(
                    filterSetPosition == position ? mFilterSetAdapter.selectedBorder : null);
        }
    }

    /**
     * Row of a category's filter list. For downloadable filters it also listens to downloads and
     * shows their progress.
     */
    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        /**
         * URL of the filter bound to this holder, or null. Download callbacks are ignored unless
         * their identifier matches it, because the holder registers again on each bind and can
         * receive events for other URLs.
         */
        private String downloadUrl;
        private ImageView mFilterThumb;
        private TextView mFilterName;
        private ImageView frame;
        private DownloadProgressView mProgressView;

        FilterHolder(View itemView) {
            super(itemView);
            mFilterThumb = itemView.findViewById(R.id.filter_thumb);
            frame = itemView.findViewById(R.id.frame);
            mFilterName = itemView.findViewById(R.id.filter_name);
            mProgressView = itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(this);
        }

        /**
         * The frame appears only on the row equal to the applied filter. When that filter belongs
         * to another category, indexOf gives -1 and no row is framed.
         */
        private void setUpBorder(int position) {
            if (filterAdapter.filters.indexOf(mCurrentFilter) == position) {
                frame.setVisibility(View.VISIBLE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, R.color.this_blue));
            } else {
                frame.setVisibility(View.GONE);
                mFilterName.setTextColor(ContextCompat.getColor(mActivity, R.color.text_color));
            }
        }

        public void bind(int position) {
            // The frame color follows the opened category, not the category of the applied filter.
            frame.setBackgroundColor(mFilterSetAdapter.filterSets.get(filterSetOpenedPosition).getColor());
            setUpBorder(position);
            GpuFilter filter = filterAdapter.filters.get(position);
            // download states: 0 not downloaded, 1 and 2 in progress, 3 ready to use
            int state = 3;
            // Non-downloadable filters keep state 3, so they always show as ready.
            if (filter instanceof DownloadableFilter) {
                downloadUrl = ((DownloadableFilter) filter).getDownloadUrl();
                state = DownloadHelper.checkFileStateDefault(downloadUrl);
                if (downloadUrl != null) {
                    DownloadManager.addListener(downloadUrl, this);
                }
            } else {
                downloadUrl = null;
            }
            mProgressView.setState(state);
            mFilterThumb.setImageResource(filter.getThumbResId());
            int thumbId = filter.getThumbResId();
            mFilterThumb.setImageResource(thumbId);
            mFilterName.setText(gpuFilterFactory.getFilterNameRes(filter.getName()));
        }

        @Override
        public void onClick(View v) {
            GpuFilter newFilter = filterAdapter.filters.get(getAdapterPosition());
            // Tapping the applied filter toggles the strength bar instead of applying it again.
            if (mCurrentFilter.equals(newFilter)) {
                if (seekBarLayout.isShown()) {
                    seekBarLayout.setVisibility(View.GONE);
                } else {
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (newFilter instanceof DownloadableFilter) {
                DownloadableFilter downloadableFilter = (DownloadableFilter) newFilter;
                int state = DownloadHelper.checkFileStateDefault(downloadableFilter.getDownloadUrl());
                // A tap during a running download is ignored. A missing file starts a download if
                // the network is up, and the filter stays unchanged until it is tapped again after
                // the download ends.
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
            // Applying a filter clears the old row's frame and sets the new filter to full
            // strength, 100. It then re-renders the photo and resets the strength bar to that
            // value while keeping the bar closed.
            filterAdapter.notifyItemChanged(filterAdapter.filters.indexOf(mCurrentFilter), UPDATE_BORDER);
            mCurrentFilter = newFilter;
            mCurrentFilter.setValue(100);
            mCurrentPhoto.setFilter(mActivity, mCurrentFilter);
            mActivity.updatePhotos(mCurrentPhoto, mCurrentPosition, true);
            seekBarLayout.setVisibility(View.GONE);
            mFilterSeekBar.setProgress(mCurrentFilter.getValue());
            tvProgress.setText(String.valueOf(mCurrentFilter.getValue()));

            filterAdapter.notifyItemChanged(getAdapterPosition(), UPDATE_BORDER);
            // If the filter came from a category other than the one holding the last applied
            // filter, the category border moves to the opened category.
            if (filterSetPosition != filterSetOpenedPosition) {
                int oldPosition = filterSetPosition;
                filterSetPosition = filterSetOpenedPosition;
                mFilterSetAdapter.notifyItemChanged(oldPosition, UPDATE_BORDER);
                mFilterSetAdapter.notifyItemChanged(filterSetPosition, UPDATE_BORDER);
            }
        }

        @Override
        public void onDownloadEnd(String identify, int result) {
            if (downloadUrl == null || !downloadUrl.equals(identify)) {
                return;
            }
            // Result 2 sets the row back to not downloaded and shows the update dialog. Any other
            // non-zero result also falls back to not downloaded.
            if (result == 2) {
                mProgressView.setState(0);
                DownloadHelper.showUpdateDialog(mActivity);
            } else {
                // result 0 means the download succeeded
                mProgressView.setState(result == 0 ? 3 : 0);
            }
        }

        @Override
        public void onDownloadProgress(String identify, long current, long total) {
            if (downloadUrl == null || !downloadUrl.equals(identify)) {
                return;
            }
            mProgressView.setState(2);
            // Progress is the fraction received: 512 of 2048 gives 0.25.
            mProgressView.setProgress((float) current / total);
        }

        @Override
        public void onDownloadStart(String identify) {
            if (downloadUrl == null || !downloadUrl.equals(identify)) {
                return;
            }
            mProgressView.setState(2);
            mProgressView.setProgress(0);
        }
    }

    /**
     * Category list. The categories and the selection border drawable are loaded once, in the
     * constructor.
     */
    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {

        private final List<FilterSet> filterSets;
        private final Drawable selectedBorder;

        FilterSetAdapter() {
            filterSets = gpuFilterFactory.getFilterSets();
            selectedBorder = ContextCompat.getDrawable(mActivity, R.drawable.selector_border);
        }

        private void refreshAll() {
            // Redraws only the borders of all items. initFilter calls it after it changes the
            // selected category.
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
            // An empty payload list means a full bind. The payloads sent in this class are
            // UPDATE_BORDER, which only updates the border.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @Override
        public FilterSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterSetHolder(LayoutInflater.from(mActivity).inflate(R.layout.photo_edit_filter_set_item, parent, false));
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterHolder> {

        /**
         * Null until a category is opened, so the item count is 0 before that.
         */
        private List<GpuFilter> filters;

        private void refreshAll() {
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
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.setUpBorder(position);
            }
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(mActivity).inflate(R.layout.photo_edit_filter_item, parent, false));
        }

        public void setFilters(List<GpuFilter> filters) {
            this.filters = filters;
            // Every row is rebound, because the whole list has been replaced.
            notifyDataSetChanged();
        }
    }

    /**
     * onShow is called just before the slide-up starts and onHide just before the slide-down.
     * Neither is called when showMenu or hideMenu returns early.
     */
    public interface MenuShowListener {
        void onShow();

        void onHide();
    }
}
