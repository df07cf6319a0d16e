// Stand-in for Google Mobile Ads' FullScreenContentCallback. No full-screen ad is ever shown, so
// nothing calls these.
package com.google.android.gms.ads;

/**
 * Events of a full-screen ad; subclasses override the ones they need.
 */
public class FullScreenContentCallback {

    /**
     * Lacks Google's onAdClicked and onAdImpression.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
