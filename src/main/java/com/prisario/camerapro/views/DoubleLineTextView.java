/*
 * Builds three children in code inside a vertical, centred LinearLayout: a value label, a value
 * icon and a name label taken from android:text. The value is shown either as text or as an icon,
 * never both, and the setters switch between them. Rotation turns the whole button.
 */
package com.prisario.camerapro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.photoeditor.myview.rotate.Rotatable;
import com.prisario.camerapro.views.rotate.RotateTextView;

/**
 * A manual-control button of two lines: the setting's current value (text or an icon) above its
 * name, which comes from android:text. It turns with the device.
 */
public class DoubleLineTextView extends LinearLayout implements Rotatable {
    private final TextView valueText;
    private final ImageView valueIcon;
    private final TextView nameText;

    public DoubleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Reads android:text into index 0 of the array; the array must be recycled after use.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence name = a.getText(0);
        a.recycle();
        // A RotateTextView, used only through the TextView interface.
        valueText = new RotateTextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueIcon = new ImageView(context);
        // Hidden at first, so the text value shows until setValueDrawable is called.
        valueIcon.setVisibility(GONE);
        nameText = new TextView(context);
        nameText.setGravity(Gravity.CENTER);
        nameText.setText(name);
        addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(nameText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setValueText(String text) {
        valueIcon.setVisibility(GONE);
        valueText.setVisibility(VISIBLE);
        valueText.setText(text);
    }

    public void setValueDrawable(int resId) {
        valueText.setVisibility(GONE);
        valueIcon.setVisibility(VISIBLE);
        valueIcon.setImageResource(resId);
    }

    public void setTextColor(int color) {
        valueText.setTextColor(color);
        nameText.setTextColor(color);
        // A colour filter tints the icon in the same colour as the two labels.
        valueIcon.setColorFilter(color);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Only the icon gets the selected state, for example for a state-dependent drawable.
        valueIcon.setSelected(selected);
    }

    @Override
    public void uiRotate(int degree, boolean animation) {
        if (animation) {
            animate().rotation(degree).setDuration(200).start();
        } else {
            setRotation(degree);
        }
    }
}
