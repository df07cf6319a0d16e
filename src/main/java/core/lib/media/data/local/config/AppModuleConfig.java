/*
 * An immutable bundle of four colour ints and one flag, set once in the constructor and only read
 * afterwards.
 */
package core.lib.media.data.local.config;

/**
 * Colours and switches of the app's feature modules (gallery, editors).
 */
public class AppModuleConfig {
    /**
     * Colours are packed ARGB ints, as the 0xFF-prefixed values passed by DefaultModuleConfig
     * show.
     */
    private final int themeColor;
    private final int textColor;
    private final int backgroundColor;
    private final int accentColor;
    /**
     * When true, the colour getters still return their values; the flag only tells modules not to
     * offer colour choices.
     */
    private final boolean colorDisabled;

    public AppModuleConfig(int themeColor, int textColor, int backgroundColor, int accentColor, boolean colorDisabled) {
        this.themeColor = themeColor;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        this.colorDisabled = colorDisabled;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    /**
     * True when the modules must not offer colour choices.
     */
    public boolean isColorDisabled() {
        return colorDisabled;
    }
}
