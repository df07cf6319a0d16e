/*
 * Names one downloadable border style and derives all its locations from that name. Remote
 * thumbnail and zip addresses come from DownloadUrls.resourceBaseUrl; the local zip file and unzip
 * folder come from DownloadUrls.borderDir. The three file names are the same for every style, and
 * equality goes by name alone.
 */
package com.prisario.photoeditor.myview.editor.fit.entity;

import com.prisario.photoeditor.model.download.DownloadUrls;

/**
 * A downloadable border style of the fit tool: a zip with a background (bg.png), a frame
 * (frame.png) and the frame's photo window (mask.png), unzipped into its own folder.
 */
public class BorderEntity {
    private static final String BG_NAME = "bg.png";
    private static final String FRAME_NAME = "frame.png";
    private static final String MASK_NAME = "mask.png";

    private final String name;

    public BorderEntity(String name) {
        this.name = name;
    }

    public String getThumbUrl() {
        return DownloadUrls.resourceBaseUrl + "border/" + name + ".jpg";
    }

    public String getDownloadUrl() {
        return DownloadUrls.resourceBaseUrl + "border/" + name + ".zip";
    }

    public String getSavePath() {
        return DownloadUrls.borderDir + name + ".zip";
    }

    public String getUnzipPath() {
        // The zip's bg, frame and mask file names are resolved inside this folder.
        return DownloadUrls.borderDir + name;
    }

    public String getBgName() {
        return BG_NAME;
    }

    public String getFrameName() {
        return FRAME_NAME;
    }

    public String getMaskFileName() {
        return MASK_NAME;
    }

    @Override
    public boolean equals(Object o) {
        // Compares by name only, so two objects for the same style match in lists and hash sets.
        return o instanceof BorderEntity && name.equals(((BorderEntity) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
