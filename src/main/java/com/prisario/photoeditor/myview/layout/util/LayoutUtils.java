/*
 * Maps a photo count onto a LayoutCount, then picks a LayoutItem from the list LayoutProvider
 * returns for that count. getLayoutCount covers counts 1 to 18, the same span as the enum.
 * getLayoutItem returns the item at the given index, or a random item from the same list when the
 * index falls outside it.
 */
package com.prisario.photoeditor.myview.layout.util;

import android.content.Context;

import com.prisario.photoeditor.myview.layout.bean.LayoutCount;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;

import java.util.List;
import java.util.Random;

public class LayoutUtils {

    /**
     * Shared across calls; it picks the fallback layout when an index is out of range.
     */
    private static final Random random = new Random();

    public static LayoutItem getLayoutItem(Context context, LayoutCount layoutCount, int index) {
        if (layoutCount == null) {
            return null;
        }
        // With a list of 3, index 2 returns the third item, while index 3 or -1 returns one of the
        // three at random. An empty list makes nextInt throw, since its bound must be positive.
        List<LayoutItem> list = LayoutProvider.getInstance(context).getLayoutItems(layoutCount);
        // 下标越界时随机取一个布局
        return index >= 0 && index < list.size() ? list.get(index) : list.get(random.nextInt(list.size()));
    }

    public static LayoutCount getLayoutCount(int photoCount) {
        // Any count outside 1 to 18, including 0 and negatives, leaves this null, and
        // getLayoutItem answers a null count with null.
        LayoutCount layoutCount = null;
        switch (photoCount) {
            case 1:
                layoutCount = LayoutCount.ONE_PHOTO;
                break;
            case 2:
                layoutCount = LayoutCount.TWO_PHOTO;
                break;
            case 3:
                layoutCount = LayoutCount.THREE_PHOTO;
                break;
            case 4:
                layoutCount = LayoutCount.FOUR_PHOTO;
                break;
            case 5:
                layoutCount = LayoutCount.FIVE_PHOTO;
                break;
            case 6:
                layoutCount = LayoutCount.SIX_PHOTO;
                break;
            case 7:
                layoutCount = LayoutCount.SEVEN_PHOTO;
                break;
            case 8:
                layoutCount = LayoutCount.EIGHT_PHOTO;
                break;
            case 9:
                layoutCount = LayoutCount.NINE_PHOTO;
                break;
            case 10:
                layoutCount = LayoutCount.TEN_PHOTO;
                break;
            case 11:
                layoutCount = LayoutCount.ELEVEN_PHOTO;
                break;
            case 12:
                layoutCount = LayoutCount.TWELVE_PHOTO;
                break;
            case 13:
                layoutCount = LayoutCount.THIRTEEN_PHOTO;
                break;
            case 14:
                layoutCount = LayoutCount.FOURTEEN_PHOTO;
                break;
            case 15:
                layoutCount = LayoutCount.FIFTEEN_PHOTO;
                break;
            case 16:
                layoutCount = LayoutCount.SIXTEEN_PHOTO;
                break;
            case 17:
                layoutCount = LayoutCount.SEVENTEEN_PHOTO;
                break;
            case 18:
                layoutCount = LayoutCount.EIGHTEEN_PHOTO;
                break;
        }
        return layoutCount;
    }
}
