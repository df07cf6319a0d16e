/*
 * Shows a watermark download dialog straight from the constructor, with the watermark icon loaded
 * by Glide, a status text and a progress bar. The onDownloadStart, onDownloadProgress and
 * onDownloadEnd methods update these views, and each does nothing once the dialog is no longer
 * showing. A successful end fills the bar and closes the dialog after 4 seconds, while a failed
 * end closes it at once. The close button closes it too, and any dismissal cancels a pending
 * auto-close.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.camera.watermark.WaterMarkInfo;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableUtils;
import com.lb.library.ScreenUtil;

import photo.selfie.beauty.candy.camera.R;

public class WaterMarkDownloadDialog extends AlertDialog.Builder implements View.OnClickListener, DialogInterface.OnDismissListener {

	private WaterMarkInfo watermark;
	private final AlertDialog dialog;
	private TextView mDownloadTextView;
	private ProgressBar mProgressBar;
	/**
	 * Posted on the progress bar, so removeCallbacks on the same view can cancel it.
	 */
	private final Runnable mAutoDismissTask = new Runnable() {
		@Override
		public void run() {
			dialog.dismiss();
		}
	};

	public WaterMarkDownloadDialog(Context context, WaterMarkInfo watermark) {
		super(context);
		this.watermark = watermark;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_water_mark_download, null);
		view.findViewById(R.id.close_dialog).setOnClickListener(this);
		ImageView imageView = (ImageView) view.findViewById(R.id.effect_icon);
		((RequestBuilder) Glide.with(context.getApplicationContext()).load(watermark.getIcon())
				.placeholder(R.drawable.watermark_default_icon))
				.into(imageView);
		mDownloadTextView = (TextView) view.findViewById(R.id.download_text_view);
		mProgressBar = (ProgressBar) view.findViewById(R.id.download_progress_bar);

		this.dialog = setView(view).setOnDismissListener(this).show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(DrawableUtils.createRoundRect(DensityUtils.dp2px(context, 14), -1));
		WindowManager.LayoutParams params = window.getAttributes();
		// A negative y moves the window 32dp up from its gravity position.
		params.y = -DensityUtils.dp2px(context, 32);
		params.width = ScreenUtil.getScreenWidth(context, 0.9f);
		window.setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancels a pending auto-close so it does not run after the dialog is gone.
		mProgressBar.removeCallbacks(mAutoDismissTask);
	}

	public void onDownloadEnd(int error) {
		if (dialog.isShowing()) {
			mDownloadTextView.setText(R.string.watermark_dialog_downloaded);
			// error 0 means success; removing before posting keeps at most one auto-close pending
			// if this is called twice.
			if (error == 0) {
				mProgressBar.setProgress(100);
				mProgressBar.removeCallbacks(mAutoDismissTask);
				mProgressBar.postDelayed(mAutoDismissTask, 4000);
			} else {
				dialog.dismiss();
			}
		}
	}

	public void onDownloadProgress(float progress) {
		if (dialog.isShowing()) {
			// progress is scaled by the bar's max, so 0.5 with a max of 100 gives 50.
			mProgressBar.setProgress((int) (progress * mProgressBar.getMax()));
		}
	}

	public void onDownloadStart() {
		if (dialog.isShowing()) {
			mDownloadTextView.setText(R.string.watermark_dialog_downloading);
			mProgressBar.setProgress(0);
		}
	}
}
