package preset;

import android.content.Context;

import filter.GpuFilter;

/** Fairytale: a dreamy pink glow. */
public class FairytaleFilter extends GpuFilter {

    public FairytaleFilter(Context context, int thumbResId) {
        super(look("vec3 b = (tex(uv + texelSize * 2.0) + tex(uv - texelSize * 2.0) + tex(uv + vec2(texelSize.x, -texelSize.y) * 2.0) + tex(uv + vec2(-texelSize.x, texelSize.y) * 2.0)) * 0.25;\n c = 1.0 - (1.0 - c) * (1.0 - b * 0.4) + vec3(0.04, 0.0, 0.03);"), 100);
        this.thumbResId = thumbResId;
    }
}
