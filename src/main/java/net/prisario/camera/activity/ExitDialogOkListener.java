/*
 * The OK click's only action is calling SettingActivity.grantSdcardPermission with false; the
 * dialog and the button index go unused.
 */
package net.prisario.camera.activity;

import android.content.DialogInterface;

/**
 * OK of the storage access notice shown when the SD card guide closes: opens the system folder
 * picker.
 */
class ExitDialogOkListener implements DialogInterface.OnClickListener {
    private final SettingActivity mActivity;

    ExitDialogOkListener(SettingActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mActivity.grantSdcardPermission(false);
    }
}
