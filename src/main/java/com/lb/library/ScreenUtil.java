/*
 * Reads screen facts from the context's resources and configuration. The plain size methods use
 * the resources' display metrics. The real variants ask the display for its full metrics through
 * WindowManager. isTablet, isLargeScreen and isWideScreen test different configuration fields, so
 * they can disagree on the same device.
 */
package com.lb.library;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen metrics: size, status bar height, orientation, layout direction and screen class.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @param real whether the full display is measured, including system bars
     */
    public static int getScreenWidth(Context context, boolean real) {
        // real chooses the full display metrics over the resources' metrics.
        return real ? getRealMetrics(context).widthPixels : getScreenWidth(context);
    }

    public static int getScreenHeight(Context context, boolean real) {
        return real ? getRealMetrics(context).heightPixels : getScreenHeight(context);
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics fills in the full display size, including areas that system bars cover.
        manager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * The given fraction of the screen width, e.g. 0.9f for 90%.
     */
    public static int getScreenWidth(Context context, float ratio) {
        // The cast truncates toward zero, so width 1080 at 0.9f gives 972.
        return (int) (getScreenWidth(context) * ratio);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, which gives a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * A tablet: the shorter side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a device gives the same answer
        // in either orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The screen is of the large or extra-large size class.
     */
    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits. The size constants grow from small to xlarge, so >=
        // LARGE also accepts XLARGE.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The current width is at least 600dp (a tablet, or a phone held in landscape).
     */
    public static boolean isWideScreen(Context context) {
        // screenWidthDp is the current width, so unlike isTablet the result can change on
        // rotation.
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }
}
