// Stand-in for the session tracker of an analytics service that is not rebuilt here (its calls
// have the shape of Umeng's onResume/onPause). It records nothing.
package analytics.app.session;

import android.content.Context;

/**
 * Marks the start and end of a screen's session.
 */
public final class SessionTracker {

    private SessionTracker() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
