/*
 * A Runnable that calls PermissionActivity.enter when run, holding a reference to the activity
 * until then.
 */
package net.prisario.camera.activity;

/**
 * Runs after the entry ad: PermissionActivity opens the camera.
 */
class MainOpenCallback implements Runnable {
    private final PermissionActivity mActivity;

    MainOpenCallback(PermissionActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.enter();
    }
}
