/*
 * A process-wide singleton that follows activity lifecycle callbacks once init has registered it
 * on the Application. It keeps a count of started activities and a weak reference to the activity
 * most recently created or resumed. Every start or stop goes through setVisibleCount, which gives
 * each VisibilityListener the new count and, only when the count crosses between zero and
 * non-zero, gives each ActivityStateListener 1 or 0. addCallback registers on the stored
 * Application, so init must run first.
 */
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Application for the library and follows the app's activities: how many are visible,
 * which one is on top, and whether the app has finished its first start.
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Told the number of started (visible) activities each time it changes.
     */
    public interface VisibilityListener {
        void onActivityVisibleChanged(int count);
    }

    /**
     * Told when the app comes to the foreground (1) or goes to the background (0).
     */
    public interface ActivityStateListener {
        void onActivityStateChanged(int activityState);
    }

    private static final ActivityMonitor INSTANCE = new ActivityMonitor();

    private Application mApplication;
    private boolean mInitialized;
    /**
     * Started minus stopped activities; onActivityStopped keeps it from going below zero.
     */
    private int mVisibleCount;
    /**
     * Weak, so holding it does not keep an activity alive; getTopActivity returns null once the
     * activity is collected.
     */
    private WeakReference<Activity> mTopActivity;
    private final List<VisibilityListener> mListeners = new ArrayList<>();
    private final List<ActivityStateListener> mStateListeners = new ArrayList<>();

    public static ActivityMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Call once from Application.onCreate; a second call is ignored.
     */
    public void init(Application application) {
        // The null check turns later calls into no-ops, so this object is never registered twice.
        if (mApplication == null) {
            mApplication = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Adds further lifecycle callbacks on the same Application.
     */
    public void addCallback(Application.ActivityLifecycleCallbacks callback) {
        mApplication.registerActivityLifecycleCallbacks(callback);
    }

    /**
     * Whether the app's first start (welcome/splash) has been run through in this process.
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    /**
     * The last resumed activity that is still alive, or null.
     */
    public Activity getTopActivity() {
        return mTopActivity != null ? mTopActivity.get() : null;
    }

    public void addListener(VisibilityListener listener) {
        // Duplicates are found by equals and ignored, so a listener is told once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(VisibilityListener listener) {
        mListeners.remove(listener);
    }

    public void addActivityStateListener(ActivityStateListener listener) {
        if (!mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
    }

    private void setVisibleCount(int count) {
        int oldCount = mVisibleCount;
        mVisibleCount = count;
        // Loops over a copy, so a listener may add or remove listeners inside its callback without
        // a ConcurrentModificationException.
        for (VisibilityListener listener : new ArrayList<>(mListeners)) {
            listener.onActivityVisibleChanged(count);
        }
        // True only when the count crosses zero. For example, 0 to 1 sends 1 (foreground) and 1 to
        // 0 sends 0 (background), while 1 to 2 or 2 to 1 send nothing to state listeners.
        if ((oldCount == 0) != (count == 0)) {
            for (ActivityStateListener listener : new ArrayList<>(mStateListeners)) {
                listener.onActivityStateChanged(count > 0 ? 1 : 0);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Also set on create, so a new activity is already the top one before it resumes.
        mTopActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setVisibleCount(mVisibleCount + 1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mTopActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count at zero or above when a stop arrives without a counted start, for
        // example for an activity started before init.
        if (mVisibleCount > 0) {
            setVisibleCount(mVisibleCount - 1);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the current top; destroying any other
        // activity leaves the reference alone.
        if (getTopActivity() == activity) {
            mTopActivity = null;
        }
    }
}
