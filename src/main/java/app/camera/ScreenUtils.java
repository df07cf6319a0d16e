/*
 * Reads system bar and cutout sizes from the platform's own dimension and bool resources and from
 * the root window insets, then applies them to a screen. setupStatusBar makes the status bar
 * transparent, lays the content out under it, and pads the given views down by its height.
 * addCutoutListener waits until the decor view has run its queue, measures the cutout, and pushes
 * the top bars down by margin. getCutoutHeight sets the static hasDisplayCutout here; the other
 * two flags are only held in this class for other code.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * System bar and display cutout sizes, and the set-up that lets a screen draw under a transparent
 * status bar (and into the cutout) while keeping its bars clear of them.
 */
public class ScreenUtils {

    /** Set at start on Chrome OS (ARC) devices, whose windows can have any size. */
    public static boolean isArcDevice;
    /** Set once a screen was found to have a display cutout; kept across recreation. */
    public static boolean hasDisplayCutout;
    /** Whether the front mirror setting is offered when the camera reported no front sizes. */
    public static boolean frontMirrorEnabled;

    /** Told once the cutout insets were applied to the top bars. */
    public interface CutoutChangedListener {
        void onCutoutChanged();
    }

    /**
     * Looks a dimension up by name in the "android" package. getIdentifier returns 0 for an
     * unknown name, so a platform without that resource gives 0 pixels.
     */
    private static int getSystemDimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * Prefers the platform's config_showNavigationBar flag; when that flag is absent, a device
     * without a permanent menu key is taken to show an on-screen bar.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static int getNavigationBarHeight(Context context) {
        return hasNavigationBar(context) ? getSystemDimension(context, "navigation_bar_height") : 0;
    }

    /** Height of the display cutout at the top of the window (0 without one, or before API 28). */
    public static int getCutoutHeight(Activity activity) {
        // getRootWindowInsets is null until the view is attached, so an early call returns 0 even
        // on a device with a cutout; addCutoutListener posts its call for this reason.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
            if (cutout != null) {
                // Nothing in this class resets the flag, so once a cutout is seen it stays true
                // for the process.
                hasDisplayCutout = true;
                return cutout.getSafeInsetTop();
            }
        }
        return 0;
    }

    /** The top room content must leave free: the status bar or the cutout, whichever is taller. */
    public static int getSafeAreaInset(Activity activity) {
        // Example: a 24 px status bar and an 80 px cutout give 80; with no cutout, the status bar
        // height is used.
        return Math.max(getStatusBarHeight(activity), getCutoutHeight(activity));
    }

    /** Lets the window draw into the display cutout area (API 28 and later). */
    public static void applyCutout(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // SHORT_EDGES lets the window extend into a cutout on the short edges in either
            // orientation. The changed params take effect only once they are set back on the
            // window.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * Makes the status bar transparent with the content drawn under it, and moves the given
     * views (null ones are skipped) below it.
     */
    public static void setupStatusBar(Activity activity, View... views) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with DRAWS_SYSTEM_BAR_BACKGROUNDS on and
        // TRANSLUCENT_STATUS off, so both flags are fixed before the colour is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lays the content out under the status bar, and LAYOUT_STABLE keeps the
        // insets steady when bars show or hide. The existing flags are ORed in, not replaced.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // An explicit null argument arrives as a null array; it becomes an empty one, so
        // applyTopPadding falls back to the content view.
        applyTopPadding(activity, views == null ? new View[0] : views);
    }

    /**
     * Moves the views (the content view when none is given) below the status bar by adding its
     * height to their top padding.
     */
    public static void applyTopPadding(Activity activity, View... views) {
        // With no views given, this pads the first child of android.R.id.content, which is the
        // inflated layout, or the content frame itself when it has no child.
        if (views.length == 0) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            views = new View[]{content.getChildCount() > 0 ? content.getChildAt(0) : content};
        }
        int top = getStatusBarHeight(activity);
        for (View view : views) {
            if (view != null) {
                // The height is added to the current padding rather than set, so a second call
                // moves a view down again: a 10 px top padding with a 24 px bar becomes 34, then
                // 58.
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + top, view.getPaddingRight(), view.getPaddingBottom());
            }
        }
    }

    /**
     * Once the window is attached, moves the top bars below the display cutout (when there is
     * one) and then tells the listener.
     */
    public static void addCutoutListener(final Activity activity, final CutoutChangedListener listener, final View... topBars) {
        // Posting to the decor view delays the measurement until its message queue runs, by which
        // time the insets can be read.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                int cutoutHeight = getCutoutHeight(activity);
                // Without a cutout the bars keep their layout; with one, each bar's top margin is
                // replaced by the cutout height, so each bar's layout params must be
                // MarginLayoutParams.
                if (cutoutHeight > 0) {
                    for (View bar : topBars) {
                        if (bar != null) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
                            params.topMargin = cutoutHeight;
                            bar.setLayoutParams(params);
                        }
                    }
                }
                // The listener is told whether or not a cutout was found, so callers can finish
                // their layout either way.
                listener.onCutoutChanged();
            }
        });
    }
}
