/*
 * One process-wide instance holds the collage border values, which callers read and write through
 * the getters and setters. The width getters store nothing and read live values on every call: the
 * system display metrics and the export resolutions kept in CameraPrefs.
 */
package com.prisario.photoeditor.utils;

import android.content.res.Resources;

/**
 * App-wide display values for the editors: the screen width, the width saved pictures are
 * rendered at, and the collage border settings (outer padding, space between cells, corner
 * radius) shared by the border menus.
 */
public class DisplayUtils {

    private static final DisplayUtils INSTANCE = new DisplayUtils();

    /**
     * Start values of 10, 10 and 0; they live only in this object, so nothing here keeps a changed
     * value past the process.
     */
    private int collagePadding = 10;
    private int collageSpace = 10;
    private int collageRadius = 0;

    public static DisplayUtils getInstance() {
        return INSTANCE;
    }

    public int getScreenWidth() {
        // Resources.getSystem() gives the metrics of the whole display, not of any activity
        // window, so the width ignores split-screen or window sizes.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Width a collage is rendered at when saved. */
    public int getOutputWidth() {
        // Read from CameraPrefs on every call, so a changed export setting takes effect on the
        // next save without resetting anything here.
        return CameraPrefs.getInstance().getExportResolutionLarge();
    }

    /** Width a freestyle picture is rendered at when saved. */
    public int getSaveWidth() {
        return CameraPrefs.getInstance().getExportResolution();
    }

    public int getCollagePadding() {
        return collagePadding;
    }

    public void setCollagePadding(int collagePadding) {
        this.collagePadding = collagePadding;
    }

    public int getCollageSpace() {
        return collageSpace;
    }

    public void setCollageSpace(int collageSpace) {
        this.collageSpace = collageSpace;
    }

    public int getCollageRadius() {
        return collageRadius;
    }

    public void setCollageRadius(int collageRadius) {
        this.collageRadius = collageRadius;
    }
}
