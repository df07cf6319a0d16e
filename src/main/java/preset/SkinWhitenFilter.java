package preset;

import android.content.Context;

import filter.GpuFilter;

/** Skin whiten: lifts the tones, skin most of all, for a fairer look. */
public class SkinWhitenFilter extends GpuFilter {

    public SkinWhitenFilter(Context context, int thumbResId) {
        super(look("c = log(c * 2.0 + 1.0) / log(3.0);"), 100);
        this.thumbResId = thumbResId;
    }
}
