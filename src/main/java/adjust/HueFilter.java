/*
 * Converts to YIQ, turns the IQ chroma vector by the angle (intensity - 0.5) * 6.2832 while
 * keeping its length, and converts back. Y is never touched, and intensity 0.5 turns by zero,
 * leaving the colours as they were.
 */
package adjust;

import lib.core.editor.gpu.filter.AdjustFilter;

/** Hue: turns every colour round the colour wheel, a full turn over the seek bar. */
public class HueFilter extends AdjustFilter {

    public HueFilter() {
        super(adjust("float a = (intensity - 0.5) * 6.2832;\n vec3 yiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312) * c;\n float h = atan(yiq.z, yiq.y) + a;\n float ch = length(yiq.yz);\n c = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703) * vec3(yiq.x, ch * cos(h), ch * sin(h));"), 50);
    }
}
