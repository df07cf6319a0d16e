/*
 * Checks for a connected active network through ConnectivityManager, using the older NetworkInfo
 * API.
 */
package com.lb.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkUtils {

    /**
     * Whether the active network is connected. Needs ACCESS_NETWORK_STATE.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as unavailable; being connected does not
        // prove the internet is reachable.
        return info != null && info.isConnected();
    }
}
