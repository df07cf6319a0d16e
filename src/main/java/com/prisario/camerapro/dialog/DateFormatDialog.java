/*
 * Offers five date stamp formats, preselects the one that matches the saved format and saves the
 * picked one, translating between display labels and stored patterns.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import photo.selfie.beauty.candy.camera.R;
import app.camera.CameraPreferences;

public class DateFormatDialog extends SingleChoiceDialog {

	public DateFormatDialog(Context context, OnValueSelectedListener listener) {
		super(context);
		this.listener = listener;

		items = new CharSequence[] { context.getString(R.string.setting_format_auto), "yyyy/mm/dd", "dd/mm/yyyy",
				"mm/dd/yyyy", context.getString(R.string.setting_format_none) };
		String format = CameraPreferences.getInstance().getDateFormat();
		// An empty stored format maps to the last item, "none"; any other unmatched value, such as
		// "auto", falls back to item 0.
		if (TextUtils.isEmpty(format)) {
			checkedItem = 4;
		} else {
			// The stored pattern is lowercased before comparing, so a saved "yyyy/MM/dd" becomes
			// "yyyy/mm/dd" and matches item 1.
			if (items[1].equals(format.toLowerCase()))
				checkedItem = 1;
			else if (items[2].equals(format.toLowerCase()))
				checkedItem = 2;
			else if (items[3].equals(format.toLowerCase()))
				checkedItem = 3;
			else
				checkedItem = 0;
		}

		this.setTitle(R.string.setting_date_format_primary_text).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String format = "auto";
		if (which == 1 || which == 2 || which == 3) {
			// Month must be "MM" in date patterns because "mm" means minutes, so "dd/mm/yyyy" is
			// stored as "dd/MM/yyyy".
			format = String.valueOf(items[which]).replaceAll("mm", "MM");
			CameraPreferences.getInstance().setDateFormat(format);
		} else if (which == 4) {
			CameraPreferences.getInstance().setDateFormat("");
		} else {
			CameraPreferences.getInstance().setDateFormat(format);
		}
		if (listener != null) {
			listener.onValueSelected(items[which].toString());
		}
		dialog.dismiss();
	}
}
