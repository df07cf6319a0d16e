/*
 * Builds market-scheme links from package names and opens them with ACTION_VIEW. When no app
 * handles the market scheme, it retries with the store's web page for the same package.
 */
package com.lb.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the app market.
 */
public class MarketUtil {

    private static final String MARKET_PREFIX = "market://details?id=";
    private static final String WEB_PREFIX = "https://play.google.com/store/apps/details?id=";

    public static String buildLink(String packageName) {
        return MARKET_PREFIX + packageName;
    }

    /**
     * Opens the market link; without a market app the same page opens in the browser.
     */
    public static void open(Context context, String link) {
        try {
            view(context, link);
        } catch (ActivityNotFoundException e) {
            // Only market-scheme links have a web fallback; for any other link, a missing handler
            // ends with nothing opened.
            if (link.startsWith(MARKET_PREFIX)) {
                try {
                    // Swaps the prefix and keeps the rest, so the package after "id=" carries over
                    // to the web page.
                    view(context, WEB_PREFIX + link.substring(MARKET_PREFIX.length()));
                } catch (ActivityNotFoundException ignored) {
                    // nothing can show the page
                }
            }
        }
    }

    private static void view(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // A context that is not an activity needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
