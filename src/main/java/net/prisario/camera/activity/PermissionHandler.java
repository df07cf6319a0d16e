/*
 * A Handler on the looper passed in that acts only on messages whose what is 1, calling
 * PermissionActivity.openMainActivityWithPrivacy on that looper's thread; other messages are
 * dropped.
 */
package net.prisario.camera.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers PermissionActivity's delayed message 1, which moves on to the privacy step.
 */
class PermissionHandler extends Handler {
    private final PermissionActivity mActivity;

    PermissionHandler(PermissionActivity activity, Looper looper) {
        super(looper);
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            mActivity.openMainActivityWithPrivacy();
        }
    }
}
