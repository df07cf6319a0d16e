// Stand-in for the ad layer's exit interstitial request; the exit ad and its dialog never show.
package interstitial;

import android.app.Activity;

public class ExitInterstitialBuilder extends InterstitialBuilder {

    public ExitInterstitialBuilder(Activity activity) {
        super(activity);
    }

    public ExitInterstitialBuilder setAutoExit(boolean autoExit) {
        return this;
    }

    public ExitInterstitialBuilder setShowExitDialog(boolean showExitDialog) {
        return this;
    }
}
