/*
 * Holds one theme as a mode and a color, and answers the skin framework's color and drawable
 * queries from them. Mode -1 marks the light theme and -15526890 the night theme, and most getters
 * branch on one of these two tests. Drawables are loaded through the application context from
 * ActivityMonitor. setColor derives the primary and accent colors, so it depends on the mode
 * already being set.
 */
package theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prisario.gallery.dialog.ThemeDrawables;
import com.lb.library.ActivityMonitor;

import res.DrawableLoader;
import skin.AbstractTheme;

public class ThemeStyle extends AbstractTheme {
    private int mode;
    private boolean enabled;
    private int color;
    private int primaryColor;
    private int accentColor;

    @Override
    public boolean isNightTheme() {
        return mode == -15526890;
    }

    @Override
    public boolean isDefaultTheme() {
        // A theme is default when its color is -1, as tested by ThemeManager.isDefaultMode.
        return ThemeManager.isDefaultMode(this.color);
    }

    @Override
    public boolean isLightTheme() {
        return mode == -1;
    }

    @Override
    public int getPrimaryColor() {
        // Night themes always report the same primary color, whatever setColor stored.
        return isNightTheme() ? -484559 : primaryColor;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getLineColor() {
        // Light-only checks take the second value for any mode other than -1. Night-only checks
        // use the day drawables for any mode other than -15526890. A mode that matches neither
        // mixes the two.
        return isLightTheme() ? -9079435 : -7105645;
    }

    @Override
    public Drawable getCheckboxDrawable() {
        return isNightTheme() ? DrawableLoader.getDrawable(ActivityMonitor.getInstance().getApplication().getApplicationContext(),
                ThemeDrawables.checkboxNight) : DrawableLoader.getDrawable(
                ActivityMonitor.getInstance().getApplication().getApplicationContext(),
                ThemeDrawables.checkbox);
    }

    @Override
    public boolean isLightStyle() {
        return isLightTheme();
    }

    public int getGridColor() {
        return isLightTheme() ? -1 : 449629388;
    }

    public int getDescribeColor() {
        return isLightTheme() ? -1052684 : 855638016;
    }

    public int getActiveColor() {
        // Default-colored themes use the derived primary color, and all others defer to
        // getBaseColor from AbstractTheme.
        return isDefaultTheme() ? getPrimaryColor() : getBaseColor();
    }

    public int getPaletteBackgroundColor() {
        return isLightTheme() ? -14934496 : -4802890;
    }

    public int getPressColor() {
        return isLightTheme() ? -302713612 : -16777216;
    }

    public int getDisabledTextColor() {
        return isLightTheme() ? -10461088 : -4210492;
    }

    public Drawable getSeekBarDrawable() {
        return isNightTheme() ? DrawableLoader.getDrawable(ActivityMonitor.getInstance().getApplication().getApplicationContext(),
                ThemeDrawables.seekBarNight) : DrawableLoader.getDrawable(
                ActivityMonitor.getInstance().getApplication().getApplicationContext(),
                ThemeDrawables.seekBar);
    }

    public int getButtonPressColor() {
        return isLightTheme() ? -1842205 : -16777216;
    }

    public int getButtonDisableColor() {
        return isLightTheme() ? -855310 : -13421773;
    }

    public int getButtonLineColor() {
        return isLightTheme() ? -9408400 : -10131864;
    }

    public int getButtonBackgroundColor() {
        return isLightTheme() ? -5855318 : -13421773;
    }

    public int getButtonBackgroundPressColor() {
        return isLightTheme() ? 218103808 : 352321535;
    }

    public int getButtonBadPressColor() {
        return isLightTheme() ? 1291845632 : 1728053247;
    }

    @Override
    public Drawable getSwitchThumbDrawable() {
        return isNightTheme() ? DrawableLoader.getDrawable(ActivityMonitor.getInstance().getApplication().getApplicationContext(),
                ThemeDrawables.switchThumbNight) : DrawableLoader.getDrawable(
                ActivityMonitor.getInstance().getApplication().getApplicationContext(),
                ThemeDrawables.switchThumb);
    }

    public Drawable getColorDrawable() {
        return new ColorDrawable(getColor());
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getDisabledThemeColor() {
        return ThemeManager.getDisabledColor(this.color);
    }

    public int getMode() {
        return mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ThemeStyle.class != o.getClass()) {
            return false;
        }
        ThemeStyle style = (ThemeStyle) o;
        // Equality uses only mode and color, matching hashCode. The derived colors and the enabled
        // flag are ignored.
        return this.mode == style.mode && this.color == style.color;
    }

    @Override
    public int hashCode() {
        // Computes 31 * mode + color, so equal styles get equal hashes.
        int result = this.mode;
        result = 31 * result + color;
        return result;
    }

    public int getButtonTextColor() {
        return isLightTheme() ? -14013910 : -1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setColor(int color) {
        this.color = color;
        // Reads the mode, so setMode must come first. Color -1 yields ThemeManager.DEFAULT_COLOR
        // as it reads at this moment. Otherwise night mode yields the fixed night primary, and any
        // other mode yields the color itself: mode -1 with color 5 gives primary 5.
        this.primaryColor = isDefaultTheme() ? ThemeManager.DEFAULT_COLOR : isNightTheme() ? -484559 : this.color;
        // The accent always mirrors the primary color.
        this.accentColor = this.primaryColor;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
