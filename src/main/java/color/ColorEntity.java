/*
 * Immutable value holding two colour ints. Equality and hashing both use exactly this pair, so
 * equal entities act as one key in sets and maps.
 */
package color;

/**
 * A plain colour (start equals end) or a two-colour gradient.
 */
public class ColorEntity {
    private final int startColor;
    private final int endColor;

    public ColorEntity(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColorEntity)) {
            return false;
        }
        ColorEntity other = (ColorEntity) o;
        return startColor == other.startColor && endColor == other.endColor;
    }

    @Override
    public int hashCode() {
        // Int overflow just wraps, and equal pairs still hash alike.
        return 31 * startColor + endColor;
    }
}
