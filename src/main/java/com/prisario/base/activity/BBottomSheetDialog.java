/*
 * Builds a bottom sheet dialog. onCreateView inflates a root holding a coordinator, an
 * outside-touch view and a rounded container driven by BottomSheetBehavior, then places the
 * subclass's view from onCreateBottomView at the bottom of that container. The dialog window is
 * full size, while the content is sized by getDialogWidth/getDialogHeight, which are applied again
 * when the orientation flips. Cancelability is copied into the behavior's hideable flag, and a
 * sheet that reaches STATE_HIDDEN calls safeDismiss, so dragging the sheet away and an animated
 * hide both end in dismissal. The behavior callback is added in onCreateView and removed in
 * onDestroyView.
 */
package com.prisario.base.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.prisario.photoeditor.base.BaseActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.music.view.square.CornerFrameLayout;
import com.lb.library.ScreenUtil;

import photo.selfie.beauty.candy.camera.R;

/**
 * 底部弹窗样式
 */
public abstract class BBottomSheetDialog<T extends BaseActivity> extends BDialog<T> {
    protected FrameLayout mRootView;
    protected CoordinatorLayout mCoordinatorLayout;
    protected CornerFrameLayout mBottomSheetContainer;
    protected BottomSheetBehavior<FrameLayout> mBottomSheetBehavior;
    protected boolean mDismissWithAnimation;
    protected View mContentView;

    /**
     * Reacts only to the hidden state, whether it comes from a drag or from safeDismiss; by then
     * the state is already STATE_HIDDEN, so safeDismiss takes its plain dismiss branch instead of
     * hiding the sheet again.
     */
    protected final BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        safeDismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            };

    /**
     * Subclasses may return a radius array for the sheet container; with the default null,
     * setRadiusArray is never called.
     */
    protected float[] getBottomCornerRadius() {
        return null;
    }

    @Override
    protected boolean isTransparentSystemBarStyle() {
        return true;
    }

    @Override
    protected final boolean isBottom() {
        return true;
    }

    /**
     * The dialog window always fills the screen; the visible sheet takes its size from
     * getDialogWidth instead.
     */
    @Override
    protected final int getWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getDialogWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Defaults to wrapping the content, so the sheet is only as tall as the subclass's view.
     */
    protected int getDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean landscape = ScreenUtil.isLandscape(newConfig);
        // The content's layout params are recomputed only when the new orientation differs from
        // mLandscape, and this check runs before super is called.
        if (mLandscape != landscape) {
            // This is null until onCreateView has run.
            if (mContentView != null) {
                ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
                layoutParams.width = getDialogWidth(newConfig);
                layoutParams.height = getDialogHeight(newConfig);
                mContentView.setLayoutParams(layoutParams);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @NonNull
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with no parent, so the layout's root params are ignored; the root
        // becomes the dialog's view.
        mRootView = (FrameLayout) inflater.inflate(R.layout.bottom_sheet_dialog, null);
        mCoordinatorLayout = mRootView.findViewById(R.id.coordinator);
        mBottomSheetContainer = mRootView.findViewById(R.id.design_bottom_sheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheetContainer);
        // Ties hideable to cancelable so that a dialog which cannot be cancelled cannot be swiped
        // away either.
        mBottomSheetBehavior.setHideable(isCancelable());
        mBottomSheetBehavior.addBottomSheetCallback(mBottomSheetCallback);
        // Passing false selects the first-time setup, which expands the sheet.
        setupBottomSheetBehavior(mBottomSheetBehavior, mLandscape, false);
        float[] bottomCornerRadius = getBottomCornerRadius();
        if (bottomCornerRadius != null) {
            mBottomSheetContainer.setRadiusArray(bottomCornerRadius);
        }
        mContentView = onCreateBottomView(inflater, mBottomSheetContainer, savedInstanceState);
        // The view is added only when the subclass has not already attached it. It gets bottom
        // gravity and the size for the current configuration.
        if (mContentView.getParent() == null) {
            Configuration configuration = mActivity.getResources().getConfiguration();
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(getDialogWidth(configuration), getDialogHeight(configuration));
            layoutParams.gravity = Gravity.BOTTOM;
            mBottomSheetContainer.addView(mContentView, layoutParams);
        }
        mRootView
                .findViewById(R.id.touch_outside)
                .setOnTouchListener(
                        (v, event) -> {
                            // An outside tap dismisses only when the dialog is cancelable, resumed
                            // and set to cancel on outside touch. The touch is consumed in every
                            // case.
                            if (isCancelable() && isResumed() && isCanceledOnTouchOutside()) {
                                dismissAllowingStateLoss();
                            }
                            return true;
                        });
        // Consuming touches on the sheet keeps a tap on empty space inside it from passing to
        // views behind it, such as the outside-touch view.
        mBottomSheetContainer.setOnTouchListener((view, motionEvent) -> true);
        // Offers the accessibility dismiss action only while the dialog is cancelable, so the
        // node's dismissable flag matches the touch behaviour.
        ViewCompat.setAccessibilityDelegate(
                mBottomSheetContainer,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(
                            View host, @NonNull AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        if (isCancelable()) {
                            info.addAction(AccessibilityNodeInfo.ACTION_DISMISS);
                            info.setDismissable(true);
                        } else {
                            info.setDismissable(false);
                        }
                    }

                    @Override
                    public boolean performAccessibilityAction(
                            @NonNull View host, int action, Bundle args) {
                        if (action == AccessibilityNodeInfo.ACTION_DISMISS && isCancelable()) {
                            dismissAllowingStateLoss();
                            return true;
                        }
                        return super.performAccessibilityAction(host, action, args);
                    }
                });
        return mRootView;
    }

    protected abstract View onCreateBottomView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        // This is still null when onCreateView never ran.
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.removeBottomSheetCallback(mBottomSheetCallback);
        }
        super.onDestroyView();
    }

    @Override
    protected View getApplyBackgroundView(View rootView) {
        // The background goes on the sheet container rather than on the full-screen root.
        return mBottomSheetContainer;
    }

    @Override
    protected void onScreenOrientationChanged(boolean landscape) {
        super.onScreenOrientationChanged(landscape);
        if (mBottomSheetBehavior != null) {
            // Passing true means the default setupBottomSheetBehavior does nothing; subclasses can
            // override it to react to rotation.
            setupBottomSheetBehavior(mBottomSheetBehavior, landscape, true);
        }
    }

    /**
     * On first setup the sheet starts expanded with a very large peek height and skips the
     * collapsed state, so it opens fully and a drag down goes straight toward hidden.
     */
    protected void setupBottomSheetBehavior(
            BottomSheetBehavior<FrameLayout> behavior, boolean landscape, boolean orientationChanged) {
        if (!orientationChanged) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(Integer.MAX_VALUE);
            behavior.setSkipCollapsed(true);
        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // This can run before the view exists, when the behavior is still null.
        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setHideable(cancelable);
        }
    }

    @Override
    protected void safeDismiss() {
        // With animation enabled, the first call only sets STATE_HIDDEN. The callback then calls
        // this method again, and because the state is now hidden it falls through to
        // super.safeDismiss.
        if (mBottomSheetBehavior != null
                && mDismissWithAnimation
                && mBottomSheetBehavior.isHideable()
                && mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.safeDismiss();
        }
    }

    /**
     * Lets a child stop the coordinator from intercepting touches, for example during its own
     * scrolling. Before the view is created this does nothing.
     */
    protected void requestDisallowInterceptTouchEvent(boolean disallow) {
        if (mCoordinatorLayout != null) {
            mCoordinatorLayout.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
