// Stand-in for the ad layer's interstitial request (the ad network is not rebuilt here). The ad
// never shows: AdManager.showInterstitial runs the onFinished action at once.
package interstitial;

import android.app.Activity;

/**
 * An interstitial request: the screen that asks and what to do once the ad is over.
 */
public class InterstitialBuilder {
    private Runnable onFinished;

    public InterstitialBuilder(Activity activity) {
    }

    public InterstitialBuilder setImmediate(boolean immediate) {
        return this;
    }

    public InterstitialBuilder setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
        return this;
    }

    public Runnable getOnFinished() {
        return onFinished;
    }
}
