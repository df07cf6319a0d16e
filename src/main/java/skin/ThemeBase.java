/*
 * Declares the colour and drawable queries a theme answers; AbstractTheme fills most of them in
 * from its night flag, leaving the primary colour to each theme.
 */
package skin;

import android.graphics.drawable.Drawable;

/**
 * The colours of an app theme (light or dark) that themed screens, dialogs and views read.
 */
public interface ThemeBase {

    boolean isDarkTheme();

    int getPrimaryColor();

    int getAccentColor();

    int getStatusBarColor();

    /** Colour multiplied into icons drawn on the theme's background. */
    int getFilterColor();

    int getTextColor();

    int getTitleColor();

    int getContentTextColor();

    int getDialogBackgroundColor();

    Drawable getDialogBackground();
}
