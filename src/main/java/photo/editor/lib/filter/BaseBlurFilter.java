/*
 * Builds a fragment shader from two pieces that subclasses supply: an effect snippet that computes
 * e, and a distance expression. The template mixes the original colour c toward e with smoothstep
 * between radius and radius * 1.5 + 0.02, so the edge fades instead of cutting off. centerX,
 * centerY and radius mirror the center and radius uniforms; move and scale change the fields and
 * push them to the shader.
 */
package photo.editor.lib.filter;

import filter.GpuFilter;

/**
 * A focus effect of the blur screen: the picture stays sharp near a centre (a circle or a band)
 * and gets the effect away from it. Dragging moves the centre, pinching resizes the sharp part,
 * and the seek bar sets the strength through setIntensity; the value is only the bar's position.
 */
public class BaseBlurFilter extends GpuFilter {

    /** A blur of 5 x 5 samples whose spread grows with intensity (0 to 100). */
    protected static final String BLUR = "vec3 e = vec3(0.0);\n"
            + " vec2 s = texelSize * (1.0 + intensity * 0.08);\n"
            + " for (int i = -2; i <= 2; i++) {\n  for (int j = -2; j <= 2; j++) {\n"
            + "   e += tex(uv + vec2(float(i), float(j)) * s);\n  }\n }\n e /= 25.0;";

    private float centerX = 0.5f;
    private float centerY = 0.5f;
    /**
     * In the units of the distance expression; scale keeps it between 0.02 and 1.
     */
    private float radius = 0.25f;

    /**
     * @param distance a GLSL expression for how far uv is from the sharp part, in picture widths
     * @param effect   GLSL that sets vec3 e to the effect at uv
     */
    protected BaseBlurFilter(String distance, String effect, float intensity) {
        // With radius 0.25 the effect begins at distance 0.25 and is at full strength from 0.395
        // on.
        super(adjust("uniform vec2 center;\nuniform float radius;\n", effect
                + "\n float d = " + distance + ";\n c = mix(c, e, smoothstep(radius, radius * 1.5 + 0.02, d));"), 50);
        // The intensity is set here because onValueChanged passes nothing to the shader.
        setIntensity(intensity);
        setUniform("center", centerX, centerY);
        setUniform("radius", radius);
    }

    public void setIntensity(float intensity) {
        setUniform("intensity", intensity);
    }

    /**
     * Left empty, so the seek bar value never reaches the shader; the strength changes only
     * through setIntensity.
     */
    @Override
    protected void onValueChanged(int value) {
    }

    /** Moves the centre against a scroll distance in pixels of the view. */
    public void move(float distanceX, float distanceY) {
        // A scroll of 108 pixels on a 1080-wide output lowers centerX by 0.1, and the result is
        // clamped to 0 through 1.
        centerX = Math.max(0f, Math.min(1f, centerX - distanceX / getOutputWidth()));
        centerY = Math.max(0f, Math.min(1f, centerY - distanceY / getOutputHeight()));
        setUniform("center", centerX, centerY);
    }

    /** Grows (or with a negative change shrinks) the sharp part by the given fraction. */
    public void scale(float change) {
        // A change of 0.2 turns 0.25 into 0.3; repeated shrinking stops at 0.02, so the radius
        // never reaches 0.
        radius = Math.max(0.02f, Math.min(1f, radius * (1f + change)));
        setUniform("radius", radius);
    }
}
