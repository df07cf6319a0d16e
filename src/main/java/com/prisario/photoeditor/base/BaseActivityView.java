/*
 * Keeps the host activity and offers loadData. loadData runs loadDataInBackgroundThread through
 * BackgroundExecutor, then posts the result to onDataLoaded on the activity's UI thread. Both
 * hooks do nothing by default, so a subclass overrides the pair. Every call starts a fresh load.
 */
package com.prisario.photoeditor.base;

import android.app.Activity;

import com.prisario.photoeditor.utils.BackgroundExecutor;

/**
 * Base of the panels that live in an activity's own layout rather than in a fragment. Like the
 * fragments, a panel loads its data off the main thread (loadDataInBackgroundThread) and gets the
 * result back on it (onDataLoaded).
 */
public abstract class BaseActivityView<T extends Activity> {
    private final T mHost;

    public BaseActivityView(T activity) {
        mHost = activity;
    }

    /**
     * Runs on the executor's thread, so it must not touch views. Its return value reaches
     * onDataLoaded unchanged as result. loadData always passes null as param.
     */
    protected Object loadDataInBackgroundThread(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object result) {
    }

    /**
     * The result is dropped if the activity is finishing by the time it is ready.
     */
    public void loadData() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Declared final so the UI-thread Runnable can capture it.
                final Object result = loadDataInBackgroundThread(null);
                mHost.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!mHost.isFinishing()) {
                            onDataLoaded(null, result);
                        }
                    }
                });
            }
        });
    }
}
