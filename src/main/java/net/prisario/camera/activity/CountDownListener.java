/*
 * Writes every change of the switch straight to CameraSettings as the three-shot countdown flag;
 * nothing else is updated.
 */
package net.prisario.camera.activity;

import android.widget.CompoundButton;

import net.prisario.camera.common.utils.CameraSettings;

/**
 * Stores TimerActivity's three-shot countdown switch.
 */
class CountDownListener implements CompoundButton.OnCheckedChangeListener {
    CountDownListener(TimerActivity activity) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CameraSettings.getInstance().setCountDownTake3(isChecked);
    }
}
