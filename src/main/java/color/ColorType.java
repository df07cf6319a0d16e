/*
 * Two constants that select between the plain and the gradient colour list.
 */
package color;

/**
 * The two colour lists of {@link ColorProvider}.
 */
public enum ColorType {
    COLOR, GRADIENT_COLOR
}
