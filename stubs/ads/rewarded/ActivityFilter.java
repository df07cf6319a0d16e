// Stand-in for the ad layer's activity filter: tells the ad layer which screens count for ads.
package ads.rewarded;

import android.app.Activity;

public interface ActivityFilter {
    boolean accept(Activity activity);
}
