// Stand-in for the ad layer's base ad agent (the ad network is not rebuilt here). Subclasses load
// and show one ad unit; the events go to adListener, which nothing outside listens to.
package ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;

/**
 * One ad unit: how it loads, shows and is released is up to the subclass.
 */
public abstract class AdAgent {

    /**
     * Events of the agent's ad.
     */
    public interface AdListener {
        void onAdLoaded();

        void onAdFailedToLoad(LoadAdError error);

        void onAdOpened();

        void onAdClosed();
    }

    private final Context context;
    private final String adId;
    private final String name;
    private final int adOrder;
    protected AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClosed() {
        }
    };

    protected AdAgent(Context context, String adId, String name, int adType, int adOrder) {
        this.context = context.getApplicationContext();
        this.adId = adId;
        this.name = name;
        this.adOrder = adOrder;
    }

    public Context getContext() {
        return context;
    }

    public abstract int getAdType();

    protected abstract void loadAd(String adId);

    protected abstract void releaseAd();

    protected abstract boolean showAd(Activity activity);

    @Override
    public String toString() {
        return "AdAgent{name=" + name + ", adId=" + adId + ", type=" + getAdType() + ", order=" + adOrder + "}";
    }
}
