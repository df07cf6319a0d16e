package com.prisario.photoeditor.utils;

import android.os.Environment;

/**
 * Where the editor's files live: the shared storage root, the app's working folders on it, and
 * the prefix that points Glide at bundled assets.
 */
public class ResourcePaths {

    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String ASSET_PREFIX = "file:///android_asset/";

    /** Prefix of the thumbnails named in the bundled freestyle.json asset. */
    public static final String BASE_PATH = ASSET_PREFIX;

    /** The app's working folder of this name (Draw, Crop, Mosaic, Cutout), created if missing. */
    public static String getDirPath(String name) {
        return StoragePaths.getAppStoragePath(name);
    }
}
