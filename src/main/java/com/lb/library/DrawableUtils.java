/*
 * Builds drawables in code from rounded GradientDrawables: plain rectangles, pressed or selected
 * selectors made through ColorUtils, a layered progress track, and tinted copies of resources.
 * Each call creates new drawable objects, so a result is not shared between views.
 */
package com.lb.library;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawables built in code: rounded rectangles, pressed selectors, progress bars and tinted icons.
 */
public class DrawableUtils {

    public static GradientDrawable createRoundRect(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Colour {@code normalColor}, and {@code pressedColor} while pressed or selected.
     */
    public static Drawable createPressedDrawable(int normalColor, int pressedColor) {
        return ColorUtils.createBackground(normalColor, pressedColor);
    }

    /**
     * A rounded rectangle in {@code color}; while pressed it is covered by {@code pressedOverlay}.
     */
    public static Drawable createSelector(int color, int pressedOverlay, float radius) {
        // The pressed state stacks the overlay on top of the base colour, so a translucent overlay
        // shades the base instead of replacing it.
        Drawable pressed = new LayerDrawable(new Drawable[]{createRoundRect(radius, color), createRoundRect(radius, pressedOverlay)});
        return ColorUtils.createDrawableSelector(createRoundRect(radius, color), pressed);
    }

    /**
     * A progress drawable for a ProgressBar or SeekBar: a rounded track with the progress part
     * clipped from the left.
     */
    public static Drawable createProgressDrawable(int backgroundColor, int progressColor, float radius) {
        // ClipDrawable shows part of its width according to its level (0 to 10000), which
        // ProgressBar sets from its progress. START anchors the shown part to the leading edge,
        // which is the right edge in RTL.
        ClipDrawable progress = new ClipDrawable(createRoundRect(radius, progressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{createRoundRect(radius, backgroundColor), progress});
        // These ids let ProgressBar find the track layer and the clipped progress layer.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    /**
     * The drawable resource tinted with {@code color}; the shared resource drawable is not changed.
     */
    public static Drawable getTintDrawable(Context context, int resId, int color) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable == null) {
            // Null when the resource gives no drawable.
            return null;
        }
        // mutate gives this drawable its own state, so the tint does not affect other drawables
        // loaded from the same resource; wrap makes setTint work on older platforms.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
