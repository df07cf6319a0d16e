/*
 * Shows time-lapse frame intervals using parallel entry and value arrays. It preselects the entry
 * whose value equals the stored string, and a tap stores the value string and sends the label to
 * the listener.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.camera.CameraPreferences;
import photo.selfie.beauty.candy.camera.R;

/**
 * Dialog for selecting the time lapse frame interval.
 */
public class TimeLapseIntervalDialog extends SingleChoiceDialog {

    private final String[] intervalValues;

    public TimeLapseIntervalDialog(final Context context, final OnValueSelectedListener listener) {
        super(context);
        this.listener = listener;

        items = context.getResources().getStringArray(R.array.pref_video_time_lapse_frame_interval_entries);
        // The loop reads intervalValues by the index into items, so there must be at least as many
        // values as entries.
        intervalValues = context.getResources().getStringArray(R.array.pref_video_time_lapse_frame_interval_entryvalues);

        final String currentIntervalValue = CameraPreferences.getInstance().getTimeLapseFrameInterval();

        // The first match wins. If nothing matches, checkedItem keeps its inherited value.
        for (int i = 0; i < items.length; ++i) {
            if (intervalValues[i].equals(currentIntervalValue)) {
                checkedItem = i;
                break;
            }
        }

        setTitle(R.string.setting_time_lapse).show();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Stores the value string, not the label. which is not range-checked.
        CameraPreferences.getInstance().setTimeLapseFrameInterval(intervalValues[which]);

        if (listener != null) {
            listener.onValueSelected(items[which].toString());
        }

        dialog.dismiss();
    }
}
