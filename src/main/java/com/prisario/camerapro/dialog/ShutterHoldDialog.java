/*
 * Two-choice dialog for what holding the shutter button does. Item 0 maps to a stored flag of true
 * and item 1 to false, both when preselecting and when saving.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;

import photo.selfie.beauty.candy.camera.R;
import app.camera.CameraPreferences;

public class ShutterHoldDialog extends SingleChoiceDialog {

	public ShutterHoldDialog(Context context, OnValueSelectedListener listener) {
		super(context);
		this.listener = listener;
		items = new CharSequence[] { context.getString(R.string.setting_hold_shutter_button_to_take_a_picture),
				context.getString(R.string.setting_hold_shutter_button_to_burst_text) };
		checkedItem = CameraPreferences.getInstance().isHoldShutterButtonFunction() ? 0 : 1;
		this.setTitle(R.string.setting_hold_shutter_button_to_primary_text).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CameraPreferences.getInstance().setHoldShutterButtonFunction(which == 0);
		if (listener != null) {
			// As in the other choice dialogs, the listener receives the chosen label and the
			// dialog closes afterwards.
			listener.onValueSelected(items[which].toString());
		}
		dialog.dismiss();
	}
}
