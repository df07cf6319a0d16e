/*
 * The edge value, scaled by three times the intensity, is added to the colour; intensity 0 leaves
 * the colour unchanged.
 */
package core.image.effect.gpu.filter;

import android.content.Context;

/** Edge glow: makes the edges of shapes shine. */
public class EdgeGlowFilter extends ProgressFilter {

    public EdgeGlowFilter(Context context) {
        super(adjust("c += edge(uv) * intensity * 3.0;"));
    }
}
