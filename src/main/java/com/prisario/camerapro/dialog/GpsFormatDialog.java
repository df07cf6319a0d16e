/*
 * Lets the user pick one of three GPS display formats; the saved preference is the item index
 * itself, used both to preselect and to store the choice.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;

import photo.selfie.beauty.candy.camera.R;
import app.camera.CameraPreferences;

public class GpsFormatDialog extends SingleChoiceDialog {

	public GpsFormatDialog(Context context, OnValueSelectedListener listener) {
		super(context);
		this.listener = listener;
		items = new CharSequence[] { context.getString(R.string.setting_format_default),
				context.getString(R.string.setting_gps_coords_text),
				context.getString(R.string.setting_gps_degrees_minutes_seconds_text) };
		checkedItem = CameraPreferences.getInstance().getGpsFormat();
		this.setTitle(R.string.setting_gps_format_primary_text).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is 0 to 2 here, matching the three items.
		CameraPreferences.getInstance().setGpsFormat(which);
		if (listener != null) {
			// The listener gets the visible label, not the stored index.
			listener.onValueSelected(items[which].toString());
		}
		dialog.dismiss();
	}

}
