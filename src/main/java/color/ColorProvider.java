/*
 * Serves the text colour panels from two fixed tables through a lazily created, synchronized
 * singleton. Each getColors call builds a fresh list of new ColorEntity values.
 */
package color;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in colours and gradients offered by the text colour panels.
 */
public class ColorProvider {
    /**
     * Twenty plain colours; each one becomes an entity whose start and end are the same.
     */
    private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A,
            0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548};
    /**
     * Ten start and end pairs, turned into entities in the same order.
     */
    private static final int[][] GRADIENTS = {{0xFFFF5F6D, 0xFFFFC371}, {0xFF2193B0, 0xFF6DD5ED}, {0xFFCC2B5E, 0xFF753A88},
            {0xFF42275A, 0xFF734B6D}, {0xFF56AB2F, 0xFFA8E063}, {0xFFF7971E, 0xFFFFD200}, {0xFF00C6FF, 0xFF0072FF},
            {0xFFFC466B, 0xFF3F5EFB}, {0xFF11998E, 0xFF38EF7D}, {0xFFEE0979, 0xFFFF6A00}};
    private static ColorProvider sInstance;

    public static synchronized ColorProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ColorProvider();
        }
        return sInstance;
    }

    public List<ColorEntity> getColors(ColorType type) {
        List<ColorEntity> list = new ArrayList<>();
        // Any type other than COLOR, null included, gets the gradients.
        if (type == ColorType.COLOR) {
            for (int color : COLORS) {
                list.add(new ColorEntity(color, color));
            }
        } else {
            for (int[] gradient : GRADIENTS) {
                list.add(new ColorEntity(gradient[0], gradient[1]));
            }
        }
        return list;
    }
}
