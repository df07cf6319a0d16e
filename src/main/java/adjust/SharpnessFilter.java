/*
 * Sums the four neighbours one texel away and adds (4c - sum) * intensity * 2, a Laplacian edge
 * boost. Flat areas give 0 and stay as they are.
 */
package adjust;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Sharpness: adds back the difference from the four neighbours. */
public class SharpnessFilter extends AdjustFilter {

    public SharpnessFilter() {
        super(adjust("vec3 n = tex(uv + vec2(0.0, texelSize.y)) + tex(uv - vec2(0.0, texelSize.y)) + tex(uv + vec2(texelSize.x, 0.0)) + tex(uv - vec2(texelSize.x, 0.0));\n c += (4.0 * c - n) * intensity * 2.0;"), 0);
    }
}
