/*
 * Stores the app tag and four colour values in one process-wide instance. Each setter returns that
 * same instance, so calls chain as getInstance().setAppTag(...).setThemeColor(...).
 */
package core.lib.config.builder;

/**
 * App-wide settings collected at start-up: the app tag and the theme colours.
 */
public class AppConfigBuilder {
    /**
     * Created when the class loads, so every caller sees the same instance and its values. Colours
     * that are never set stay 0.
     */
    private static final AppConfigBuilder sInstance = new AppConfigBuilder();
    private String appTag;
    private int themeColor;
    private int textColor;
    private int backgroundColor;
    private int accentColor;

    public static AppConfigBuilder getInstance() {
        return sInstance;
    }

    public AppConfigBuilder setAppTag(String appTag) {
        this.appTag = appTag;
        return this;
    }

    public AppConfigBuilder setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    public AppConfigBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public AppConfigBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public AppConfigBuilder setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }
}
