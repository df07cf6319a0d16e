/*
 * Inflates the subclass's layout as the popup's content and uses the root's layout width and
 * height as the popup's size. The popup is focusable and touchable outside, with a transparent
 * background. Subclasses supply the layout id and decide how and where show places the popup.
 */
package com.prisario.photoeditor.base;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A focusable popup whose content is the subclass's layout, sized by the layout's root. getLayoutId
 * is called from this constructor, so it must not rely on subclass fields.
 */
public abstract class BasePopup extends PopupWindow {
    protected AppCompatActivity activity;
    protected View rootView;

    public BasePopup(AppCompatActivity activity) {
        this.activity = activity;
        // inflated into an unattached parent so the root's layout size is kept
        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), new FrameLayout(activity), false);
        // Width and height may be exact pixel sizes or the MATCH_PARENT and WRAP_CONTENT
        // constants; PopupWindow accepts all of these.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        setContentView(rootView);
        setWidth(params.width);
        setHeight(params.height);
        setOutsideTouchable(true);
        setFocusable(true);
        // ColorDrawable(0) is fully transparent. A background drawable is needed for outside
        // touches to dismiss the popup on older Android versions.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    protected abstract int getLayoutId();

    /**
     * Shows the popup at the anchor.
     */
    public abstract void show(View anchor);
}
