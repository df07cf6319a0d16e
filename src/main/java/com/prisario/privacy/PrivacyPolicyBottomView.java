/*
 * Builds a bottom panel asking the user to accept a privacy policy. It holds a check image whose
 * selected state acts as a checkbox, an agreement text, an underlined policy link, a start button
 * and a short-lived toast. Tapping start while unchecked shows the toast for two seconds. Tapping
 * start while checked detaches the panel, records acceptance and calls the listener's onAccepted.
 * show attaches the panel to the given container or the activity's content view, dismiss detaches
 * it, and replaceContainer moves it to another activity or container.
 */
package com.prisario.privacy;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ViewUtil;

public class PrivacyPolicyBottomView implements View.OnClickListener {
    private Activity mActivity;
    private boolean mActivityWhite;
    private int mThemeColor;
    private ViewGroup mViewGroup;
    private PrivacyPolicyListener mPrivacyPolicyListener;
    /**
     * Hides the toast. showStartTip posts it with a delay, and dismiss also runs it directly.
     */
    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            mToastView.setVisibility(View.GONE);
        }
    };
    private View mToastView;
    private ImageView mImageView;
    private TextView mAgreeView;
    private TextView mLinkView;
    private TextView mStartView;
    private View mRootView;

    public PrivacyPolicyBottomView(Activity activity, ViewGroup innerContainer, boolean activityWhite, int themeColor) {
        this.mActivity = activity;
        this.mThemeColor = themeColor;
        this.mActivityWhite = activityWhite;
        this.mViewGroup = innerContainer;
        // Inflated without a parent, and attached only when show runs.
        mRootView = activity.getLayoutInflater().inflate(LayoutRes.privacyBottomView, null);
        this.mImageView = mRootView.findViewById(ViewIdRes.privacyCheck);
        this.mAgreeView = mRootView.findViewById(ViewIdRes.privacyAgreeText);
        this.mLinkView = mRootView.findViewById(ViewIdRes.privacyLink);
        this.mStartView = mRootView.findViewById(ViewIdRes.privacyStart);
        this.mToastView = mRootView.findViewById(ViewIdRes.privacyToast);
        ViewUtil.setBackground(mToastView, DrawableUtils.createRoundRect(
                DensityUtils.dp2px(mActivity, 48), 0x66000000));
        // The unchecked state must be set before resetStartViewBackground, which reads it to pick
        // the button background.
        this.mImageView.setSelected(false);
        ImageViewCompat.setImageTintList(mImageView, com.lb.library.ColorUtils.createColorStateList(activityWhite ? 0x22000000 : 0x33ffffff, this.mThemeColor));
        resetStartViewBackground();
        this.mAgreeView.setTextColor(activityWhite ? 0x8a000000 : 0xb3ffffff);
        this.mLinkView.setTextColor(themeColor);
        this.mLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.mLinkView.setOnClickListener(this);
        this.mImageView.setOnClickListener(this);
        this.mStartView.setOnClickListener(this);
    }

    public void show() {
        // Calling show while the panel is already attached does nothing.
        if (this.mRootView.getParent() == null) {
            ViewGroup container = this.mViewGroup;
            if (container == null) {
                container = mActivity.findViewById(android.R.id.content);
            }
            container.addView(this.mRootView);
            // While the panel is attached, the container carries this object under
            // privacyBottomViewTag, and dismiss clears it.
            container.setTag(ViewIdRes.privacyBottomViewTag, this);
        }
    }

    private void dismiss() {
        if (mRootView != null && mRootView.getParent() != null) {
            // Detaches from the panel's current parent, which is the activity's content view when
            // no container was given.
            ViewGroup decorView = (ViewGroup) mRootView.getParent();
            decorView.removeView(mRootView);
            decorView.setTag(ViewIdRes.privacyBottomViewTag, null);
            // Cancels any pending hide and runs it at once, so the toast is hidden before the
            // panel can be shown again.
            mToastView.removeCallbacks(mDismissTask);
            mDismissTask.run();
        }
    }

    private void resetStartViewBackground() {
        int size = DensityUtils.dp2px(mActivity, 100);
        Drawable background;
        // When unchecked, the button gets a plain neutral round rect. When checked, it gets a
        // selector of two theme-colored round rects, the second with alpha 204 out of 255.
        if (!mImageView.isSelected()) {
            background = DrawableUtils.createRoundRect(size, mActivityWhite ? 0x22000000 : 0x33ffffff);
        } else {
            background = com.lb.library.ColorUtils.createDrawableSelector(
                    DrawableUtils.createRoundRect(size, mThemeColor),
                    DrawableUtils.createRoundRect(size, ColorUtils.setAlphaComponent(mThemeColor, 204)));
        }
        ViewUtil.setBackground(mStartView, background);
    }

    private void showStartTip() {
        // Removing the pending hide first means repeated taps restart the two-second timer rather
        // than hiding the toast early.
        mToastView.removeCallbacks(mDismissTask);
        mToastView.setVisibility(View.VISIBLE);
        mToastView.postDelayed(mDismissTask, 2000);
    }

    public void setPrivacyPolicyListener(PrivacyPolicyListener privacyPolicyListener) {
        this.mPrivacyPolicyListener = privacyPolicyListener;
    }

    @Override
    public void onClick(View view) {
        if (view == mImageView) {
            view.setSelected(!view.isSelected());
            resetStartViewBackground();
        } else if (view == mStartView) {
            // Starting requires the check to be selected, and acceptance is saved before the
            // listener runs.
            if (mImageView.isSelected()) {
                dismiss();
                PrivacyPolicyStore.setPolicyAccepted(mActivity, true);
                if (mPrivacyPolicyListener != null) {
                    mPrivacyPolicyListener.onAccepted();
                }
            } else {
                showStartTip();
            }
        } else {
            // The link view is the only other view registered with this listener, and without a
            // listener a tap on it does nothing.
            if (mPrivacyPolicyListener != null) {
                // open privacy policy
                PrivacyPolicyParams info = mPrivacyPolicyListener.getParams();
                // A null result from getParams falls back to a params object with a fixed policy
                // URL.
                if (info == null) {
                    info = new PrivacyPolicyParams().setUrl("https://policy.example/privacy.txt");
                }
                PrivacyPolicyActivity.open(mActivity, info);
            }
        }
    }

    public void replaceContainer(Activity activity, ViewGroup innerContainer) {
        // The activity is replaced first, so that when innerContainer is null, show attaches to
        // the new activity's content view.
        this.mActivity = activity;
        dismiss();
        this.mViewGroup = innerContainer;
        show();
    }
}
