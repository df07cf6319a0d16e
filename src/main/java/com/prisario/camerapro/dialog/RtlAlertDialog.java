/*
 * Alert dialog builder whose show() lays out the button bar in the layout direction of the locale
 * from LocaleHelper.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import localization.LocaleHelper;

public class RtlAlertDialog extends AlertDialog.Builder {
	public RtlAlertDialog(Context context) {
		super(context);
	}

	public RtlAlertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	public AlertDialog show() {
		AlertDialog dialog = super.show();
		try {
			// The button bar is reached as the parent of the negative button. Without that button,
			// getButton returns null, and the resulting exception is caught and printed while the
			// dialog stays shown.
			ViewGroup ll = (ViewGroup) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getParent();
			ll.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(LocaleHelper.getLocale()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}
}
