/*
 * Base dialog fragment that centers its window at a computed width with a rounded background, a
 * scale animation and cancel on outside touch. The size is worked out when the fragment attaches
 * and applied in onStart, so subclasses can call setHeight in between to replace the default
 * wrap-content height. Showing and dismissing both allow state loss, and a configuration change
 * removes and re-adds the dialog through the stored activity.
 */
package com.prisario.photoeditor.videoeditor;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.WindowManager;

import res.DrawableRes;
import app.res.StyleIds;

import com.lb.library.ScreenUtil;

import java.lang.reflect.Field;

public abstract class BaseDialog extends DialogFragment {
    protected FragmentActivity mActivity;
    private int mDialogWidth;
    private int mDialogHeight;

    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    /**
     * Keeps the host activity for later use in onStart and onConfigurationChanged; the cast
     * assumes the host is a FragmentActivity.
     */
    public void onAttach(Activity activity) {
        this.mActivity = (FragmentActivity) activity;
        super.onAttach(activity);
        setDialogDisplaySize(activity);
    }

    /**
     * Rebuilds the dialog by removing it and adding it again with a null tag, so any tag passed to
     * the first show is not kept.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismiss();
        show(mActivity.getSupportFragmentManager(), null);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity();
        this.mActivity = getActivity();
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        setShowsDialog(true);
        setCancelable(true);
    }

    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params;
        params = getDialog().getWindow().getAttributes();
        params.gravity = android.view.Gravity.CENTER;
        params.width = mDialogWidth;
        params.height = mDialogHeight;
        params.horizontalMargin = 0;
        params.windowAnimations = StyleIds.dialog_anim_scale_style;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(mActivity.getResources().getDrawable(
                DrawableRes.round_corner_background));
        getDialog().setCanceledOnTouchOutside(true);
    }

    protected void setDialogDisplaySize(Activity dialogFragment) {
        mDialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is taken from ScreenUtil with a 0.9 factor; the height stays wrap-content
        // unless setHeight changes it.
        mDialogWidth = ScreenUtil.getScreenWidth(dialogFragment, 0.9f);
    }

    protected void setHeight(int height) {
        mDialogHeight = height;
    }

    public void show(FragmentManager supportFragmentManager, String tag) {
        // Mark the dialog as shown through reflection before adding it
        try {
            // Sets private DialogFragment state directly because the transaction below bypasses
            // the framework's own show. If either field is missing, the exception is only printed
            // and the fragment is still added.
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);

            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(this, tag);
            // Committing with state loss allows showing after the activity has saved its state
            // without the usual IllegalStateException; any failure is printed rather than thrown.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
