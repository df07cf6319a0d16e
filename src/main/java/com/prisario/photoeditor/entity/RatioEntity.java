/*
 * An immutable entry. Equality and hash use the index alone, so entries taken from separate calls
 * to getRatioEntities match when their indexes match, whatever their label or size.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;

import com.prisario.photoeditor.utils.EditorConfigs;

/**
 * An aspect ratio offered by the ratio menus: label, icon and width:height (-1 for none, 0 for
 * custom).
 */
public class RatioEntity {

    /**
     * Used only for equals and hashCode; getRatioEntity looks entries up by list position instead.
     */
    private final int index;
    private final String label;
    private final int icon;
    private final int width;
    private final int height;

    public RatioEntity(int index, String label, int icon, int width, int height) {
        this.index = index;
        this.label = label;
        this.icon = icon;
        this.width = width;
        this.height = height;
    }

    /** The entry at the given index of {@link EditorConfigs#getRatioEntities(Context)}. */
    public static RatioEntity getRatioEntity(Context context, int index) {
        // List.get throws IndexOutOfBoundsException for an index outside the list.
        return EditorConfigs.getRatioEntities(context).get(index);
    }

    public String getLabel() {
        return label;
    }

    public int getIcon() {
        return icon;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RatioEntity && ((RatioEntity) o).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
