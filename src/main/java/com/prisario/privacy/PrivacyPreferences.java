package com.prisario.privacy;

import android.content.Context;

/**
 * Stores whether the user accepted the privacy policy.
 */
public class PrivacyPreferences {
    private static final String NAME = "privacy_policy";
    private static final String KEY_ACCEPTED = "accepted";

    public static void setPolicyAccepted(Context context, boolean accepted) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPTED, accepted).apply();
    }

    public static boolean isPolicyAccepted(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED, false);
    }
}
