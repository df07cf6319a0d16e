/*
 * Click handler for the blur dialog: it saves the picked item's index as a one-based level in
 * CameraSettings, copies the item's label into SettingActivity's blurTxt, and closes the dialog.
 */
package net.prisario.camera.activity;

import android.content.DialogInterface;

import net.prisario.camera.common.utils.CameraSettings;

/**
 * Stores the chosen blur level (1-based) and shows its label in SettingActivity.
 */
class BlurSelectListener implements DialogInterface.OnClickListener {
    private final SettingActivity mActivity;
    private final CharSequence[] mItems;

    BlurSelectListener(SettingActivity activity, CharSequence[] items) {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item 0 becomes level 1 and item 2 becomes level 3, so the items must be in level order
        // for the stored level to match the label.
        CameraSettings.getInstance().setBlurLevel(which + 1);
        mActivity.blurTxt.setText(mItems[which]);
        dialog.dismiss();
    }
}
