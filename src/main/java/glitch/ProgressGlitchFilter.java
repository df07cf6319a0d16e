/*
 * Passes the shader and 100 to GpuFilter and stores the thumbnail resource in the inherited
 * thumbResId field.
 */
package glitch;

import filter.GpuFilter;

/**
 * An entry of the effect (glitch) menus: an effect with a thumbnail whose strength the menu's seek
 * bar sets, from 0 to 100.
 */
public class ProgressGlitchFilter extends GpuFilter {

    public ProgressGlitchFilter(String fragmentShader, int thumbResId) {
        super(fragmentShader, 100);
        this.thumbResId = thumbResId;
    }
}
