/*
 * Holds the name, bucket id, image count and cover path of one album row.
 */
package com.prisario.photoeditor.puzzle.select;

import android.content.Context;

import photo.selfie.beauty.candy.camera.R;

/**
 * One image bucket of the media store as listed in the album drawer. A bucketId of 0 stands for
 * all images.
 */
public class PuzzleAlbum {

    public String name;
    public int bucketId;
    public int count;
    public String coverPath;

    /**
     * The "all photos" entry: no bucket filter.
     */
    public static PuzzleAlbum createAllAlbum(Context context) {
        // bucketId keeps its default of 0, count stays 0 and coverPath stays null; only the name
        // is set.
        PuzzleAlbum album = new PuzzleAlbum();
        album.name = context.getString(R.string.all_photos);
        return album;
    }
}
