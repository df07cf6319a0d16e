/*
 * Corner distance scales to 1. Intensity 0 makes the power 1 and leaves the image unchanged;
 * higher values pull samples toward the centre.
 */
package core.image.effect.gpu.filter;

/** Fish eye: bulges the middle of the picture out, more with a higher value. */
public class FishEyeFilter extends ProgressFilter {

    public FishEyeFilter() {
        super(adjust("vec2 d = uv - 0.5;\n c = tex(0.5 + d * pow(min(length(d) * 1.4142, 1.0), intensity * 0.8));"));
    }
}
