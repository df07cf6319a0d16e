/*
 * Holds one text style as plain data: a preview icon id and the ColorEntity values for the text,
 * its border and its shadow. The constructor sets all four once and they never change. The getters
 * return exactly what was passed in, null included.
 */
package com.prisario.photoeditor.entity;

import color.ColorEntity;

/**
 * A ready-made text style: text, border and shadow colours applied together, shown by its
 * preview icon.
 */
public class TextConfig {
    private final int previewIcon;
    private final ColorEntity textColor;
    private final ColorEntity borderColor;
    private final ColorEntity shadowColor;

    public TextConfig(int previewIcon, ColorEntity textColor, ColorEntity borderColor, ColorEntity shadowColor) {
        this.previewIcon = previewIcon;
        this.textColor = textColor;
        this.borderColor = borderColor;
        this.shadowColor = shadowColor;
    }

    public int getPreviewIcon() {
        return previewIcon;
    }

    public ColorEntity getTextColor() {
        return textColor;
    }

    public ColorEntity getBorderColor() {
        return borderColor;
    }

    public ColorEntity getShadowColor() {
        return shadowColor;
    }
}
