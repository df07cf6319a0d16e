// Stand-in for the ad layer's feature interstitial request (shown between features, every so many
// uses); the ad never shows.
package interstitial;

import android.app.Activity;

public class FeatureInterstitialBuilder extends InterstitialBuilder {

    public FeatureInterstitialBuilder(Activity activity, String group, String key) {
        super(activity);
    }

    public FeatureInterstitialBuilder setDefaultInterval(int interval) {
        return this;
    }

    public FeatureInterstitialBuilder setSource(int source) {
        return this;
    }
}
