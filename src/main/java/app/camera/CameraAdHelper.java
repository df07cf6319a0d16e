/*
 * Wraps the app's AdManager calls for the camera screens: setup, privacy consent, and the main,
 * exit, feature and pending interstitials. Two static flags link it to other screens.
 * canOpenPreview lets the first preview open skip an ad, and pendingShow marks that a pending ad
 * should be shown when showPendingInterstitial is next called. The main and exit interstitials
 * clear pendingShow before showing, so a later showPendingInterstitial call then does nothing. The
 * opened-from-intent mark, set for external view or capture intents, is cleared again once the
 * exit interstitial is requested.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import ads.rewarded.ActivityFilter;

import com.prisario.adv.AdConfigBuilder;
import com.prisario.photoeditor.utils.AdManager;
import com.prisario.appwall.AppWallListener;
import com.prisario.appwall.AppWallManager;
import com.prisario.camerapro.activity.MainActivity;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.privacy.PrivacyConfigBuilder;
import com.prisario.privacy.PrivacyListener;
import com.prisario.privacy.PrivacyPolicyStore;

import com.lb.library.AndroidUtil;
import com.lb.library.LogUtil;

import home.MainActivityFilter;

import interstitial.ExitInterstitialBuilder;
import interstitial.FeatureInterstitialBuilder;
import interstitial.InterstitialBuilder;

public class CameraAdHelper {
    private static boolean pendingShow;
    public static boolean canOpenPreview = true;

    public static void showAdForExternalIntent(Intent intent) {
        if (intent == null)
            return;
        if (Intent.ACTION_VIEW.equals(intent.getAction()) ||
                MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) ||
                MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(intent.getAction())) {
            // Only the three view and capture actions set the mark; other intents leave it as it
            // is, and a null intent returns early.
            if (!AdManager.getInstance().isOpenedFromIntent()) {
                AdManager.getInstance().setOpenedFromIntent(true);
            }
        }
    }

    public static void initPrivacy(final Activity activity) {
        PrivacyPolicyStore.show(activity, new PrivacyConfigBuilder()
                .setRequired(true)
                .setListener(new PrivacyListener() {
                    @Override
                    public void onResult(int source) {
                        // Result 0 loads the banner, feature interstitial and native units, result
                        // 1 ends the activity, and any other result does nothing.
                        if (source == 0) {
                            AdManager.getInstance().loadAds("ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_NATIVE");
                        } else if (source == 1) {
                            AndroidUtil.end(activity);
                        }
                    }
                }));
    }

    public static void initAds(Context context) {
        AdManager.getInstance().prepare(context);
    }

    public static void setupAds(Context context) {
        AppWallManager.getInstance().init(context, new AppWallListener());
        // Ads are allowed only in activities from the three BaseActivity hierarchies, and
        // MainActivity alone passes the main-activity filter.
        AdManager.getInstance().init(context, new AdConfigBuilder()
                .setAdActivityFilter(new ActivityFilter() {
                    @Override
                    public boolean accept(Activity activity) {
                        return activity instanceof com.prisario.camerapro.activity.BaseActivity || activity instanceof com.prisario.photoeditor.gallery.base.BaseActivity || activity instanceof com.prisario.photoeditor.base.BaseActivity;
                    }
                })
                .setMainActivityFilter(new MainActivityFilter() {
                    @Override
                    public boolean accept(Activity activity) {
                        return activity instanceof MainActivity;
                    }
                }));
        AdManager.getInstance().loadAds("ADMOB_BANNER", "ADMOB_INTERSTITIAL_FEATURES", "ADMOB_NATIVE");
        // Test ads are switched on only when LogUtil.DEBUG is set, after the units have been
        // requested.
        if (LogUtil.DEBUG) {
            AdManager.getInstance().enableTestAds();
        }
    }

    /** The splash ad of the camera's start; the next screen opens once it is done. */
    public static void runWithSplashAd(Activity activity, Runnable next) {
        AdManager.showEnterAd(activity, next);
    }

    public static void setPendingShow(boolean value) {
        pendingShow = value;
    }

    public static void showMainInterstitial(final Activity activity, final Runnable afterShow) {
        setPendingShow(false);
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_MAIN", new InterstitialBuilder(activity)
                .setImmediate(true)
                .setOnFinished(afterShow));
    }

    public static void showExitInterstitial(final Activity activity, final Runnable afterShow) {
        setPendingShow(false);
        // Exit is not automatic. Whether a confirm dialog appears follows the gallery's
        // exit-confirm setting, and afterShow is passed as the on-finished callback.
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_EXIT", new ExitInterstitialBuilder(activity)
                .setAutoExit(false)
                .setShowExitDialog(GallerySettings.getInstance().isExitConfirmEnabled())
                .setOnFinished(afterShow));
        AdManager.getInstance().setOpenedFromIntent(false);
    }

    public static void showFeatureInterstitial(final Activity activity, int source, final Runnable afterShow) {
        // Uses group "camera", key "main" and a default interval of 20; unlike the main and exit
        // ads, it leaves pendingShow unchanged.
        AdManager.getInstance().showInterstitial("ADMOB_INTERSTITIAL_FEATURES", new FeatureInterstitialBuilder(activity, "camera", "main")
                .setDefaultInterval(20)
                .setSource(source)
                .setOnFinished(afterShow));
    }

    public static void showPendingInterstitial(Activity activity) {
        // The flag is consumed before showing, so repeated calls show at most one pending ad for
        // each setPendingShow(true).
        if (pendingShow) {
            setPendingShow(false);
            AdManager.getInstance().showPendingAd(activity, null);
        }
    }
}
