/*
 * Data holder for one arrangement: its photo count, its thumbnail and one Location per photo, all
 * read through getters with no setters. Two layouts are equal when their thumb strings match, so
 * thumb acts as the identity in lists and sets. A layout with a null thumb equals nothing, not
 * even itself, and hashes to 0.
 */
package com.prisario.photoeditor.view.freestyle.layout;

import java.util.List;

/**
 * One freestyle arrangement read from the freestyle.json asset: how many photos it holds, its
 * thumbnail, and where each photo goes.
 */
public class FreestyleLayout {

    private int amount;
    private String thumb;
    private List<Location> location;

    public int getAmount() {
        return amount;
    }

    public String getThumb() {
        return thumb;
    }

    public List<Location> getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FreestyleLayout && thumb != null && thumb.equals(((FreestyleLayout) o).thumb);
    }

    @Override
    public int hashCode() {
        return thumb == null ? 0 : thumb.hashCode();
    }

    /** A photo's place: its centre as fractions of the view's width and height, scale and rotation. */
    public static class Location {
        /**
         * width and height locate the photo's centre, not its size: 0.5 and 0.25 put the centre
         * halfway across and a quarter of the way down.
         */
        private float width;
        private float height;
        private float scale;
        private float rotate;

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public float getScale() {
            return scale;
        }

        public float getRotate() {
            return rotate;
        }
    }
}
