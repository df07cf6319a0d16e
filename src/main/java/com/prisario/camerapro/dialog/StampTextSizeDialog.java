/*
 * Shows an AlertDialog whose NumberSeekBar edits the stamp text size kept in CameraPreferences.
 * Progress is offset by 6 from the stored size: a stored 20 opens at progress 14, and OK at
 * progress 14 stores 20 again. The constructor shows the dialog right away, and the listener is
 * attached afterwards through setOnClickListener. OK saves only if a listener is set; Cancel has
 * no handler.
 */
package com.prisario.camerapro.dialog;

import app.camera.CameraPreferences;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.prisario.camera.view.textview.SettingTextView;
import com.prisario.camerapro.views.NumberSeekBar;

import photo.selfie.beauty.candy.camera.R;

public class StampTextSizeDialog extends AlertDialog.Builder implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener {
    private NumberSeekBar seekBar;
    private View.OnClickListener listener;

    public StampTextSizeDialog(Context context) {
        super(context);
        show();
    }

    public static void showDialog(Context context, SettingTextView view) {
        // The dialog is already showing when the listener is set, but this still happens before
        // any button press is handled.
        new StampTextSizeDialog(context).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the summary with the saved size, not with the slider progress.
                view.setSummaryText(CameraPreferences.getInstance().getStampTextSize() + "");
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (null != dialog) {
            dialog.dismiss();
        }
        if (null != listener && which == DialogInterface.BUTTON_POSITIVE) {
            // Progress 0 maps to size 6, which is the smallest size the slider can store.
            CameraPreferences.getInstance().setStampTextSize(seekBar.getProgress() + 6);
            listener.onClick(null);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Starts the seek bar's animation while the user drags, and onStopTrackingTouch ends it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.seekBar.animStart(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seekBar.animStart(false);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AlertDialog show() {
        Context context = getContext();
        View contentView = LayoutInflater.from(context).inflate(R.layout.stamp_text_size_dialog_view, null);
        setView(contentView)
                .setTitle(R.string.setting_stamp_text_size_primary_text)
                .setPositiveButton(R.string.dialog_ok, this)
                .setNegativeButton(R.string.accessibility_review_cancel, null);
        seekBar = contentView.findViewById(R.id.stamp_text_size_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Picks the number colour from the current theme: a light secondary colour on dark themes
        // and a dark primary colour otherwise.
        seekBar.setTextColor(context.getResources().getColor(skin.ThemeManager.getInstance().getTheme().isDarkTheme() ? R.color.white_secondary : R.color.black_primary));
        // Converts the stored size to progress with the same offset of 6 used when saving.
        seekBar.setProgress(CameraPreferences.getInstance().getStampTextSize() - 6);
        AlertDialog dialog = super.show();
        ViewGroup decorView = (ViewGroup) dialog.getWindow().getDecorView();
        // Turns off clipping of the decor view's children, so drawing that extends past their
        // bounds stays visible.
        decorView.setClipChildren(false);
        return dialog;
    }
}
