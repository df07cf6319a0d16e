// Stand-in for the app's ad glue (interstitial, enter, exit and banner ads of an ad network that is
// not rebuilt here). No ad ever loads or shows: every show* call runs the caller's continuation at
// once, and the set-up and state calls do nothing.
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.prisario.adv.AdConfigBuilder;

import interstitial.InterstitialBuilder;

/**
 * Ad entry points used by the screens. The static calls serve the photo editor; the instance calls
 * serve the camera and puzzle screens.
 */
public class AdManager {
    private static final AdManager sInstance = new AdManager();
    private boolean mOpenedFromIntent;

    public static AdManager getInstance() {
        return sInstance;
    }

    public static AdManager get(Context context) {
        return sInstance;
    }

    public static void initialize(Application application) {
    }

    public static void preloadAds(Application application) {
    }

    public static void initAdsAndAppWall(Application application) {
    }

    public static void loadAds(Application application) {
    }

    public static void initAds(Activity activity) {
    }

    public static void init(Activity activity) {
    }

    public static void pauseAds(Context context) {
    }

    public static void release(Activity activity) {
    }

    public static void show(String imagePath) {
    }

    public static void handleIntent(Intent intent) {
    }

    public static void onExternalIntent(Intent intent) {
    }

    public static void resetAdState(boolean force) {
    }

    public static void setAdSkipped(boolean skipped) {
    }

    public static void setStartFromCamera(boolean fromCamera) {
    }

    public static void showEnterAd(Activity activity, Runnable onFinished) {
        onFinished.run();
    }

    public static void showCameraInterstitial(Activity activity, boolean immediate, Runnable onFinished) {
        onFinished.run();
    }

    public static void showExitInterstitial(Activity activity, Runnable onFinished) {
        onFinished.run();
    }

    public boolean isOpenedFromIntent() {
        return mOpenedFromIntent;
    }

    public void setOpenedFromIntent(boolean openedFromIntent) {
        mOpenedFromIntent = openedFromIntent;
    }

    public void prepare(Context context) {
    }

    public void init(Context context, AdConfigBuilder config) {
    }

    public void showInterstitial(String placement, InterstitialBuilder request) {
        if (request.getOnFinished() != null) {
            request.getOnFinished().run();
        }
    }

    public void loadAds(String... placements) {
    }

    public void enableTestAds() {
    }

    public void showPendingAd(Activity activity, Runnable onFinished) {
        if (onFinished != null) {
            onFinished.run();
        }
    }

    public void release() {
    }
}
