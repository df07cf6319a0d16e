// Stand-in for Google Mobile Ads' RewardedInterstitialAdLoadCallback. Loads always fail here, so
// only onAdFailedToLoad is ever called.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAdLoadCallback {

    public void onAdLoaded(RewardedInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
