/*
 * Builds fixed storage paths for the album root, hidden-file folders and the camera album.
 */
package com.prisario.photoeditor.gallery.util;

import android.content.Context;
import android.os.Environment;

public class StoragePaths {
    /**
     * Resolved once when the class loads, so every getAlbumPath call returns the same
     * Pictures/Album/ root with a trailing slash.
     */
    private static final String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

    public static String getAlbumPath() {
        return picturesPath + "/Album/";
    }

    public static String getHiddenFilePackagePath(Context context) {
        // Hidden files sit in a per-package folder under FileManager/HiddenFile at the storage
        // root; getHiddenFileRoot returns the parent of all such folders.
        return Environment.getExternalStorageDirectory() + "/FileManager/HiddenFile/" + context.getPackageName();
    }

    public static String getHiddenFileRoot() {
        return Environment.getExternalStorageDirectory() + "/FileManager/HiddenFile/";
    }

    public static String getCameraAlbumRelativePath() {
        // A fixed relative path, not derived from the resolved Pictures directory.
        return "/Pictures/Camera/Album";
    }
}
