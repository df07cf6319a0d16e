/*
 * Click handler for the resolution dialog: it saves the picked item's index as a one-based
 * resolution in CameraSettings, shows the item's label in resolutionTxt, and closes the dialog.
 */
package net.prisario.camera.activity;

import android.content.DialogInterface;

import net.prisario.camera.common.utils.CameraSettings;

/**
 * Stores the chosen picture resolution (1-based) and shows its label in SettingActivity.
 */
class ResolutionSelectListener implements DialogInterface.OnClickListener {
    private final SettingActivity mActivity;
    private final CharSequence[] mItems;

    ResolutionSelectListener(SettingActivity activity, CharSequence[] items) {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 is stored as 1 and item 2 as 3, so the item order fixes which resolution each
        // label stands for.
        CameraSettings.getInstance().setPictureResolution(which + 1);
        mActivity.resolutionTxt.setText(mItems[which]);
        dialog.dismiss();
    }
}
