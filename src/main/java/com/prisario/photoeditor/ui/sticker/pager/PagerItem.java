/*
 * Base for sticker pages: it holds the activity and a content view that each subclass must build
 * in its constructor before attach or detach is called.
 */
package com.prisario.photoeditor.ui.sticker.pager;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.photoeditor.base.BaseActivity;

/**
 * One page of a sticker panel's ViewPager: subclasses build mContentView, the adapter attaches and
 * detaches it.
 */
public abstract class PagerItem {
    protected BaseActivity mActivity;
    protected View mContentView;

    public PagerItem(BaseActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Adds the view only when it has no parent, so a repeated attach does nothing instead of
     * failing.
     */
    public void attachToParent(ViewGroup parent) {
        if (mContentView.getParent() == null) {
            parent.addView(mContentView);
        }
    }

    /**
     * Removes the view from whichever ViewGroup holds it. A view with no parent is left as it is.
     */
    public void detachFromParent() {
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
    }

    /**
     * Reloads the page's content; pages whose content can change override it.
     */
    protected void refreshData() {
    }

    public View getContentView() {
        return mContentView;
    }
}
