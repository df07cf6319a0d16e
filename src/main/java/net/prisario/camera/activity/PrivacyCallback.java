/*
 * Privacy policy listener for PermissionActivity. It supplies the policy's file name and address,
 * moves on to openMainActivityWithAds when the user accepts, and ends the app through
 * AndroidUtil.end when the user refuses.
 */
package net.prisario.camera.activity;

import com.lb.library.AndroidUtil;
import com.prisario.privacy.PrivacyPolicyListener;
import com.prisario.privacy.PrivacyPolicyParams;

/**
 * PermissionActivity's answer to the privacy consent: accepting goes on to the camera, refusing
 * ends the app.
 */
class PrivacyCallback implements PrivacyPolicyListener {
    private final PermissionActivity mActivity;

    PrivacyCallback(PermissionActivity activity) {
        mActivity = activity;
    }

    @Override
    public PrivacyPolicyParams getParams() {
        // A fresh params object is built on every call, carrying the policy file name and the
        // address of its online copy.
        PrivacyPolicyParams params = new PrivacyPolicyParams();
        params.setFileName("AppPrivacy.txt");
        params.setUrl("https://privacy.example/AppPrivacy.txt");
        return params;
    }

    @Override
    public void onAccepted() {
        mActivity.openMainActivityWithAds();
    }

    @Override
    public void onRefused() {
        AndroidUtil.end(mActivity);
    }
}
