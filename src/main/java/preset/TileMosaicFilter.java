package preset;

import android.content.Context;

import filter.GpuFilter;

/** Tile mosaic: square tiles with dark grout and a little shading. */
public class TileMosaicFilter extends GpuFilter {

    public TileMosaicFilter(Context context, int thumbResId) {
        super(look("vec2 cell = texelSize * 20.0;\n vec2 f = fract(uv / cell);\n c = tex((floor(uv / cell) + 0.5) * cell) * mix(0.35, 1.0, step(0.06, f.x) * step(0.06, f.y)) * (1.0 + 0.15 * (0.5 - f.y));"), 100);
        this.thumbResId = thumbResId;
    }
}
