/*
 * Holds the policy screen's settings with defaults: AppPrivacy.txt as the file name, a zero status
 * bar style, fixed translucent title and text colours, and no title or backgrounds. Only the
 * title, the two urls and the file name have setters, so the other values always keep their
 * defaults.
 */
package com.prisario.privacy;

import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * What PrivacyPolicyActivity shows: where the policy text is loaded from, the title and the
 * colours. Setters return this so calls can be chained.
 */
public class PrivacyPolicyParams {
    private String title;
    private String url;
    private String urlZh;
    private String fileName = "AppPrivacy.txt";
    private int statusBarStyle;
    private int titleColor = 0xDE000000;
    private int textColor = 0x8A000000;
    private Drawable titleBackground;
    private Drawable contentBackground;

    public String getTitle() {
        return title;
    }

    public PrivacyPolicyParams setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The Chinese text where one is given and the device language is Chinese.
     */
    public String getUrl() {
        // Only the language is compared, so any Chinese locale, zh_TW as well as zh_CN, takes
        // urlZh. A null urlZh falls back to url, which may itself be null.
        if (urlZh != null && "zh".equals(Locale.getDefault().getLanguage())) {
            return urlZh;
        }
        return url;
    }

    public PrivacyPolicyParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public PrivacyPolicyParams setUrlZh(String urlZh) {
        this.urlZh = urlZh;
        return this;
    }

    public PrivacyPolicyParams setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * The file name of the policy text on the policy server, used when no url is given.
     */
    public String getLoadOption() {
        return fileName;
    }

    public int getStatusBarStyle() {
        return statusBarStyle;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getTitleBackground() {
        return titleBackground;
    }

    public Drawable getContentBackground() {
        return contentBackground;
    }
}
