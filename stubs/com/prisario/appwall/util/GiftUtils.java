// Stand-in for the app-wall SDK's gift helpers.
package com.prisario.appwall.util;

import android.content.Context;

import com.prisario.appwall.GiftEntity;

public final class GiftUtils {

    private GiftUtils() {
    }

    /**
     * The new/hot badge shows until the gift has been clicked.
     */
    public static boolean shouldShowBadge(GiftEntity gift) {
        return !gift.isClicked();
    }

    public static CharSequence formatDescription(Context context, String description) {
        return description == null ? "" : description;
    }
}
