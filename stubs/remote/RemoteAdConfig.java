// Stand-in for the ad layer's remote config (the config server is not rebuilt here, so no config
// ever arrives).
package remote;

import java.util.ArrayList;
import java.util.List;

import placement.AdConfigItem;

/**
 * The ad settings sent by the config server.
 */
public class RemoteAdConfig {
    private final List<AdConfigItem> items = new ArrayList<>();
    private int giftDialogShowStyle;
    private int giftDialogIntervalCount = -1;
    private int reopenDialogInterval;
    private int maxClickCount;

    public List<AdConfigItem> getItems() {
        return items;
    }

    public int getGiftDialogShowStyle() {
        return giftDialogShowStyle;
    }

    public int getGiftDialogIntervalCount() {
        return giftDialogIntervalCount;
    }

    public int getReopenDialogInterval() {
        return reopenDialogInterval;
    }

    public int getMaxClickCount() {
        return maxClickCount;
    }
}
