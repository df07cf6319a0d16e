/*
 * Holds one catalogue entry as parsed by WaterMarkDrawer; the name is also the base of the pack's
 * zip file, see WatermarkManager.getZipPath.
 */
package com.prisario.camera.watermark;

/**
 * One watermark of the catalogue: its id (the unzipped folder is "mark" + id), download name,
 * thumbnail and icon, whether it shows a location, and the panel page it was picked on.
 */
public class WaterMarkInfo {
    private final int id;
    private final String name;
    private final String thumbUrl;
    private final String icon;
    /**
     * False when the catalogue entry has no location key.
     */
    private final boolean location;
    /**
     * The only mutable field; it is not in the catalogue and stays 0 until setPagerIndex is
     * called.
     */
    private int pagerIndex;

    public WaterMarkInfo(int id, String name, String thumbUrl, String icon, boolean location) {
        this.id = id;
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.icon = icon;
        this.location = location;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getIcon() {
        return icon;
    }

    public boolean hasLocation() {
        return location;
    }

    public int getPagerIndex() {
        return pagerIndex;
    }

    public void setPagerIndex(int pagerIndex) {
        this.pagerIndex = pagerIndex;
    }
}
