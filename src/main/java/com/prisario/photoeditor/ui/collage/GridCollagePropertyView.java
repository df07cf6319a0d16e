/*
 * Drives the collage property panel: it slides the panel in and out by animating its bottom margin
 * and switches between four sub-panels (ratio, layout, border, background) chosen by buttons.
 * show() captures the panel's layout params and animates the margin to 0. hide() animates the
 * margin to minus the panel height and makes the panel gone at the end, while onAnimationUpdate
 * writes each animated value back. Each sub-panel is created on its first selection, attached to a
 * shared container and raised on later selections, with a circular reveal when a button was
 * tapped. Background callbacks from the activity are forwarded to the background sub-panel.
 */
package com.prisario.photoeditor.ui.collage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.lb.library.ScreenUtil;
import com.lb.library.SimpleAnimatorListener;

import photo.selfie.beauty.candy.camera.R;

public class GridCollagePropertyView implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {
    private static final int RATIO_BTN_INDEX = 0;
    private final int LAYOUT_BTN_INDEX = 1;
    private final int BORDER_BTN_INDEX = 2;
    private final int BACKGROUND_BTN_INDEX = 3;
    private LinearLayout mPropertyView;
    /**
     * Both animators have no values until show or hide sets them, and both use this object as
     * their update listener.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private FrameLayout.LayoutParams layoutParams;
    private View mRatioBtn;
    private View mLayoutBtn;
    private View mBorderBtn;
    private View mBackgroundBtn;
    private GridCollageActivity mActivity;
    private FrameLayout mPropertyContainer;
    private BackgroundView mBackgroundView;
    private LayoutView mLayoutView;
    private RatioView mRatioView;
    private BorderView mBorderView;
    private final JigsawModelLayout mCollageView;
    private ThreeLevelCollageView mThreeLevelView;

    public GridCollagePropertyView(GridCollageActivity activity, ThreeLevelCollageView threeLevelCollageView, JigsawModelLayout jigsawModelLayout) {
        this.mActivity = activity;
        mCollageView = jigsawModelLayout;
        mThreeLevelView = threeLevelCollageView;
        mPropertyView = (LinearLayout) mActivity.findViewById(R.id.collage_property_view);
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel becomes visible as soon as the slide-in starts, so its first animated
                // frame is drawn.
                mPropertyView.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel is removed from layout only after the slide-out finishes, so it stays
                // visible while it moves.
                mPropertyView.setVisibility(View.GONE);
            }
        });
        mPropertyView.findViewById(R.id.dropdown).setOnClickListener(this);
        mRatioBtn = mPropertyView.findViewById(R.id.ratio_btn);
        mRatioBtn.setOnClickListener(this);
        mLayoutBtn = mPropertyView.findViewById(R.id.layout_btn);
        mLayoutBtn.setOnClickListener(this);
        mBorderBtn = mPropertyView.findViewById(R.id.border_btn);
        mBorderBtn.setOnClickListener(this);
        mBackgroundBtn = mPropertyView.findViewById(R.id.background_btn);
        mBackgroundBtn.setOnClickListener(this);
        mPropertyContainer = (FrameLayout) mPropertyView.findViewById(R.id.property_container);
    }

    private void startAnim(View v, int[] location) {
        // The reveal grows from radius 0 to the screen height over 400 ms, centred on location,
        // which ViewAnimationUtils reads relative to the revealed view.
        Animator animator = ViewAnimationUtils.createCircularReveal(v, location[0], location[1], 0, (float) ScreenUtil.getScreenHeight(mActivity));
        animator.setDuration(400);
        animator.start();
    }

    public void hide() {
        // The slide-out starts from margin 0 whatever the current margin is; for example, a 300 px
        // tall panel animates from 0 to -300.
        hideAnimator.setIntValues(0, -mPropertyView.getHeight());
        hideAnimator.start();
        mActivity.showActionBar();
    }

    public boolean isWholeHide() {
        // True before the first show, or when the margin equals minus the current height, which
        // means the panel is fully slid out.
        return layoutParams == null || layoutParams.bottomMargin == -mPropertyView.getHeight();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // layoutParams is assigned only in show, so show must run before any animation update;
        // setting the params again triggers a new layout pass.
        layoutParams.bottomMargin = (int) animation.getAnimatedValue();
        mPropertyView.setLayoutParams(layoutParams);
    }

    public boolean onBackPressed() {
        if (mPropertyView.getVisibility() == View.VISIBLE) {
            // Back is consumed whenever the panel is visible, even while the slide-out is running,
            // and that slide-out is started only once.
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hide();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.background_btn:
                // Tapping the button that is already selected does not switch or replay the
                // reveal.
                if (!v.isSelected()) {
                    setBtnSelected(BACKGROUND_BTN_INDEX, v);
                }
                break;
            case R.id.border_btn:
                if (!v.isSelected()) {
                    setBtnSelected(BORDER_BTN_INDEX, v);
                }
                break;
            case R.id.dropdown:
                // The dropdown goes through the activity's back handling instead of hiding the
                // panel directly.
                mActivity.onBackPressed();
                break;
            case R.id.layout_btn:
                if (!v.isSelected()) {
                    setBtnSelected(LAYOUT_BTN_INDEX, v);
                }
                break;
            case R.id.ratio_btn:
                if (!v.isSelected()) {
                    setBtnSelected(RATIO_BTN_INDEX, v);
                }
                break;
            default:
                break;
        }
        // Runs after every click, including the dropdown and taps on an already selected button.
        mActivity.onColorPickerEnd();
    }

    public void onDestroy() {
        // Detaching all listeners means the animators no longer call back into this object.
        showAnimator.removeAllListeners();
        showAnimator.removeUpdateListener(this);
        hideAnimator.removeAllListeners();
        hideAnimator.removeUpdateListener(this);
    }

    public void onImageBlurPickBack(String imagePath) {
        // This has no null check, so the background tab must have been opened first to create
        // mBackgroundView.
        mBackgroundView.onImageBlurPickBack(imagePath);
    }

    public void onImageCustomPickBack(String imagePath) {
        mBackgroundView.onImageCustomPickBack(imagePath);
    }

    public void openBackgroundFolder(String url) {
        // Unlike the pick callbacks, this and setBackgroundData do nothing if the background
        // sub-panel has not been created yet.
        if (mBackgroundView != null) {
            mBackgroundView.openFolder(url);
        }
    }

    public void setBackgroundData() {
        if (mBackgroundView != null) {
            mBackgroundView.setData();
        }
    }

    public void setBtnSelected(int index, View v) {
        // Exactly one of the four buttons ends up selected; an index outside 0–3 deselects all of
        // them and opens no sub-panel.
        mRatioBtn.setSelected(index == RATIO_BTN_INDEX);
        mLayoutBtn.setSelected(LAYOUT_BTN_INDEX == index);
        mBorderBtn.setSelected(BORDER_BTN_INDEX == index);
        mBackgroundBtn.setSelected(BACKGROUND_BTN_INDEX == index);
        if (index == RATIO_BTN_INDEX) {
            // Each sub-panel is built and attached only on its first selection and afterwards just
            // brought to the front, so the same instance is reused on every later visit to its
            // tab.
            if (mRatioView == null) {
                mRatioView = new RatioView(mActivity);
                mRatioView.attach(mPropertyContainer);
            } else {
                mRatioView.bringToFront(mPropertyContainer);
            }
        } else if (index == LAYOUT_BTN_INDEX) {
            if (mLayoutView == null) {
                mLayoutView = new LayoutView(mActivity, mCollageView);
                mLayoutView.attachTo(mPropertyContainer);
            } else {
                mLayoutView.bringToFront(mPropertyContainer);
            }
        } else if (index == BORDER_BTN_INDEX) {
            if (mBorderView == null) {
                mBorderView = new BorderView(mActivity, mCollageView);
                mBorderView.attachTo(mPropertyContainer);
            } else {
                mBorderView.bringToFront(mPropertyContainer);
            }
        } else if (index == BACKGROUND_BTN_INDEX) {
            if (mBackgroundView == null) {
                mBackgroundView = new BackgroundView(mActivity, mCollageView, mThreeLevelView);
                mBackgroundView.attach(mPropertyContainer);
            } else {
                mBackgroundView.bringToFront(mPropertyContainer);
            }
        }
        // The reveal runs only for button taps, since show passes null, and only on Lollipop or
        // newer, where ViewAnimationUtils is available.
        if (v != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // x is the button's centre in screen coordinates and y is half its height; for
            // example, a 120×80 button at screen x 300 gives (360, 40).
            location[1] = v.getHeight() / 2;
            location[0] += v.getWidth() / 2;
            // The reveal animates the container's last child, which is the one drawn on top.
            startAnim(mPropertyContainer.getChildAt(mPropertyContainer.getChildCount() - 1), location);
        }
    }

    public void setPickerColor(int color) {
        mBackgroundView.setPickerColor(color);
    }

    public void show(int index) {
        hideAnimator.cancel();
        layoutParams = (FrameLayout.LayoutParams) mPropertyView.getLayoutParams();
        // The slide-in starts from the current margin, so a show that interrupts a hide continues
        // from where the panel is.
        showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        showAnimator.start();
        mActivity.hideActionBar();
        // Passing a null view skips the reveal animation.
        setBtnSelected(index, null);
    }

    public void update() {
        if (mLayoutView != null) {
            // Only the layout sub-panel is refreshed here, and only if it has been created.
            mLayoutView.refresh(false);
        }
    }
}
