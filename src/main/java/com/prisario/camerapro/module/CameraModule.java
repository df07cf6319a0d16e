/*
 * Declares the calls a camera mode must support: lifecycle, shutter, setting, orientation, level,
 * back-press and UI-rotation callbacks, posting to the UI thread, and getters for its name
 * resource, GpuFilter and ViewLayoutInfo.
 */
package com.prisario.camerapro.module;

import com.prisario.camerapro.entity.SettingChangedValues;

import filter.GpuFilter;
import model.ViewLayoutInfo;

public interface CameraModule {
    void close();

    /**
     * @return 得到模块的名称
     */
    int getModuleNameRes();

    GpuFilter getCameraSettings();

    ViewLayoutInfo getModuleParams();

    void onCreate();

    void onDestroy();

    void onPause();

    void onResume();

    void onSettingChanged(SettingChangedValues values);

    void onShutterClick();

    void onStart();

    void onStop();

    void postToUiThread(Runnable runnable);

    void updateLevelSpirit(float angleX, float angleY);

    void onOrientationChanged(int orientation);

    boolean onBackPressed();

    void uiRotate(int degrees, boolean anim);
}
