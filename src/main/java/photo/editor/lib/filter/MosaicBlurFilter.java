/*
 * Uses the round distance of RoundBlurFilter but swaps the blur for pixelation.
 */
package photo.editor.lib.filter;

import android.content.Context;

/**
 * Turns all but a circle around the centre into square tiles; the intensity is the tile size as
 * a fraction of the picture's width.
 */
public class MosaicBlurFilter extends BaseBlurFilter {

    public MosaicBlurFilter(Context context) {
        // The cell height is divided by aspectRatio so the tiles come out square; at 0.0102 about
        // 98 tiles span the width.
        super("length((uv - center) * vec2(1.0, aspectRatio))",
                "vec2 cell = vec2(intensity, intensity / aspectRatio);\n vec3 e = tex((floor(uv / cell) + 0.5) * cell);",
                0.0102f);
    }
}
