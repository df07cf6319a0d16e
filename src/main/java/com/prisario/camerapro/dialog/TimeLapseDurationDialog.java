/*
 * Lists time-lapse durations from a string array, labelling the first as unlimited and the rest as
 * minutes. It preselects the stored duration, and on a tap stores the raw value string and sends
 * the label to the listener.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.camera.CameraPreferences;
import photo.selfie.beauty.candy.camera.R;

public class TimeLapseDurationDialog extends SingleChoiceDialog {

    private final String[] durations;

    public TimeLapseDurationDialog(final Context context, final OnValueSelectedListener listener) {
        super(context);
        this.listener = listener;

        durations = context.getResources().getStringArray(R.array.pref_video_time_lapse_duration_values);
        final String durationValue = CameraPreferences.getInstance().getTimeLapseDuration();

        final String[] dlgItems = new String[durations.length];
        // This local shadows the inherited field and starts at 0, so an unmatched stored value
        // preselects the first row. It is copied to the field after the loop.
        int checkedItem = 0;

        for (int i = 0; i < durations.length; i++) {
            final String d = durations[i];
            if (d.equals(durationValue)) {
                checkedItem = i;
            }
            // Index 0 gets the unlimited label whatever its value. Other labels are the value plus
            // the minutes suffix resource.
            if (i == 0) {
                dlgItems[i] = context.getResources().getString(R.string.setting_time_lapse_duration_unlimited);
            } else {
                dlgItems[i] = durations[i] + context.getResources().getString(R.string.setting_time_lapse_mins);
            }
        }

        this.checkedItem = checkedItem;
        this.items = dlgItems;

        setTitle(R.string.setting_time_lapse_duration).show();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Stores the value string, not the label. which is used without a bounds check.
        CameraPreferences.getInstance().setTimeLapseDuration(durations[which]);

        if (listener != null) {
            listener.onValueSelected(items[which].toString());
        }

        dialog.dismiss();
    }
}
