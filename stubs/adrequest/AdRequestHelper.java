// Stand-in for the ad layer's request builder (the ad network is not rebuilt here).
package adrequest;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the request every ad load sends.
 */
public final class AdRequestHelper {

    private AdRequestHelper() {
    }

    public static AdRequest createRequest() {
        return new AdRequest();
    }
}
