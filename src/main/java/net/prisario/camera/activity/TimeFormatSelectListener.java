/*
 * Click handler for the hour format dialog: it stores 12 or 24 in CameraSettings, shows that
 * number followed by a summary string in mTimeFormatTxt, and closes the dialog.
 */
package net.prisario.camera.activity;

import android.content.DialogInterface;

import net.prisario.camera.common.utils.CameraSettings;

import photo.selfie.beauty.candy.camera.R;

/**
 * Stores the stamp's hour format (item 0 is 12, item 1 is 24) and shows it in SettingActivity.
 */
class TimeFormatSelectListener implements DialogInterface.OnClickListener {
    private final SettingActivity mActivity;

    TimeFormatSelectListener(SettingActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any index other than 0 gives 24, so a third item would also mean 24.
        int hours = which == 0 ? 12 : 24;
        CameraSettings.getInstance().setTimeFormat(hours);
        // The label is the number joined to the summary string, e.g. "24" followed by that text.
        mActivity.mTimeFormatTxt.setText(hours + mActivity.getString(R.string.setting_time_format_summary_text));
        dialog.dismiss();
    }
}
