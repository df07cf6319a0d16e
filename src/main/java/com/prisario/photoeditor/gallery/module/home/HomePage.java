/*
 * Base for a page whose view is attached to a parent and whose data loads off the UI thread.
 * attachToParent clears the destroyed flag, adds the content view and calls load, which hands the
 * page itself to the background executor as a Runnable. run calls loadInBackground on that thread
 * and posts onLoadEnded back through the activity's runOnUiThread. detachFromParent sets the flag
 * again, so a load that finishes after it is dropped.
 */
package com.prisario.photoeditor.gallery.module.home;

import android.view.View;
import android.view.ViewGroup;

import common.app.gallery.base.popup.PopupItem;
import common.app.gallery.base.popup.PopupMenu;

import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HomePage implements Runnable, PopupMenu.MenuItemClickListener {
    protected View mContentView;
    protected BaseActivity mActivity;
    /**
     * Starts true, so run does nothing before the first attachToParent; it is written on the UI
     * thread and read on the executor thread, hence atomic.
     */
    private final AtomicBoolean mDestoryed = new AtomicBoolean(true);

    public View getContentView() {
        return mContentView;
    }

    public HomePage(BaseActivity activity) {
        this.mActivity = activity;
    }

    public void attachToParent(ViewGroup parent) {
        mDestoryed.set(false);
        // mContentView must be non-null past this point, since getParent is called on it;
        // getContentView is the fallback while it is unset.
        if (mContentView == null) {
            mContentView = getContentView();
        }
        // A view that already has a parent is not added again, as ViewGroup.addView rejects such a
        // child.
        if (mContentView.getParent() == null) {
            parent.addView(mContentView);
        }
        load();
    }

    public void detachFromParent() {
        mDestoryed.set(true);
        if (mContentView != null && mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
    }

    protected void load() {
        BackgroundExecutor.getExecutor().execute(this);
    }

    protected Object loadInBackground() {
        return null;
    }

    protected void onLoadEnded(Object result) {
    }

    @Override
    public void onMenuItemClick(PopupItem item, View view) {
    }

    public List<PopupItem> getMainPopupItem() {
        return null;
    }

    public List<PopupItem> getBottomSubPopupItem() {
        return null;
    }

    public List<PopupItem> getSecondSubPopupItem() {
        return null;
    }

    public List<PopupItem> getThirdSubPopupItem() {
        return null;
    }

    public List<PopupItem> getTopSubPopupItem() {
        return null;
    }

    public List<PopupItem> getTopMorePopupItem() {
        return null;
    }

    public List<PopupItem> getBottomMorePopupItem() {
        return null;
    }

    public List<PopupItem> getFirstSubPopupItem() {
        return null;
    }


    public abstract boolean onBackPressed();

    @Override
    public void run() {
        // Checked before the work and again on the UI thread, because the page can be detached
        // while loadInBackground runs, in which case the result is discarded.
        if (mDestoryed.get()) {
            return;
        }
        Object obj=loadInBackground();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mDestoryed.get()) {
                    onLoadEnded(obj);
                }
            }
        });
    }

}
