/*
 * Shows a gift in a dialog whose content view GiftDisplayFactory builds for the entity, and runs
 * the caller's runnable once the dialog goes away. The most recently created dialog is kept in a
 * static field so dismissAll can close it, and onDismiss clears that field before running the
 * runnable.
 */
package com.prisario.appwall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import res.DrawableRes;
import com.prisario.appwall.model.display.GiftDisplayFactory;
import com.lb.library.ScreenUtil;

public class GiftDisplayDialog extends Dialog implements DialogInterface.OnDismissListener {

	private static GiftDisplayDialog sGiftDisplayDialog;
	private Runnable mRunnable;
	public GiftDisplayDialog(Context context, GiftEntity entity, Runnable runnable) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		mRunnable = runnable;
		setContentView(GiftDisplayFactory.create(context, entity).getContentView());
		setOnDismissListener(this);
	}

	@Override
	public void show() {
		super.show();
		// Window size and dim are applied after show: 90% of screen width, height fitted to the
		// content.
		if (getWindow() != null) {
			setupWindow(getWindow());
		}
	}

	private void setupWindow(Window win) {
		WindowManager.LayoutParams attributes = win.getAttributes();
		attributes.width = ScreenUtil.getScreenWidth(getContext(), 0.9f);
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attributes.horizontalMargin = 0;
		attributes.dimAmount = 0.5f;
		win.setAttributes(attributes);
		win.setBackgroundDrawableResource(DrawableRes.appwall_dialog_bg);
	}

	public static void showDialog(Context context, GiftEntity entity, Runnable runnable) {

		if (context == null) {
			return;
		}
		try {
			sGiftDisplayDialog = new GiftDisplayDialog(context, entity, runnable);
			sGiftDisplayDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			if (runnable != null) {
				runnable.run();
			}
		}
	}

	public static void dismissAll() {
		if (sGiftDisplayDialog != null) {
			try {
				// Dismissing goes through onDismiss, which also runs the runnable.
				sGiftDisplayDialog.dismiss();
				sGiftDisplayDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		sGiftDisplayDialog = null;
		if (mRunnable != null) {
			mRunnable.run();
		}
	}
	
}
