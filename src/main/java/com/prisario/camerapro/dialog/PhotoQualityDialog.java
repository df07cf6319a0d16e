/*
 * Lists image quality from 1% to 100%, saves the picked percentage, and marks 85% as the default
 * in its label.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;

import photo.selfie.beauty.candy.camera.R;
import app.camera.CameraPreferences;

public class PhotoQualityDialog extends SingleChoiceDialog {

	public PhotoQualityDialog(Context context, OnValueSelectedListener listener) {
		super(context);
		this.listener = listener;
		items = new CharSequence[100];
		int quality = CameraPreferences.getInstance().getImageQuality();
		String remarkStr = context.getResources().getString(R.string.setting_photo_quality_default_text);
		// The item index is the quality minus one, so 85% sits at index 84; if the saved quality
		// is outside 1 to 100, checkedItem keeps its default of 0.
		for (int i = 1; i <= 100; i++) {
			if (i == 85)
				items[i - 1] = i + "%" + "   (" + remarkStr + ")";
			else
				items[i - 1] = i + "%";
			if (quality == i)
				checkedItem = i - 1;
		}
		this.setTitle(R.string.setting_photo_quality_primary_text).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which < items.length) {
			// Reverses the index mapping: which 84 stores 85.
			CameraPreferences.getInstance().setImageQuality(which + 1);
			if (listener != null) {
				listener.onValueSelected(items[which].toString());
			}
			dialog.dismiss();
		}
	}
}
