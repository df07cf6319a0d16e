/*
 * Called by ThemeManager, with the new theme, for each registered listener.
 */
package skin;

/**
 * A view or screen that recolours itself when the app theme changes.
 */
public interface ThemeChangeListener {
    void onThemeChanged(ThemeBase theme);
}
