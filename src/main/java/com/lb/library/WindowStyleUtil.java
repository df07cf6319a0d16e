/*
 * Sets up activity windows for full-screen media. setFullScreen adds the full-screen flag and then
 * applies the cutout style, which does nothing before Android 9.
 */
package com.lb.library;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window set-up for full-screen media screens (preview, video, wallpaper).
 */
public class WindowStyleUtil {

    /**
     * Lets the window use the display cutout area along the short edges (Android 9 and later), so
     * full-screen content is not cut off by a notch.
     */
    public static void applyWindowStyle(Activity activity) {
        // layoutInDisplayCutoutMode exists only from API 28, so on older releases the window is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The edited attributes take effect only once they are written back through
            // setAttributes.
            activity.getWindow().setAttributes(attributes);
        }
    }

    /**
     * Hides the status bar, with the window style above.
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyWindowStyle(activity);
    }
}
