// Stand-in for Firebase Analytics (served only from Google's Maven repository, not here). It
// records nothing.
package com.google.firebase.analytics;

import android.content.Context;

/**
 * The analytics entry point. Getting it starts nothing and nothing is ever logged.
 */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    /**
     * Ignores context; unlike Firebase, starts no collection.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
