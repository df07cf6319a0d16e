// Stand-in for the ad layer's main-screen filter: tells the ad layer which activity is the app's
// home screen (for the exit ad). Not a GPU filter.
package home;

import android.app.Activity;

public interface MainActivityFilter {
    boolean accept(Activity activity);
}
