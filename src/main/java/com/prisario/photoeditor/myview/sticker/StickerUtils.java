/*
 * Static text helpers for text stickers: alpha packing into a color, an outer blur span, case
 * changes, per-character palette coloring and multi-line width measurement.
 */
package com.prisario.photoeditor.myview.sticker;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.MaskFilterSpan;

public class StickerUtils {
    /**
     * Fixed palette cycled by applyRainbowColors.
     */
    private static int[] colors = new int[]{-8696341, -13771400, -42939, -5996809, -6400, -1554853, -13910559, -31476};

    /**
     * alpha is the alpha fraction, clamped to 0..1, and color supplies the RGB. (0.5f, 0xFF112233) gives
     * 0x7F112233.
     */
    public static int applyAlpha(float alpha, int color) {
        // The color's low 24 bits are masked first so any old alpha is dropped before the new
        // alpha byte is added on top.
        return (Math.min(255, Math.max(0, (int) (alpha * 255.0f))) << 24) + (color & 16777215);
    }

    public static SpannableString createBlurredText(CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        // The span covers every character and blurs outside the glyph edges with radius 5.
        spannableString.setSpan(new MaskFilterSpan(new BlurMaskFilter(5f, BlurMaskFilter.Blur.OUTER)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static String changeCase(int type, String text) {
        switch (type) {
            case 0://正常
                return text;
            case 1://大写
                return text.toUpperCase();
            case 2://小写
                return text.toLowerCase();
            case 3://大小写
                // Only ASCII letters change, using the 32 offset between the ranges: the first is
                // uppercased and the rest lowercased, so hELLO wORLD becomes Hello world.
                char[] ch = text.toCharArray();
                for (int i = 0; i < ch.length; i++) {
                    if (i == 0) {
                        if (ch[i] >= 'a' && ch[i] <= 'z') {
                            ch[i] -= 32;
                        }
                    } else {
                        if (ch[i] >= 'A' && ch[i] <= 'Z') {
                            ch[i] += 32;
                        }
                    }
                }
                return String.valueOf(ch);
            // An unknown type returns an empty string, not the input.
            default:
                return "";
        }
    }

    public static void applyRainbowColors(SpannableString ss) {
        for (int i = 0; i < ss.length(); i++) {
            // Character i takes colors[i % colors.length], so the ninth character reuses the first
            // color.
            ss.setSpan(new ForegroundColorSpan(colors[i % (colors.length)]), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public static float measureMaxLineWidth(Paint mTextPaint, String mText) {
        float max = 0;
        // split drops trailing empty lines, and empty text yields one empty line measured as 0, so
        // the result is never negative.
        for (String line : mText.split("\n")) {
            float width = mTextPaint.measureText(line);
            if (width > max) {
                max = width;
            }
        }
        return max;
    }
}
