/*
 * Builds a CommenMaterialDialog builder pre-filled with the current theme's dialog background,
 * title, message and button colours, and returns it unbuilt so callers can add their own content.
 */
package com.prisario.photoeditor.gallery.dialog;

import android.app.Activity;

import androidx.appcompat.content.res.AppCompatResources;

import com.lb.library.dialog.CommenMaterialDialog;
import skin.ThemeBase;
import skin.ThemeManager;

import photo.selfie.beauty.candy.camera.R;

/**
 * 统一设置Dialog样式
 */
public class ThemedDialogs {
    /**
     * 获取统一style的CommenMaterialDialog.Builder对象
     */
    public static CommenMaterialDialog.Builder createThemedBuilder(Activity activity) {

        // The theme is read on every call, so a builder made after a theme change picks up the new
        // colours.
        ThemeBase theme = ThemeManager.getInstance().getTheme();
        CommenMaterialDialog.Builder builder = CommenMaterialDialog.Builder.create(activity);
        builder.backgroundColor = theme.getDialogBackgroundColor();
        builder.titleColor = theme.getTitleColor();
        // Outside touches do not close the dialog, while cancelable stays true.
        builder.cancelOnTouchOutside = false;
        builder.messageTextSize = activity.getResources().getDimension(R.dimen.font_size_small);
        builder.cancelOnTouchOutside = false;
        builder.cancelable = true;
        // All three buttons share the accent colour and the same click-background drawable
        // resource.
        int color = theme.getAccentColor();
        builder.positiveButtonTextColor = color;
        builder.negativeButtonTextColor = color;
        builder.neutralButtonTextColor = color;
        builder.messageColor = theme.getContentTextColor();
        builder.positiveButtonBackground = AppCompatResources.getDrawable(activity, R.drawable.square_click_bg_selector);
        builder.negativeButtonBackground = AppCompatResources.getDrawable(activity, R.drawable.square_click_bg_selector);
        builder.neutralButtonBackground = AppCompatResources.getDrawable(activity, R.drawable.square_click_bg_selector);
        return builder;
    }

}
