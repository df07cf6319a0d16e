// Stand-in for Google Mobile Ads' RewardItem, the reward of a rewarded ad (never earned here).
package com.google.android.gms.ads.rewarded;

/**
 * Lacks Google's getAmount and getType.
 */
public interface RewardItem {
}
