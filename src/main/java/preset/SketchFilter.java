package preset;

import android.content.Context;

import glitch.ProgressGlitchFilter;

/** Sketch: a pencil drawing, dark strokes along the edges on white. */
public class SketchFilter extends ProgressGlitchFilter {

    public SketchFilter(Context context, int thumbResId) {
        super(look("c = vec3(1.0 - lum(edge(uv)) * 3.0);"), thumbResId);
    }
}
