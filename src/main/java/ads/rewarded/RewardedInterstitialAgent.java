/*
 * Wraps a Google Mobile Ads rewarded interstitial for the ad-agent base class. loadAd requests an
 * ad, stores it on success, and reports success or failure to adListener. showAd then displays the
 * stored ad; it only works after a successful load and returns false while no ad is held or no
 * activity is given. While the ad is on screen, the full-screen callbacks forward open and close
 * events to adListener, and rewardState moves to 1 when the ad shows and to 2 once the reward is
 * earned. releaseAd detaches the callback and drops the ad, so showAd returns false until the next
 * load.
 */
package ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.lb.library.LogUtil;

public class RewardedInterstitialAgent extends AdAgent {

    private RewardedInterstitialAd rewardedAd;
    /*
     * 0 : 无状态
     * 1 ： 弹窗，等待获取奖励回调
     * 2 : 获取到奖励
     * */
    private int rewardState;


    protected RewardedInterstitialAgent(Context context, String adId, String name, int adType, int adOrder) {

        super(context, adId, name, adType, adOrder);
    }

    @Override
    public int getAdType() {
        return 7;
    }


    @Override
    protected void loadAd(String adId) {
        // The load is asynchronous: this call returns at once, and the debug log below runs before
        // either callback. rewardedAd is set only in onAdLoaded, so showAd keeps returning false
        // until that callback has run.
        RewardedInterstitialAd.load(getContext(), adId, adrequest.AdRequestHelper.createRequest(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                super.onAdLoaded(ad);
                rewardedAd = ad;
                adListener.onAdLoaded();
            }


            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                super.onAdFailedToLoad(loadAdError);
                // A failed load leaves rewardedAd as it was and only passes the error on to the
                // listener.
                adListener.onAdFailedToLoad(loadAdError);
            }
        });

        if (LogUtil.DEBUG){
            Log.v("RewardAdAgent","loadAdByOrder:"+toString());
        }
    }

    @Override
    protected void releaseAd() {
        if (rewardedAd != null) {
            // The callback is cleared before the reference is dropped, so the released ad no
            // longer holds the callback that forwards events to adListener.
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }
    }

    @Override
    protected boolean showAd(Activity activity) {

        if (LogUtil.DEBUG){
            Log.e("RewardAdAgent","showAd:11111");
        }

        if (rewardedAd == null || activity == null) {
            return false;
        }
        if (LogUtil.DEBUG){
            Log.e("RewardAdAgent","showAd:2222");
        }
        // The callback is installed before show() so that the shown, dismissed and failed events
        // of this display all reach adListener.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {

                super.onAdDismissedFullScreenContent();
                adListener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {

                super.onAdFailedToShowFullScreenContent(adError);
                // A failure to show is reported as a close, so the listener gets the same closing
                // signal as after a normal dismissal.
                adListener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // The ad is on screen and the reward has not arrived yet; onUserEarnedReward later
                // raises this to 2.
                rewardState = 1;
                adListener.onAdOpened();
            }
        });

        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // 当用户完成观看并获得奖励时调用此函数。
                if (LogUtil.DEBUG){
                    Log.e("RewardAdAgent","onUserEarnedReward:");
                }
                rewardState = 2;

            }
        });
        // True means only that show() was called; a display failure arrives later through
        // onAdFailedToShowFullScreenContent.
        return true;
    }

}
