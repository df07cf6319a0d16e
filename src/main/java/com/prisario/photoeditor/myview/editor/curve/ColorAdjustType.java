/*
 * Keys for the four independent point lists and output tables of the curve editor.
 */
package com.prisario.photoeditor.myview.editor.curve;

/**
 * The curve edited in {@link CurveView}: all channels (luminance) or one colour channel.
 */
public enum ColorAdjustType {
    RGB, R, G, B
}
