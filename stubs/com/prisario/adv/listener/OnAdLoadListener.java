// Stand-in for the ad layer's load listener (the ad network is not rebuilt here).
package com.prisario.adv.listener;

public interface OnAdLoadListener {
    void onAdLoaded(boolean loaded);

    void onAdOpened();

    void onAdClosed();
}
