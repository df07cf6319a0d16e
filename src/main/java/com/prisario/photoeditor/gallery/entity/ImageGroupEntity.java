/*
 * Holds a title and a mutable list of images; callers fill the group by adding to the list that
 * getImages returns.
 */
package com.prisario.photoeditor.gallery.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled section of images, such as the photos of one day in a timeline.
 */
public class ImageGroupEntity {

    private String title;
    private final List<ImageEntity> images = new ArrayList<>();

    public ImageGroupEntity(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Shows the group under a numbered label (e.g. "Set 2") instead of its title. */
    public void setIndexLabel(String label) {
        // Overwrites the title, so the earlier title cannot be read back afterwards.
        this.title = label;
    }

    public List<ImageEntity> getImages() {
        return images;
    }
}
