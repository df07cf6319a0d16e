/*
 * Supplies the app's theme to the skin framework. It builds a light and a dark ThemeStyle on
 * demand, remembers the chosen theme, persists its night flag in GallerySettings and broadcasts
 * changes through skin.ThemeManager.
 */
package theme;

import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.lb.library.ActivityMonitor;

import photo.selfie.beauty.candy.camera.R;
import skin.ThemeBase;
import skin.ThemeProvider;

/**
 * 主题的管理类
 */
public class ThemeManager implements ThemeProvider {
    /**
     * Static, and replaced by the activity_theme resource when a ThemeManager is built while the
     * application is available. ThemeStyle.setColor reads it for default-colored themes.
     */
    public static int DEFAULT_COLOR = -484559;

    private ThemeStyle lightTheme;
    private ThemeStyle darkTheme;
    private ThemeStyle currentTheme;

    public static int getDisabledColor(int primaryColor) {
        // Returns one fixed value, whatever color is passed.
        return -6184543;
    }

    public ThemeManager() {
        if (ActivityMonitor.getInstance().getApplication() != null) {
            DEFAULT_COLOR = ActivityMonitor.getInstance().getApplication().getResources()
                    .getColor(R.color.activity_theme);
        }
    }

    public static boolean isDefaultMode(int color) {
        return color == -1;
    }

    @Override
    public void setTheme(ThemeBase themeBase) {
        lightTheme = (ThemeStyle) themeBase;
        // The theme is cached as currentTheme only when it is light, so getLightTheme returns it
        // later.
        GallerySettings.getInstance().setNightMode(lightTheme.isNightTheme());
        if (lightTheme.isLightTheme()) {
            currentTheme = lightTheme;
        }
        skin.ThemeManager.getInstance().dispatchThemeChanged(lightTheme);
    }

    @Override
    public ThemeBase getTheme() {
        if (lightTheme == null) {
            // The first call chooses light or dark from the persisted night flag.
            lightTheme = GallerySettings.getInstance().isNightMode() ? getDarkTheme() : getLightTheme();
        }
        return lightTheme;
    }

    public ThemeStyle getLightTheme() {
        if (currentTheme == null) {
            ThemeStyle tmpTheme = new ThemeStyle();
            // Mode is set before color because ThemeStyle.setColor reads the mode. Color -1 marks
            // the default theme, so its primary color becomes DEFAULT_COLOR.
            tmpTheme.setMode(-1);
            tmpTheme.setColor(-1);
            currentTheme = tmpTheme;
        }
        return currentTheme;
    }

    public ThemeStyle getDarkTheme() {
        if (darkTheme == null) {
            darkTheme = new ThemeStyle();
            darkTheme.setMode(-15526890);
            darkTheme.setColor(-15526890);
        }
        return darkTheme;
    }
}
