/*
 * Maps a level to BeautyFilter strengths: level 3 gives smoothing 0.6 and whitening 0.3, with
 * saturation and rosy tint fixed.
 */
package beauty;

import android.content.Context;

/** Skin beautifying at a fixed level from 1 to 5: more smoothing and whitening at higher levels. */
public class BeautyLevelFilter extends BeautyFilter {

    public BeautyLevelFilter(Context context, int level, int thumbResId) {
        super(level / 5f, 0.5f, level / 10f, 0.1f, thumbResId);
    }
}
