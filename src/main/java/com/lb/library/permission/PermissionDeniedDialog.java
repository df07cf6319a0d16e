/*
 * Shows a dialog for denied permissions that can lead the user to the app's system settings. show
 * fills in any missing message and button labels, overwrites the button listeners, and hands the
 * params to CommenMaterialDialog. Either button ends in onActivityResult with the same request
 * code: the positive one through the settings page, the negative one through a pending result that
 * carries RESULT_CANCELED.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.LogUtil;
import com.lb.library.dialog.CommenMaterialDialog;

import photo.selfie.beauty.candy.camera.R;

/**
 * Shown after permissions were denied: it sends the user to the app's page in the system settings
 * to allow them there. Either way the activity then gets onActivityResult with the request code,
 * where it checks the permissions again.
 */
public class PermissionDeniedDialog {

    private final Activity mActivity;
    private final CommenMaterialDialog.DialogParams mParams;
    private final int mRequestCode;

    private PermissionDeniedDialog(Builder builder) {
        mActivity = builder.activity;
        // Without builder params, the defaults from DialogParams.create are used. Params passed in
        // are changed in place by show.
        mParams = builder.params != null ? builder.params : CommenMaterialDialog.DialogParams.create(builder.activity);
        mRequestCode = builder.requestCode;
    }

    public void show() {
        // Only empty fields get defaults, so a caller's own message and labels are kept.
        if (mParams.message == null) {
            mParams.message = mActivity.getString(R.string.lb_permission_denied_message);
        }
        if (mParams.positiveText == null) {
            mParams.positiveText = mActivity.getString(R.string.lb_permission_settings);
        }
        if (mParams.negativeText == null) {
            mParams.negativeText = mActivity.getString(android.R.string.cancel);
        }
        // Any positive and negative listeners already in the params are overwritten here and
        // below.
        mParams.positiveButtonListener = null;
        mParams.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mActivity.getPackageName(), null));
                // The settings page returns to onActivityResult under mRequestCode, which is 0 if
                // the builder never set one.
                mActivity.startActivityForResult(intent, mRequestCode);
            }
        };
        mParams.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                reportCanceled();
            }
        };
        CommenMaterialDialog.showCommenDialog(mActivity, mParams);
    }

    /**
     * Delivers RESULT_CANCELED for the request code to the activity's onActivityResult, as the
     * return from the settings page would.
     */
    private void reportCanceled() {
        // FLAG_ONE_SHOT lets the pending result be sent only once. FLAG_IMMUTABLE exists only from
        // API 23, hence the version check.
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        try {
            // createPendingResult routes the send back to this activity's onActivityResult with
            // mRequestCode and RESULT_CANCELED, matching the path through settings.
            mActivity.createPendingResult(mRequestCode, new Intent(), flags).send(Activity.RESULT_CANCELED);
        } catch (PendingIntent.CanceledException e) {
            LogUtil.e("PermissionDeniedDialog", e);
        }
    }

    public static class Builder {
        private final Activity activity;
        private CommenMaterialDialog.DialogParams params;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The dialog's look and message; the buttons are set by this dialog.
         */
        public Builder setDialogParams(CommenMaterialDialog.DialogParams params) {
            this.params = params;
            return this;
        }

        /**
         * The code the activity gets back in onActivityResult.
         */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionDeniedDialog build() {
            return new PermissionDeniedDialog(this);
        }
    }
}
