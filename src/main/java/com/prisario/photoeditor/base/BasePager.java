/*
 * Holds the activity and a content view that subclasses create. attachToParent adds the view only
 * when it has no parent, so calling it again does nothing. detachFromParent removes the view from
 * whatever parent holds it. loadData runs loadDataInBackgroundThread through BackgroundExecutor
 * and posts the result to onDataLoaded on the UI thread. onResourceChanged starts a reload
 * whenever the page is registered on the EventBus and a ResourceChangedEvent is posted.
 */
package com.prisario.photoeditor.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import org.greenrobot.eventbus.Subscribe;

import event.ResourceChangedEvent;

/**
 * A page of an editor menu or view pager: subclasses inflate mContentView; the holder attaches it
 * to and detaches it from its parent. loadData runs loadDataInBackgroundThread off the UI thread
 * and hands the result to onDataLoaded on it.
 */
public abstract class BasePager {

    protected AppCompatActivity mActivity;
    /**
     * Assigned by subclasses. attachToParent reads it without a null check, while detachFromParent
     * checks for null first.
     */
    protected View mContentView;

    public BasePager(AppCompatActivity activity) {
        this.mActivity = activity;
    }

    public View getContentView() {
        return mContentView;
    }

    public void attachToParent(ViewGroup parent) {
        // Android throws IllegalStateException when a view that already has a parent is added
        // again; this check avoids that.
        if (mContentView.getParent() == null) {
            parent.addView(mContentView);
        }
    }

    public void detachFromParent() {
        if (mContentView != null && mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
    }

    /** Updates the page after its data changed outside it; nothing by default. */
    public void refreshData() {
    }

    /**
     * Pages that register on the bus while attached (the background lists) load their data again
     * when the downloadable resources change.
     */
    @Subscribe
    public void onResourceChanged(ResourceChangedEvent event) {
        // EventBus delivers on the posting thread by default; loadData moves the work to a
        // background thread either way.
        loadData();
    }

    /** Returns true when the page handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    protected void loadData() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Object data = loadDataInBackgroundThread(null);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity's state is not checked here, so onDataLoaded runs even
                        // while the activity is finishing.
                        onDataLoaded(null, data);
                    }
                });
            }
        });
    }

    protected Object loadDataInBackgroundThread(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object data) {
    }
}
