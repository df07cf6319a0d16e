/*
 * Passes its four strengths straight to BeautyFilter's protected constructor, so each tone is a
 * fixed preset of smoothing and colour.
 */
package beauty;

import android.content.Context;

/**
 * Skin beautifying with a colour tone of its own: smoothing, saturation (0.5 leaves it),
 * whitening and rosy tint, each from 0 to 1.
 */
public class BeautyToneFilter extends BeautyFilter {

    public BeautyToneFilter(Context context, float smoothing, float saturation, float whiten, float rosy, int thumbResId) {
        super(smoothing, saturation, whiten, rosy, thumbResId);
    }
}
