/*
 * Derives a theme's shared colours from a few answers each subclass gives: whether it is night,
 * default or light, its own colour and its drawables. Night themes get a near-black background,
 * white text and a darker dialog; all others a white background and black text at reduced alpha.
 * The primary colour, which several of these fall back to, comes from ThemeBase and is supplied by
 * the subclass.
 */
package skin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

/**
 * Base of the app's themes: a theme says whether it is the night, light or default one and gives
 * its own colour and drawables; the shared colours (text, background, dialog) follow from night or
 * not.
 */
public abstract class AbstractTheme implements ThemeBase {
    /**
     * Serves as both the night background and the night status bar colour, so the bar blends with
     * the screen.
     */
    private static final int NIGHT_BACKGROUND = 0xFF131316;

    public abstract boolean isNightTheme();

    public abstract boolean isDefaultTheme();

    public abstract boolean isLightTheme();

    public abstract boolean isLightStyle();

    /** The colour the theme was made with (-1 for the default one). */
    public abstract int getColor();

    public abstract int getLineColor();

    public abstract Drawable getCheckboxDrawable();

    public abstract Drawable getSwitchThumbDrawable();

    @Override
    public boolean isDarkTheme() {
        return isNightTheme();
    }

    /** The theme's own colour, or the primary colour for the default theme. */
    public int getBaseColor() {
        return isDefaultTheme() ? getPrimaryColor() : getColor();
    }

    public int getBackgroundColor() {
        return isNightTheme() ? NIGHT_BACKGROUND : Color.WHITE;
    }

    /** Added onto dividers and panels so they stand out from the background. */
    public int getOverlayColor() {
        // 0 is fully transparent, so themes other than night add nothing.
        return isNightTheme() ? 0x33333333 : 0;
    }

    @Override
    public int getAccentColor() {
        return getPrimaryColor();
    }

    @Override
    public int getStatusBarColor() {
        return isNightTheme() ? NIGHT_BACKGROUND : getPrimaryColor();
    }

    /** Dark status bar icons when the status bar colour is light. */
    public boolean isLightStatusBar() {
        // Example: a white status bar has luminance 1.0, above 0.5, so this is true and the icons
        // turn dark; the night background is far below 0.5, so false.
        return ColorUtils.calculateLuminance(getStatusBarColor()) > 0.5;
    }

    @Override
    public int getFilterColor() {
        return isNightTheme() ? Color.WHITE : 0xFF333333;
    }

    @Override
    public int getTextColor() {
        // 0xDE000000 is black with alpha 0xDE, so text outside night themes is slightly
        // see-through rather than pure black.
        return isNightTheme() ? Color.WHITE : 0xDE000000;
    }

    @Override
    public int getTitleColor() {
        return getTextColor();
    }

    @Override
    public int getContentTextColor() {
        return isNightTheme() ? 0xB3FFFFFF : 0x8A000000;
    }

    @Override
    public int getDialogBackgroundColor() {
        return isNightTheme() ? 0xFF26262A : Color.WHITE;
    }

    @Override
    public Drawable getDialogBackground() {
        return new ColorDrawable(getDialogBackgroundColor());
    }
}
