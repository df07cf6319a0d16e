/*
 * There is one eagerly created instance. start is synchronized and sets mStarted before starting
 * the two tasks, so concurrent or repeated calls start them only once per process.
 */
package common.app.editor.base.background.task;

import com.prisario.photoeditor.model.download.ResourceVersionChecker;

import media.MediaLoader;

/**
 * Starts the work the app does in the background once it has been entered: the sync of the
 * downloadable resource list, and the gallery's copy of MediaStore that the photo picker reads.
 * Later calls do nothing.
 */
public class BackgroundTaskManager {
    private static final BackgroundTaskManager sInstance = new BackgroundTaskManager();
    private boolean mStarted;

    public static BackgroundTaskManager getInstance() {
        return sInstance;
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        // Set before the calls, so a call that throws still leaves the flag set and the tasks are
        // not retried.
        mStarted = true;
        // No callback and no error report, so no context is needed.
        ResourceVersionChecker.checkInBackground(null, null, false);
        MediaLoader.getInstance().sync();
    }
}
