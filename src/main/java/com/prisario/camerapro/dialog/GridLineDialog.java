/*
 * Shows a settings dialog with a grid of line-style choices, marks the stored choice, and saves
 * whichever one the user taps. The constructor builds and displays the dialog at once, then
 * selects the option whose numeric String tag matches the line type in CameraPreferences. onClick
 * saves the tapped option's tag, passes the listener a readable summary from getSummaryText, and
 * closes the dialog.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import app.camera.CameraPreferences;

import photo.selfie.beauty.candy.camera.R;

import skin.ThemeManager;

public class GridLineDialog extends RtlAlertDialog implements View.OnClickListener {
    /**
     * Receives the summary string of the chosen option; when null, the choice is still saved.
     */
    protected OnValueSelectedListener selectorListener;
    private final ViewGroup contentView;
    private final AlertDialog dialog;

    public GridLineDialog(Context context, OnValueSelectedListener selectorListener) {
        super(context, ThemeManager.getInstance().getTheme().isDarkTheme() ? R.style.SettingDialogThemeNight : R.style.SettingDialogTheme);
        this.selectorListener = selectorListener;
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_grid_line_content_view, null);
        // The chained calls end in show(), so the dialog is already visible when the constructor
        // returns; the returned AlertDialog is kept so onClick can dismiss it.
        dialog = setTitle(R.string.setting_grid_lines_primary_text).setView(contentView).setNegativeButton(R.string.cancel, null).show();
        AppCompatImageView uiGridLineOff = contentView.findViewById(R.id.grid_line_off);
        AppCompatImageView uiGridLine1 = contentView.findViewById(R.id.grid_line1);
        AppCompatImageView uiGridLine2 = contentView.findViewById(R.id.grid_line2);
        AppCompatImageView uiGridLine3 = contentView.findViewById(R.id.grid_line3);
        AppCompatImageView uiGridLine4 = contentView.findViewById(R.id.grid_line4);
        AppCompatImageView uiGridLine5 = contentView.findViewById(R.id.grid_line5);
        AppCompatImageView uiGridLine6 = contentView.findViewById(R.id.grid_line6);
        AppCompatImageView uiGridLine7 = contentView.findViewById(R.id.grid_line7);
        AppCompatImageView uiGridLine8 = contentView.findViewById(R.id.grid_line8);
        AppCompatImageView uiGridLine9 = contentView.findViewById(R.id.grid_line9);
        uiGridLineOff.setOnClickListener(this);
        uiGridLine1.setOnClickListener(this);
        uiGridLine2.setOnClickListener(this);
        uiGridLine3.setOnClickListener(this);
        uiGridLine4.setOnClickListener(this);
        uiGridLine5.setOnClickListener(this);
        uiGridLine6.setOnClickListener(this);
        uiGridLine7.setOnClickListener(this);
        uiGridLine8.setOnClickListener(this);
        uiGridLine9.setOnClickListener(this);
        // Every direct child of contentView needs a String tag that parses as an int, or parseInt
        // throws here; only a child whose tag equals the stored type is selected, so nothing is
        // selected if no tag matches.
        int lineType = CameraPreferences.getInstance().getLineType();
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = contentView.getChildAt(i);
            int index = Integer.parseInt((String) childView.getTag());
            if (index == lineType) {
                childView.setSelected(true);
            }
        }
    }

    /**
     * Types 5 to 7 map to summaries 7 to 9 and types 8 and 9 to summaries 5 and 6, so type 5
     * yields setting_grid_summary_text7; any value outside 1 to 9, including 0, yields the off
     * summary.
     */
    public static int getSummaryText(int type) {
        if (type == 1) {
            return R.string.setting_grid_summary_text1;
        }
        if (type == 2) {
            return R.string.setting_grid_summary_text2;
        }
        if (type == 3) {
            return R.string.setting_grid_summary_text3;
        }
        if (type == 4) {
            return R.string.setting_grid_summary_text4;
        }
        if (type == 5) {
            return R.string.setting_grid_summary_text7;
        }
        if (type == 6) {
            return R.string.setting_grid_summary_text8;
        }
        if (type == 7) {
            return R.string.setting_grid_summary_text9;
        }
        if (type == 8) {
            return R.string.setting_grid_summary_text5;
        }
        if (type == 9) {
            return R.string.setting_grid_summary_text6;
        }
        return R.string.setting_grid_off_summary_text;
    }

    @Override
    public void onClick(View v) {
        // Only a direct child counts as a choice: tapping the child tagged "3" saves 3 and sends
        // the listener the text of setting_grid_summary_text3.
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View child = contentView.getChildAt(i);
            if (child == v) {
                int tag = Integer.parseInt((String) v.getTag());
                CameraPreferences.getInstance().setLineType(tag);
                if (selectorListener != null) {
                    selectorListener.onValueSelected(getContext().getString(getSummaryText(tag)));
                }
            }
        }
        // Runs after the loop whether or not a child matched, so any click closes the dialog.
        dialog.dismiss();
    }
}
