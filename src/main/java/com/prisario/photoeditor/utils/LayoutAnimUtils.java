package com.prisario.photoeditor.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Swaps two views that share a place, such as the filter group strip and the list of the open
 * group: the shown one goes, the other slides in.
 */
public class LayoutAnimUtils {

    public static void switchView(View first, View second) {
        boolean firstShown = first.getVisibility() == View.VISIBLE;
        View out = firstShown ? first : second;
        View in = firstShown ? second : first;
        out.clearAnimation();
        out.setVisibility(View.GONE);
        in.setVisibility(View.VISIBLE);
        // The group list comes in from the end, the strip comes back from the start.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, firstShown ? 0.3f : -0.3f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.setDuration(200);
        in.startAnimation(set);
    }
}
