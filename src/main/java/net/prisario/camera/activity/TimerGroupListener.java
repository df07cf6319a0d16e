/*
 * Handles the timer radio group. It maps the checked button to a delay of 0, 2, 5 or 10 seconds,
 * saves it, then asks TimerActivity to refresh its switch.
 */
package net.prisario.camera.activity;

import android.widget.RadioGroup;

import net.prisario.camera.common.utils.CameraSettings;

import photo.selfie.beauty.candy.camera.R;

/**
 * Stores the delay of the checked timer button and refreshes TimerActivity's three-shot switch.
 */
class TimerGroupListener implements RadioGroup.OnCheckedChangeListener {
    private final TimerActivity mActivity;

    TimerGroupListener(TimerActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the three timer buttons, including -1 when the group is cleared,
        // stores 0.
        int delay = 0;
        if (checkedId == R.id.timer_2) {
            delay = 2;
        } else if (checkedId == R.id.timer_5) {
            delay = 5;
        } else if (checkedId == R.id.timer_10) {
            delay = 10;
        }
        CameraSettings.getInstance().setTimerDelay(delay);
        // Called after the delay is saved; with apply the new value is already visible to later
        // reads of CameraSettings.
        mActivity.setSwitchBtn();
    }
}
