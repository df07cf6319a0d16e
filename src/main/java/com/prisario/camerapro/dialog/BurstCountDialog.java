/*
 * Builds a single-choice list of timed-burst counts from a string-array resource and preselects
 * the entry that matches the stored count. On a tap it saves the parsed count and sends the shown
 * label to the listener. The constructor fills the inherited listener, items and checkedItem
 * before calling show, so the dialog opens with those values.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.camera.CameraPreferences;
import photo.selfie.beauty.candy.camera.R;

/**
 * Dialog for setting the timed burst count.
 */
public class BurstCountDialog extends SingleChoiceDialog {

    private String[] countValues;

    public BurstCountDialog(final Context context, final OnValueSelectedListener listener) {
        super(context);
        this.listener = listener;

        countValues = context.getResources().getStringArray(R.array.timed_burst_count_values);

        items = new CharSequence[countValues.length];

        final int saved = CameraPreferences.getInstance().getTimeBurstCount();

        // No break, so if values repeat, the last match is checked. The last entry is labelled as
        // unlimited whatever its value; every other label is the value plus "X", e.g. "5" becomes
        // "5X".
        for (int i = 0; i < items.length; i++) {
            final String countValue = countValues[i];
            if (countValue.equals(String.valueOf(saved))) {
                checkedItem = i;
            }

            if (i == items.length - 1) {
                items[i] = context.getString(R.string.burst_number_unlimited);
            } else {
                items[i] = countValues[i] + "X";
            }
        }

        setTitle(R.string.setting_number_of_photo_primary_text).show();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Indexes at or past the list end are ignored.
        if (which >= items.length) {
            return;
        }

        // countValues and items share indexes, so the tapped row maps straight to its value.
        // parseInt throws if the resource holds a non-numeric value.
        final String count = countValues[which];
        CameraPreferences.getInstance().setTimeBurstCount(Integer.parseInt(count));

        if (listener != null) {
            listener.onValueSelected(items[which].toString());
        }

        dialog.dismiss();
    }
}
