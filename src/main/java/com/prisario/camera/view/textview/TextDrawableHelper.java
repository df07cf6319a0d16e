/*
 * Reads the AppCompat compound-drawable and drawable-tint attributes from a layout and applies
 * them to the wrapped TextView. loadFromAttributes resolves the six drawable slots, passes them to
 * applyCompoundDrawables, and then sets any tint list and tint mode. A slot with no attribute
 * keeps whatever drawable the view already holds, so drawables set on the view before the call
 * survive it.
 */
package com.prisario.camera.view.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import androidx.appcompat.R;

class TextDrawableHelper {

    private final TextView view;

    TextDrawableHelper(TextView view) {
        this.view = view;
    }

    @SuppressLint("NewApi")
    void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        final Context context = view.getContext();
        final AppCompatDrawableManager drawableManager = AppCompatDrawableManager.get();
        // This first array is used only to record attribute data for view inspection; none of its
        // values are read here.
        final TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.AppCompatTextHelper,
                defStyleAttr, 0);
        ViewCompat.saveAttributeDataForStyleable(this.view, this.view.getContext(), R.styleable.AppCompatTextHelper,
                attrs, a.getWrappedTypeArray(), defStyleAttr, 0);

        // A second array over AppCompatTextView's styleable supplies the drawable and tint
        // attributes. It is obtained without a defStyleAttr, so only the layout attributes and the
        // theme are consulted.
        final TintTypedArray atrs = TintTypedArray.obtainStyledAttributes(
                context, attrs, R.styleable.AppCompatTextView);
        // -1 marks a missing attribute, which turns the slot into null. applyCompoundDrawables
        // then keeps the view's existing drawable for that slot.
        final int drawableLeftId = atrs.getResourceId(R.styleable.AppCompatTextView_drawableLeftCompat, -1);
        final Drawable drawableLeft = drawableLeftId != -1
                ? drawableManager.getDrawable(context, drawableLeftId) : null;

        final int drawableTopId = atrs.getResourceId(R.styleable.AppCompatTextView_drawableTopCompat, -1);
        final Drawable drawableTop = drawableTopId != -1
                ? drawableManager.getDrawable(context, drawableTopId) : null;

        final int drawableRightId = atrs.getResourceId(R.styleable.AppCompatTextView_drawableRightCompat, -1);
        final Drawable drawableRight = drawableRightId != -1
                ? drawableManager.getDrawable(context, drawableRightId) : null;

        final int drawableBottomId = atrs.getResourceId(R.styleable.AppCompatTextView_drawableBottomCompat, -1);
        final Drawable drawableBottom = drawableBottomId != -1
                ? drawableManager.getDrawable(context, drawableBottomId) : null;

        final int drawableStartId = atrs.getResourceId(R.styleable.AppCompatTextView_drawableStartCompat, -1);
        final Drawable drawableStart = drawableStartId != -1
                ? drawableManager.getDrawable(context, drawableStartId) : null;

        final int drawableEndId = atrs.getResourceId(R.styleable.AppCompatTextView_drawableEndCompat, -1);
        final Drawable drawableEnd = drawableEndId != -1
                ? drawableManager.getDrawable(context, drawableEndId) : null;
        applyCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom, drawableStart, drawableEnd);

        // Tint is set only after the drawables are in place, so it reaches both the new and the
        // retained ones.
        if (atrs.hasValue(R.styleable.AppCompatTextView_drawableTint)) {
            final ColorStateList tintList = atrs.getColorStateList(R.styleable.AppCompatTextView_drawableTint);
            TextViewCompat.setCompoundDrawableTintList(this.view, tintList);
        }
        if (atrs.hasValue(R.styleable.AppCompatTextView_drawableTintMode)) {
            // The stored int is parsed into a PorterDuff mode; an unrecognised value yields the
            // null default passed in.
            final PorterDuff.Mode tintMode = DrawableUtils.parseTintMode(atrs.getInt(R.styleable.AppCompatTextView_drawableTintMode, -1), null);
            TextViewCompat.setCompoundDrawableTintMode(this.view, tintMode);
        }
        atrs.recycle();
    }

    /**
     * Start and end take precedence. If either one is given on API 17+, the relative setter is
     * used and left and right are ignored. Otherwise left, top, right and bottom are applied.
     * Every null argument falls back to the drawable currently in that slot.
     */
    private void applyCompoundDrawables(Drawable drawableLeft, Drawable drawableTop, Drawable drawableRight, Drawable drawableBottom, Drawable drawableStart, Drawable drawableEnd) {
        if (Build.VERSION.SDK_INT >= 17 && (drawableStart != null || drawableEnd != null)) {
            final Drawable[] existingRelativeDrawables = view.getCompoundDrawablesRelative();
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    drawableStart != null ? drawableStart : existingRelativeDrawables[0],
                    drawableTop != null ? drawableTop : existingRelativeDrawables[1],
                    drawableEnd != null ? drawableEnd : existingRelativeDrawables[2],
                    drawableBottom != null ? drawableBottom : existingRelativeDrawables[3]);
        } else if (drawableLeft != null || drawableTop != null || drawableRight != null || drawableBottom != null) {
            if (Build.VERSION.SDK_INT >= 17) {
                final Drawable[] existingRelativeDrawables = view.getCompoundDrawablesRelative();
                // The absolute setter would overwrite relative start and end drawables. So when
                // the view already has one, only top and bottom are replaced and any left or right
                // from the attributes is dropped. E.g. an existing start icon plus
                // drawableTopCompat keeps the start icon and sets the new top.
                if (existingRelativeDrawables[0] != null || existingRelativeDrawables[2] != null) {
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(existingRelativeDrawables[0],
                            drawableTop != null ? drawableTop : existingRelativeDrawables[1],
                            existingRelativeDrawables[2],
                            drawableBottom != null ? drawableBottom : existingRelativeDrawables[3]);
                    return;
                }
            }
            // Reached below API 17, or when the view has no relative start or end drawable.
            final Drawable[] existingDrawables = view.getCompoundDrawables();
            view.setCompoundDrawablesWithIntrinsicBounds(
                    drawableLeft != null ? drawableLeft : existingDrawables[0],
                    drawableTop != null ? drawableTop : existingDrawables[1],
                    drawableRight != null ? drawableRight : existingDrawables[2],
                    drawableBottom != null ? drawableBottom : existingDrawables[3]);
        }
    }
}
