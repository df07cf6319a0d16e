// Stand-in for the app-wall/gift SDK (a wall of promoted apps served by an outside service that is
// not rebuilt here). No gift list ever arrives: counts are 0, the wall never opens and listeners are
// never called.
package com.prisario.appwall;

import android.content.Context;

import com.prisario.appwall.data.GiftDataLoader;
import com.prisario.appwall.data.GiftGroup;
import com.prisario.appwall.data.filter.GiftFilter;

/**
 * Entry point of the app wall.
 */
public final class AppWallManager {
    private static final AppWallManager INSTANCE = new AppWallManager();
    private final GiftGroup giftGroup = new GiftGroup();

    private AppWallManager() {
    }

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    public AppWallManager getGiftManager() {
        return this;
    }

    public void init(Context context, AppWallListener listener) {
    }

    public int getGiftCount() {
        return giftGroup.getGifts().size();
    }

    public GiftGroup getGiftGroup() {
        return giftGroup;
    }

    public GiftEntity findGift(GiftFilter<GiftEntity> filter) {
        return filter.filter(giftGroup.getGifts());
    }

    public void addDataChangedListener(GiftDataLoader.OnDataChangedListener listener) {
    }

    public void removeDataChangedListener(GiftDataLoader.OnDataChangedListener listener) {
    }

    public void openAppWall(Context context) {
    }

    public void openGift(GiftEntity gift) {
    }
}
