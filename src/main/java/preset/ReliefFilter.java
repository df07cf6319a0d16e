package preset;

import android.content.Context;

import effect.EmbossFilter;

/** Relief: the art set's emboss look. */
public class ReliefFilter extends EmbossFilter {

    public ReliefFilter(Context context, int thumbResId) {
        super(context, thumbResId);
    }
}
