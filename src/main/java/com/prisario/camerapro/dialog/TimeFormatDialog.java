/*
 * Offers four time-format choices (auto, 12, 24 and none) and maps them to the stored codes 1, 12,
 * 24 and 0. It preselects the row for the stored code, and on a tap it saves the matching code and
 * sends a summary to the listener.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.camera.CameraPreferences;
import photo.selfie.beauty.candy.camera.R;

/**
 * Displays a dialog for selecting the time format.
 */
public class TimeFormatDialog extends SingleChoiceDialog {


    public TimeFormatDialog(final Context context, final OnValueSelectedListener listener) {
        super(context);
        this.listener = listener;

        items = new CharSequence[]{
                context.getString(R.string.setting_format_auto),
                "12",
                "24",
                context.getString(R.string.setting_format_none)
        };

        final int currentFormat = CameraPreferences.getInstance().getTimeFormat();

        // Any stored code other than 1, 12 or 24, including 0, preselects "none" at index 3.
        if (currentFormat == 1) {
            checkedItem = 0;
        } else if (currentFormat == 12) {
            checkedItem = 1;
        } else if (currentFormat == 24) {
            checkedItem = 2;
        } else {
            checkedItem = 3;
        }

        setTitle(R.string.setting_time_format_primary_text).show();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Index 0 maps to 1, 1 to 12 and 2 to 24; every other index stores 0.
        if (which == 0) {
            CameraPreferences.getInstance().setTimeFormat(1);
        } else if (which == 1) {
            CameraPreferences.getInstance().setTimeFormat(12);
        } else if (which == 2) {
            CameraPreferences.getInstance().setTimeFormat(24);
        } else {
            CameraPreferences.getInstance().setTimeFormat(0);
        }

        if (listener != null) {
            String summary;
            // For 12 and 24 the summary is the number followed by the summary string resource.
            // Auto and none pass their label unchanged.
            if (which == 1 || which == 2) {
                summary = items[which] + getContext().getString(R.string.setting_time_format_summary_text);
            } else {
                summary = items[which].toString();
            }

            listener.onValueSelected(summary);
        }

        dialog.dismiss();
    }
}
