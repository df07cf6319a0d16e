/*
 * Holds one permission request, created through its Builder and read field by field by
 * PermissionManager in the same package.
 */
package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.CommenMaterialDialog;

/**
 * A runtime permission request: the activity that asks, its request code, the permissions, and
 * optionally the dialog that explains the request before the system asks.
 */
public class PermissionRequest {

    /**
     * The fields are package-private, so PermissionManager reads them directly and code outside
     * the package cannot.
     */
    final Activity activity;
    final int requestCode;
    final String[] permissions;
    final CommenMaterialDialog.DialogParams rationale;

    private PermissionRequest(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        permissions = builder.permissions;
        rationale = builder.rationale;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private CommenMaterialDialog.DialogParams rationale;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            // The varargs array is stored as passed, without a copy, so changing it afterwards
            // changes the request.
            this.permissions = permissions;
        }

        /**
         * The explaining dialog; its message should say why the permissions are needed. Its
         * buttons are set by the request: the positive one goes on to the system prompt, the
         * negative one reports the permissions as denied.
         */
        public Builder setDialogParams(CommenMaterialDialog.DialogParams params) {
            // The params object is stored as given; requestPermissions later writes button labels
            // and listeners into it.
            rationale = params;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
