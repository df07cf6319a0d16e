/*
 * A plain pair of final pixel dimensions with no equals override, so two sizes compare by
 * identity.
 */
package com.prisario.photoeditor.entity;

/**
 * A camera picture size in pixels, as the sensor reports it (width is the longer side).
 */
public class CameraSize {
    public final int width;
    public final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
