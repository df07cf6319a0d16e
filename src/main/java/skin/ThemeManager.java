/*
 * One shared instance forwards theme reads and writes to a replaceable ThemeProvider and fans
 * theme changes out to registered listeners. setTheme goes through the provider, which tells the
 * listeners through dispatchThemeChanged.
 */
package skin;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's theme provider and tells the registered views and screens when the theme
 * changes.
 */
public class ThemeManager {

    private static final ThemeManager sInstance = new ThemeManager();
    private final List<ThemeChangeListener> mListeners = new ArrayList<>();
    /**
     * Starts as theme.ThemeManager, a different class with the same simple name, until init puts
     * another provider in its place.
     */
    private ThemeProvider mThemeProvider = new theme.ThemeManager();

    public static ThemeManager getInstance() {
        return sInstance;
    }

    /**
     * @param dispatch whether the provider's theme is sent to the listeners at once
     */
    public void init(ThemeProvider provider, boolean dispatch) {
        this.mThemeProvider = provider;
        if (dispatch) {
            dispatchThemeChanged(provider.getTheme());
        }
    }

    public ThemeProvider getThemeProvider() {
        return mThemeProvider;
    }

    public ThemeBase getTheme() {
        return mThemeProvider.getTheme();
    }

    /** Makes {@code theme} the current one; the provider stores it and dispatches it. */
    public void setTheme(ThemeBase theme) {
        mThemeProvider.setTheme(theme);
    }

    public void addThemeListener(ThemeChangeListener listener) {
        // Duplicates are ignored, so a listener is called once per change however often it
        // registers.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeThemeListener(ThemeChangeListener listener) {
        mListeners.remove(listener);
    }

    public void dispatchThemeChanged(ThemeBase theme) {
        // Iterates over a copy, so a listener may add or remove listeners, itself included, during
        // its callback without a ConcurrentModificationException.
        for (ThemeChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onThemeChanged(theme);
        }
    }
}
