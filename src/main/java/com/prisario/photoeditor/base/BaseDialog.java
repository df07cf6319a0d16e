/*
 * Base for window-backed dialogs built from a layout: a subclass supplies the layout id and wires
 * its views in bindView, and onCreate inflates, binds, sets the content and then styles the
 * window. Size, gravity and background come from protected hooks that a subclass may override,
 * while dim amount, window animation and outside-touch cancel are fixed by private methods. The
 * defaults give a centered, wrap-height window 80% of the screen wide.
 */
package com.prisario.photoeditor.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.lb.library.ScreenUtil;

import app.res.ResourceIds;
import app.res.StyleIds;

import res.DrawableLoader;

public abstract class BaseDialog extends AppCompatDialog {
    /**
     * Set after the super call in each constructor, so the size and background hooks can use it by
     * the time onCreate runs.
     */
    protected BaseActivity activity;
    private View contentView;

    protected BaseDialog(BaseActivity context) {
        super(context);
        this.activity = context;
    }

    protected BaseDialog(BaseActivity context, int themeResId) {
        super(context, themeResId);
        this.activity = context;
    }

    protected abstract int getLayoutId();

    protected abstract void bindView(View root);

    private float getDimAmount() {
        return 0.5f;
    }

    protected int getWidth() {
        // For example, a 1080 px wide screen gives (int) (1080 × 0.8) = 864 px.
        return (int) (ScreenUtil.getScreenWidth(activity) * 0.8f);
    }

    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected Drawable getBackgroundDrawable() {
        return DrawableLoader.getDrawable(activity, ResourceIds.dialogBackground);
    }

    private int getWindowAnimations() {
        return StyleIds.dialogAnimation;
    }

    private boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the layout root's own size params are dropped and the
        // window size set below decides the dialog size. bindView runs before setContentView, so
        // views are wired before they are shown.
        contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        bindView(contentView);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        // Window attributes change only after setContentView: the current params are read, given
        // the hook values and written back.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getWidth();
        lp.height = getHeight();
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(getBackgroundDrawable());
        dialogWindow.setDimAmount(getDimAmount());
        dialogWindow.setGravity(getGravity());
        dialogWindow.setWindowAnimations(getWindowAnimations());
        setCanceledOnTouchOutside(isCanceledOnTouchOutside());
    }
}
