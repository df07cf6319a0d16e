/*
 * Named list of watermarks for one panel tab, built by WaterMarkDrawer.loadWatermarkGroups.
 */
package com.prisario.camera.watermark;

import java.util.List;

/**
 * A tab of the watermark panel: a named group of watermarks.
 */
public class WatermarkGroup {
    private final String name;
    private final List<WaterMarkInfo> watermarks;

    public WatermarkGroup(String name, List<WaterMarkInfo> watermarks) {
        this.name = name;
        // Stored as passed, not copied, so later changes to the caller's list show through
        // getWatermarks.
        this.watermarks = watermarks;
    }

    public String getName() {
        return name;
    }

    public List<WaterMarkInfo> getWatermarks() {
        return watermarks;
    }
}
