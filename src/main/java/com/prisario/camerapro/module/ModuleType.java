/*
 * Renaming a constant orphans last-module values already stored under the old name.
 */
package com.prisario.camerapro.module;

/**
 * The camera's modes; the name is what CameraPreferences stores as the last module.
 */
public enum ModuleType {
    PHOTO, VIDEO, BEAUTY, NIGHT, PRO, SHORT_VIDEO, TIME_LAPSE, PANORAMA
}
