/*
 * Three independent helpers for a full-screen activity; each acts only when its flag is true and
 * otherwise leaves the window as it is, so none of them undoes an earlier call.
 */
package style;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets a full-screen activity (such as the wallpaper crop) draw under transparent system bars.
 */
public class ActivityStyleUtil {

    public static void setTransparentStatusBar(Activity activity, boolean transparent) {
        Window window = activity.getWindow();
        if (transparent) {
            // The bar colour only takes effect while the window draws the system bar backgrounds
            // itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            // OR-ing keeps the existing visibility flags; LAYOUT_FULLSCREEN puts content under the
            // status bar and LAYOUT_STABLE keeps the insets fixed as bars show or hide.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public static void setTransparentNavigationBar(Activity activity, boolean transparent) {
        Window window = activity.getWindow();
        if (transparent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            // LAYOUT_HIDE_NAVIGATION lets the content extend beneath the navigation bar.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /** Hides the action bar, so the picture shows from the top. */
    public static void setTransparentActionBar(Activity activity, boolean transparent) {
        // Only AppCompat activities have a support action bar; any other activity is left alone.
        if (transparent && activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) actionBar.hide();
        }
    }
}
