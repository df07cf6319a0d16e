/*
 * A DialogFragment base whose window layout is recomputed from overridable hooks. onAttach records
 * the host activity and its starting orientation. onStart applies the content background and then
 * applyWindow, which sets the outside-touch rule, a transparent window background, and the size
 * and gravity from resetWindowLayoutParams. onConfigurationChanged compares the new orientation
 * with the stored one and reapplies the window only when it flips.
 */
package com.prisario.base.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.prisario.photoeditor.base.BaseActivity;

/**
 * Dialog base: a DialogFragment whose window is transparent, sized by getWidth/getHeight (80% of
 * the screen width by wrap content, centred, unless isBottom) and whose content gets the
 * subclass's background drawable. Orientation changes are reported to onScreenOrientationChanged.
 */
public abstract class BDialog<T extends BaseActivity> extends DialogFragment {
    protected T mActivity;
    protected boolean mLandscape;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast checks only against BaseActivity, the erasure of T. A context of the wrong
        // subclass fails later, where mActivity is used as T.
        mActivity = (T) context;
        // Stored so that onConfigurationChanged can tell a real orientation flip from other
        // configuration changes.
        mLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The content's background; null leaves it as it is.
     */
    protected Drawable createBackgroundDrawable() {
        return null;
    }

    protected View getApplyBackgroundView(View rootView) {
        return rootView;
    }

    protected boolean isTransparentSystemBarStyle() {
        return false;
    }

    /**
     * Whether a touch outside the content closes the dialog.
     */
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    protected boolean isBottom() {
        return false;
    }

    protected int getWidth(Configuration configuration) {
        // For example, a 1080-pixel portrait width gives 864 pixels, while a 2340-pixel landscape
        // width gives 0.5 of it, 1170 pixels.
        return (int) (mActivity.getResources().getDisplayMetrics().widthPixels * (isLandscape(configuration) ? 0.5f : 0.8f));
    }

    protected int getHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected void resetWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        Configuration configuration = mActivity.getResources().getConfiguration();
        layoutParams.width = getWidth(configuration);
        layoutParams.height = getHeight(configuration);
        // Gravity is set each time, so a subclass that changes isBottom sees the change on the
        // next applyWindow.
        layoutParams.gravity = isBottom() ? Gravity.BOTTOM : Gravity.CENTER;
    }

    /**
     * The default reapplies the window size; an override that skips super keeps the old size after
     * rotation.
     */
    protected void onScreenOrientationChanged(boolean landscape) {
        applyWindow();
    }

    /**
     * Dismisses without failing when the state is already saved or the dialog is gone.
     */
    protected void safeDismiss() {
        // isAdded guards against a fragment that was never attached or has already been removed.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Drawable background = createBackgroundDrawable();
        // getView is null for a fragment without a content view, and then the background is
        // skipped.
        View target = getView() == null ? null : getApplyBackgroundView(getView());
        if (background != null && target != null) {
            target.setBackground(background);
        }
        applyWindow();
    }

    private void applyWindow() {
        // With no dialog or no window yet, the layout is left untouched.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        // A non-cancelable fragment never closes on an outside touch, whatever
        // isCanceledOnTouchOutside returns.
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside() && isCancelable());
        // The window background is made transparent so that only the content's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (isTransparentSystemBarStyle()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        resetWindowLayoutParams(layoutParams);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = isLandscape(newConfig);
        // Configuration changes that keep the same orientation, such as a locale change, do not
        // reapply the window.
        if (landscape != mLandscape) {
            mLandscape = landscape;
            onScreenOrientationChanged(landscape);
        }
    }

    private static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
