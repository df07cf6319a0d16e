// Stand-in for the app-wall SDK's gift list. It stays empty: no list arrives.
package com.prisario.appwall.data;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

public class GiftGroup {
    private final List<GiftEntity> gifts = new ArrayList<>();

    public List<GiftEntity> getGifts() {
        return gifts;
    }
}
