/*
 * A SwitchCompat whose two-part text (a title with a summary under it) is styled by the shared
 * SummaryTextStyler. Settings switches thus look like the other settings rows.
 */
package com.prisario.photoeditor.myview.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off row of the settings screens: its text is the setting's label, the switch its value.
 */
public class SettingSwitch extends SwitchCompat {

    public SettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the title and, under it, the summary (styled as in {@link SettingTextView}).
     */
    public void setText(String title, String summary) {
        // Sets this switch's text through the styler, not by setting it directly here.
        SummaryTextStyler.getInstance().applyStyle(this, title, summary);
    }
}
