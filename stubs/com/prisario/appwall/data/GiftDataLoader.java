// Stand-in for the app-wall SDK's gift list loader; only its change listener is used.
package com.prisario.appwall.data;

public final class GiftDataLoader {

    private GiftDataLoader() {
    }

    /**
     * Told when the gift list changes.
     */
    public interface OnDataChangedListener {
        void onDataChanged();
    }
}
