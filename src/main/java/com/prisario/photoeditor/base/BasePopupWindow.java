/*
 * Base for popups whose content, size and placement come from subclasses. The constructor inflates
 * getLayoutId, sizes the window from that layout or a width fraction, and makes it focusable and
 * touchable outside; dismiss rewrites the activity window attributes before closing. getLayoutId
 * runs inside this constructor, so a subclass must not rely on its own fields there, as they are
 * not yet assigned.
 */
package com.prisario.photoeditor.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
    protected BaseActivity activity;
    private WindowManager.LayoutParams layoutParams;
    protected ViewGroup view;

    public BasePopupWindow(BaseActivity baseActivity) {
        this.activity = baseActivity;
        WindowManager.LayoutParams attributes = baseActivity.getWindow().getAttributes();
        this.layoutParams = attributes;
        attributes.alpha = 1.0f;
        this.activity.getWindow().addFlags(2);
        this.activity.getWindow().setAttributes(this.layoutParams);
        FrameLayout frameLayout = new FrameLayout(baseActivity);
        // Inflating against a throwaway FrameLayout without attaching keeps the root's XML width
        // and height in its layout params, which the sizing below reads.
        this.view = (ViewGroup) LayoutInflater.from(baseActivity).inflate(getLayoutId(), frameLayout, false);
        ViewGroup.LayoutParams layoutParams2 = this.view.getLayoutParams();
        setContentView(this.view);
        float onForceWidthScale = onForceWidthScale();
        // A scale other than -1 sets width as a fraction of display width, e.g. 0.8 on a 1080 px
        // display gives 864; otherwise the layout width, which may be MATCH_PARENT or
        // WRAP_CONTENT, is used.
        setWidth(onForceWidthScale != -1.0f ? (int) (onForceWidthScale * ((float) getDisplayMetrics(baseActivity).widthPixels)) : layoutParams2.width);
        setHeight(layoutParams2.height);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setClippingEnabled(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    @Override
    public void dismiss() {
        this.layoutParams.alpha = 1.0f;
        this.activity.getWindow().addFlags(2);
        this.activity.getWindow().setAttributes(this.layoutParams);
        super.dismiss();
    }

    protected abstract int getLayoutId();

    protected float onForceWidthScale() {
        return -1.0f;
    }

    protected abstract void show(View anchor);
}
