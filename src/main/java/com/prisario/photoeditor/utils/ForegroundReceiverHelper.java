/*
 * Counts the activities that are started across the whole app. The date and locale receivers are
 * registered when the first activity starts and unregistered when the last started one stops,
 * always through the application context, so a registration is not tied to any single activity.
 * The count is right only if this object is registered as application lifecycle callbacks before
 * any activity starts.
 */
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.prisario.photoeditor.gallery.receiver.DataChangeReceiver;
import com.prisario.photoeditor.gallery.receiver.LocaleChangeReceiver;

/**
 * Keeps the gallery's date and locale receivers registered only while the app has a started
 * activity, so they run while the app is in the foreground.
 */
public class ForegroundReceiverHelper implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities between onActivityStarted and onActivityStopped; the lifecycle
     * callbacks that change it run on the main thread.
     */
    private int mStartedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old value, so only the step from 0 to 1 registers. When one
        // activity hands over to another, the next starts before the previous stops, so the
        // receivers stay registered once.
        if (mStartedCount++ == 0) {
            DataChangeReceiver.getInstance().register(activity.getApplicationContext());
            LocaleChangeReceiver.getInstance().register(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 guard keeps the count from going negative when a stop arrives without a counted
        // start; only the step from 1 to 0 unregisters.
        if (mStartedCount > 0 && --mStartedCount == 0) {
            DataChangeReceiver.getInstance().unregister(activity.getApplicationContext());
            LocaleChangeReceiver.getInstance().unregister(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
