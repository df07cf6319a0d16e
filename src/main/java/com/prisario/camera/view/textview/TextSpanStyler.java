/*
 * A lazily created singleton that joins a title and a summary into one two-line SpannableString
 * and sets it on a TextView. The span objects are built once, with sizes converted from sp using
 * the application's display density, and are reused for every call. applyStyle chooses the color
 * spans by the dark flag of ThemeManager's current theme, so it must run again after a theme
 * change for the colors to update.
 */
package com.prisario.camera.view.textview;

import android.app.Application;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lb.library.ActivityMonitor;
import com.lb.library.DensityUtils;

import theme.ThemeStyle;
import skin.ThemeManager;

public class TextSpanStyler {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile TextSpanStyler instance;

    private final ForegroundColorSpan dimWhiteSpan;
    private final ForegroundColorSpan whiteSpan;
    private final ForegroundColorSpan blackDimSpan;
    private final ForegroundColorSpan grayColorSpan;
    private final AbsoluteSizeSpan titleSizeSpan;
    private final SpacingSpan spacingSpan;
    private final AbsoluteSizeSpan summarySizeSpan;

    public static TextSpanStyler getInstance() {
        if (instance == null) {
            synchronized (TextSpanStyler.class) {
                if (instance == null) {
                    instance = new TextSpanStyler();
                }
            }
        }
        return instance;
    }

    private TextSpanStyler() {
        // The sp sizes below are converted once, here, with the application's density and are not
        // recomputed afterwards.
        Application application = ActivityMonitor.getInstance().getApplication();

        dimWhiteSpan = new ForegroundColorSpan(0xDE000000);
        whiteSpan = new ForegroundColorSpan(0xFFFFFFFF);

        titleSizeSpan = new AbsoluteSizeSpan(DensityUtils.sp2px(application, 16));
        spacingSpan = new SpacingSpan(4);
        blackDimSpan = new ForegroundColorSpan(0x80000000);
        grayColorSpan = new ForegroundColorSpan(0xFF939393);
        summarySizeSpan = new AbsoluteSizeSpan(DensityUtils.sp2px(application, 14));
    }


    /**
     * text1 must not be null, because its length is read.
     */
    public void applyStyle(TextView textView, String text1, String text2) {
        ThemeStyle themeStyle = (ThemeStyle) ThemeManager.getInstance().getTheme();

        // The title covers [0, length), and the summary starts after the newline at length + 1.
        // E.g. "Grid" and "Off" give the string "Grid\nOff", with the title at 0–4 and the summary
        // at 5–8.
        int length = text1.length();
        SpannableString spannableString = new SpannableString(text1 + "\n" + text2);

        //设置主标题不同透明度
        spannableString.setSpan(themeStyle.isDarkTheme() ? whiteSpan : dimWhiteSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置主标题字体大小
        spannableString.setSpan(titleSizeSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 换行行间距的设置
        spannableString.setSpan(spacingSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置补充信息的颜色
        spannableString.setSpan(themeStyle.isDarkTheme() ? grayColorSpan : blackDimSpan, length + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置补充信息的大小
        spannableString.setSpan(summarySizeSpan, length + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
}
