/*
 * Source of the current theme and its light and dark variants, held in ThemeManager's replaceable
 * provider slot.
 */
package skin;

/**
 * Supplies the app's current theme and its light and dark variants; ThemeManager asks it.
 */
public interface ThemeProvider {
    ThemeBase getTheme();

    /** Stores the theme as current and tells ThemeManager's listeners. */
    void setTheme(ThemeBase theme);

    ThemeBase getLightTheme();

    ThemeBase getDarkTheme();
}
