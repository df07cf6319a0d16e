// Stand-in for the editor's banner ad helper (the ad network is not rebuilt here): no banner ever
// loads, so attaching adds nothing to the parent.
package lib.editor.app.banner;

import android.view.ViewGroup;

public final class BannerAdHelper {
    private static final BannerAdHelper INSTANCE = new BannerAdHelper();

    private BannerAdHelper() {
    }

    public static BannerAdHelper getInstance() {
        return INSTANCE;
    }

    public void attach(ViewGroup parent) {
    }
}
