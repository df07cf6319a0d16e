/*
 * Base dialog that turns DialogBaseParams into a window. The constructor applies the cancel rules
 * and fixes the cache key. onCreate asks the subclass for its content and then sizes and dims the
 * window. show and dismiss keep the static cache up to date, and dismissAll and subclasses read
 * that cache to find a dialog already on screen.
 */
package com.lb.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lb.library.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the library's dialogs: builds the content from params, sizes the window, and keeps the
 * dialogs that are showing by cache key, so a dialog is not shown twice and all can be closed at
 * once.
 */
public abstract class CommenBaseDialog extends Dialog {

    /**
     * Showing dialogs by {@link DialogBaseParams#getCacheKey}; a dialog leaves it when dismissed.
     */
    protected static final Map<String, CommenBaseDialog> DIALOG_CACHE = new HashMap<>();

    private final DialogBaseParams mParams;
    private final String mCacheKey;

    public CommenBaseDialog(Context context, DialogBaseParams params) {
        super(context);
        mParams = params;
        // The key is computed once here, so later changes to the params do not move the dialog to
        // another cache entry.
        mCacheKey = params.getCacheKey(context);
        // Must run before the content view is set in onCreate, because requestWindowFeature fails
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);
    }

    protected abstract View onCreateView(Context context, DialogBaseParams params);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView(getContext(), mParams));
        Window window = getWindow();
        window.setBackgroundDrawable(mParams.background != null ? mParams.background : new ColorDrawable(0));
        WindowManager.LayoutParams attributes = window.getAttributes();
        // For example, a 1080x1920 screen gives min(1080, 1920) * 0.9 = 972 pixels. Any other
        // value, such as WRAP_CONTENT, passes through unchanged.
        attributes.width = mParams.windowWidth == DialogBaseParams.WIDTH_DEFAULT
                ? (int) (Math.min(ScreenUtil.getScreenWidth(getContext()), ScreenUtil.getScreenHeight(getContext())) * 0.9f)
                : mParams.windowWidth;
        attributes.height = mParams.windowHeight;
        attributes.dimAmount = mParams.dimAmount;
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void show() {
        // A newer dialog with the same key replaces the older one in the map; the older one stays
        // on screen but is no longer cached.
        DIALOG_CACHE.put(mCacheKey, this);
        super.show();
    }

    @Override
    public void dismiss() {
        // Only this instance is removed, so dismissing an older dialog whose key was taken over
        // leaves the newer dialog cached.
        if (DIALOG_CACHE.get(mCacheKey) == this) {
            DIALOG_CACHE.remove(mCacheKey);
        }
        super.dismiss();
    }

    /**
     * Dismisses every library dialog that is showing.
     */
    public static void dismissAll() {
        // Loops over a copy because each dismiss removes its own entry from the map while the loop
        // is running.
        for (CommenBaseDialog dialog : new ArrayList<>(DIALOG_CACHE.values())) {
            dialog.dismiss();
        }
    }
}
