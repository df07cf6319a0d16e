/*
 * Builds a weave weight w from two sine waves over screen pixel coordinates plus noise for each
 * 2x2 pixel block, then scales the colour by 1 - intensity * 0.3 * w. For example, w = 1 at full
 * intensity keeps 70 percent brightness.
 */
package adjust;

import android.content.Context;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Texture: a rough canvas weave laid over the picture, stronger with the value. */
public class TextureFilter extends AdjustFilter {

    public TextureFilter(Context context) {
        super(adjust("float w = 0.5 + 0.25 * (sin(gl_FragCoord.x * 0.9) + sin(gl_FragCoord.y * 0.9))"
                + " + (rand(floor(gl_FragCoord.xy / 2.0)) - 0.5) * 0.5;\n"
                + " c *= 1.0 - intensity * 0.3 * w;"), 0);
    }
}
