/*
 * Text view that shows a title and a summary as two styled lines. It reads both strings from XML
 * attributes at inflation and later from its setters, then hands them to the shared
 * SummaryTextStyler to build the styled text. Styling runs only when both strings are non-null;
 * until then the view keeps whatever text the superclass set.
 */
package com.prisario.photoeditor.myview.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import styleable.StyleableAttrs;

public class SettingTextView extends AppCompatTextView {
    /**
     * Last title and summary supplied. Every change re-applies styling, but only when both are
     * present.
     */
    private String text1;
    private String text2;

    public SettingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is read as the title and index 1 as the summary, so the order in
        // StyleableAttrs.SettingTextView must match.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.SettingTextView);
        text1 = typedArray.getString(0);
        text2 = typedArray.getString(1);
        typedArray.recycle();
        if (text1 != null && text2 != null)
            SummaryTextStyler.getInstance().applyStyle(this, text1, text2);
    }

    /**
     * Keeps the current title. If no title has been set yet, the summary is stored and nothing
     * visible changes.
     */
    public void setSummaryText(String text2) {
        this.text2 = text2;
        if (text1 != null && text2 != null)
            SummaryTextStyler.getInstance().applyStyle(this, text1, text2);
    }

    /**
     * This two-argument overload is separate from TextView's own setText. It stores both strings
     * before restyling, so a later setSummaryText reuses this title.
     */
    public void setText(String text1, String text2) {
        this.text1 = text1;
        this.text2 = text2;
        if (text1 != null && text2 != null)
            SummaryTextStyler.getInstance().applyStyle(this, text1, text2);
    }
}
