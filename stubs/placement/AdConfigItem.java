// Stand-in for one placement of the ad layer's remote config (the config server is not rebuilt
// here, so no config ever arrives).
package placement;

/**
 * The ad settings of one placement.
 */
public class AdConfigItem {
    private String name;
    private int mainInterval;
    private int extraInterval;
    private int interstitialFlags;
    private String bannerIds;

    public String getName() {
        return name;
    }

    public int getMainInterval() {
        return mainInterval;
    }

    public int getExtraInterval() {
        return extraInterval;
    }

    public int getInterstitialFlags() {
        return interstitialFlags;
    }

    public String getBannerIds() {
        return bannerIds;
    }
}
