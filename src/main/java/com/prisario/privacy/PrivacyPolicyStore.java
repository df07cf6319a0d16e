/*
 * Keeps acceptance as one boolean in private shared preferences, which shouldShow reads and
 * setPolicyAccepted writes. The show methods only build the consent UI and pass on the listener,
 * and nothing in this class records an answer by itself.
 */
package com.prisario.privacy;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * The first-launch consent to the privacy policy: whether the user accepted it, and the two ways
 * of asking (a bottom bar on the welcome screen or a dialog) until the user has.
 */
public class PrivacyPolicyStore {

    private static final String PREFS_NAME = "privacy_policy";
    private static final String KEY_ACCEPTED = "policy_accepted";

    /** True until the user accepted the policy. */
    public static boolean shouldShow(Context context) {
        // The key defaults to false, so a fresh install or cleared app data asks again.
        return !context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED, false);
    }

    public static void setPolicyAccepted(Context context, boolean accepted) {
        // apply writes to disk asynchronously, but a following shouldShow already sees the new
        // value from memory.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPTED, accepted).apply();
    }

    /**
     * Shows the consent bar in {@code container} (the content view when null).
     *
     * @param activityWhite whether the screen behind the bar is light
     */
    public static void show(Activity activity, ViewGroup container, boolean activityWhite, int themeColor, PrivacyPolicyListener listener) {
        PrivacyPolicyBottomView bottomView = new PrivacyPolicyBottomView(activity, container, activityWhite, themeColor);
        bottomView.setPrivacyPolicyListener(listener);
        bottomView.show();
    }

    /** Shows the consent dialog. */
    public static void show(Activity activity, PrivacyPolicyListener listener) {
        PrivacyPolicyDialog.showDialog(activity, listener);
    }
}
