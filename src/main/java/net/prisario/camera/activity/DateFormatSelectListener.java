/*
 * Click handler for the date format dialog. It stores the picked item's text itself as the format
 * and shows the same text in mDateFormatTxt before closing. An item reading yyyy/mm/dd, for
 * example, is stored as exactly that string.
 */
package net.prisario.camera.activity;

import android.content.DialogInterface;

import net.prisario.camera.common.utils.CameraSettings;

/**
 * Stores the stamp's date format and shows it in SettingActivity.
 */
class DateFormatSelectListener implements DialogInterface.OnClickListener {
    private final SettingActivity mActivity;
    private final CharSequence[] mItems;

    DateFormatSelectListener(SettingActivity activity, CharSequence[] items) {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String format = mItems[which].toString();
        CameraSettings.getInstance().setDateFormat(format);
        mActivity.mDateFormatTxt.setText(format);
        dialog.dismiss();
    }
}
