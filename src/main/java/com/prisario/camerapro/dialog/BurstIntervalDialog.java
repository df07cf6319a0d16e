/*
 * Offers timed-burst intervals, with labels and stored values taken from two parallel string
 * arrays. The entry whose value matches the saved interval is preselected, and a tap saves the
 * parsed integer and passes the label to the listener.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import app.camera.CameraPreferences;
import photo.selfie.beauty.candy.camera.R;

public class BurstIntervalDialog extends SingleChoiceDialog {
    private String[] intervalValues;

    public BurstIntervalDialog(final Context context, final OnValueSelectedListener listener) {
        super(context);
        this.listener = listener;

        final Resources res = context.getResources();
        intervalValues = res.getStringArray(R.array.timed_burst_interval_values);
        // The loop below reads intervalValues by the index into items, so the values array must be
        // at least as long as the entries array.
        items = res.getStringArray(R.array.timed_burst_interval_entries);

        final int saved = CameraPreferences.getInstance().getTimeBurstInterval();

        // The first match wins. If no value matches, checkedItem keeps its inherited value.
        for (int entryIndex = 0; entryIndex < items.length; ++entryIndex) {
            final String intervalValue = intervalValues[entryIndex];
            if (intervalValue.equals(String.valueOf(saved))) {
                checkedItem = entryIndex;
                break;
            }
        }

        setTitle(R.string.setting_interval_primary_text).show();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which >= items.length) {
            return;
        }

        // The same index picks the value behind the tapped label; parseInt throws on a non-numeric
        // value.
        final String interval = intervalValues[which];
        CameraPreferences.getInstance().setTimeBurstInterval(Integer.parseInt(interval));

        if (listener != null) {
            listener.onValueSelected(items[which].toString());
        }

        dialog.dismiss();
    }
}
