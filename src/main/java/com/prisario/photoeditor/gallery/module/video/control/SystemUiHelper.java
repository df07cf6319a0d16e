/*
 * Sets the decor view's layout flags so that the video screen draws under the status bar and,
 * optionally, under the navigation bar.
 */
package com.prisario.photoeditor.gallery.module.video.control;

import android.app.Activity;
import android.view.View;

/**
 * Lays the video player out behind the system bars.
 */
public class SystemUiHelper {

    /** With hide true the content also spreads under the navigation bar. */
    public static void setLayoutHideNavigation(Activity activity, boolean hide) {
        View decor = activity.getWindow().getDecorView();
        // Existing flags are kept. The stable and fullscreen layout flags are always added here
        // and never cleared.
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (hide) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
    }
}
