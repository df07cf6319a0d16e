/*
 * Turns media store change notifications into one delayed run of the activity's refresh task.
 */
package com.prisario.photoeditor.puzzle.select;

import android.database.ContentObserver;
import android.os.Handler;

import com.lb.library.MainHandler;

/**
 * Watches the media store's images while the picker is open and schedules one refresh of the
 * albums and the grid after a burst of changes.
 */
class MediaStoreObserver extends ContentObserver {

    private final PuzzleSelectActivity mActivity;

    MediaStoreObserver(PuzzleSelectActivity activity, Handler handler) {
        super(handler);
        mActivity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Removing the pending run before posting restarts the 500 ms wait on every change. A
        // burst of changes therefore triggers a single refresh 500 ms after the last one.
        MainHandler.getInstance().removeCallbacks(mActivity.mRefrashTask);
        MainHandler.getInstance().postDelayed(mActivity.mRefrashTask, 500);
    }
}
