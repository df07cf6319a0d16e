/*
 * An immutable value holder: all four fields are final and set only in the constructor. Albums
 * have no equals override, so they compare by identity.
 */
package com.prisario.photoeditor.entity;

/**
 * One photo album (a MediaStore bucket) shown in the picker's album list: id, name, cover image
 * and the number of photos in it.
 */
public class Album {

    private final int bucketId;
    private final String name;
    private final String image;
    private final int count;

    public Album(int bucketId, String name, String image, int count) {
        this.bucketId = bucketId;
        this.name = name;
        this.image = image;
        this.count = count;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }
}
