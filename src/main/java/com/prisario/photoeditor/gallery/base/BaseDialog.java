/*
 * AlertDialog base that styles its window in onCreate: themed background, gravity from
 * DialogValues, a 0.5 dim, a scale animation and an optional visible soft keyboard. It then
 * installs the view the subclass returns from getContentView. If that view's root_layout is a
 * ConfigurationLinearLayout, each configuration change resets the dialog width to the shorter
 * screen side, with height set to wrap content.
 */
package com.prisario.photoeditor.gallery.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import skin.ThemeManager;

import com.prisario.photoeditor.gallery.dialog.DialogValues;
import com.lb.library.ScreenUtil;
import com.lb.library.configuration.ConfigurationLinearLayout;
import com.lb.library.configuration.OnConfigurationChangeListener;

import photo.selfie.beauty.candy.camera.R;

public abstract class BaseDialog extends AlertDialog {

    protected Context mContext;

    protected BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    protected BaseDialog(Context context, int themeId) {
        super(context, themeId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Everything in this block is skipped if the dialog has no window yet.
            window.setBackgroundDrawable(ThemeManager.getInstance().getTheme().getDialogBackground());
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = DialogValues.LAYOUT_GRAVITY;
            attributes.dimAmount = getDimAmount();
            attributes.windowAnimations = getWindowAnimations();
            if (isShowSoftInput()) {
                // The soft keyboard is requested only when a subclass opts in through
                // isShowSoftInput.
                attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            }
            window.setAttributes(attributes);
            // AlertDialog can set FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard from
            // showing; clearing it lets text fields in the custom content use the keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        // Always true, so the back key can cancel the dialog. Touch-outside cancelling is not set
        // here.
        setCancelable(isCanceledOnTouchOutside());
        // getContentView is called once per onCreate and must return a non-null view, since
        // findViewById is called on it directly.
        final View view = getContentView();
        View rootView = view.findViewById(R.id.root_layout);
        if (rootView instanceof ConfigurationLinearLayout) {
            ((ConfigurationLinearLayout) rootView).setOnConfigurationChangeListener(new OnConfigurationChangeListener() {
                @Override
                public void onViewConfigurationChanged(Configuration newConfig) {
                    // On a 1080 x 1920 screen, the width becomes 1080 in either orientation. A
                    // height of -2 is WRAP_CONTENT.
                    int width = Math.min(ScreenUtil.getScreenWidth(mContext), ScreenUtil.getScreenHeight(mContext));
                    setWidthAndHeight(width, -2);
                }
            });
        }
        setContentView(view);
    }

    protected abstract View getContentView();

    private boolean isCanceledOnTouchOutside() {
        return true;
    }

    private int getWindowAnimations() {
        return R.style.libfile_dialog_anim_scale_style;
    }

    private float getDimAmount() {
        return 0.5f;
    }

    /**
     * Takes pixel sizes or LayoutParams constants, and does nothing if there is no window.
     */
    public void setWidthAndHeight(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = width;
            attributes.height = height;
            window.setAttributes(attributes);
        }
    }

    protected boolean isShowSoftInput() {
        return false;
    }

}
