/*
 * Static helpers for album folders, cache and camera paths, file names, and a free-space check for
 * a list of media. Album paths come from StoragePaths.getAlbumPath, and newAlbumName tests
 * candidates against the album list from MediaDbManager. No state is kept between calls.
 */
package com.prisario.photoeditor.gallery.util;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.lb.library.ActivityMonitor;
import com.lb.library.LogUtil;
import com.lb.library.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import app.gallery.db.MediaDbManager;
import app.gallery.group.GroupHelper;
import photo.selfie.beauty.candy.camera.R;

public class FileUtils {

    public static void deleteAlbumDirectories() {
        // listFiles returns null when the album root is missing or unreadable, handled below.
        File[] files = new File(StoragePaths.getAlbumPath()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // File.delete removes a directory only when it is empty, so only empty album
                // folders disappear; failures are ignored.
                file.delete();
            }
        }
    }

    public static String getParentPath(String path) {
        // A null path yields an empty string; getParent can still return null for a path with no
        // parent part.
        if (path == null) {
            return "";
        }
        return new File(path).getParent();
    }

    public static File getAlbumDir(String name) {
        // Joins album root and name with a trailing separator; the directory is not created.
        return new File(StoragePaths.getAlbumPath(), name + File.separator);
    }

    public static long getLastModified(String path) {
        // Gives the modification time of the file's folder, not the file; lastModified returns 0
        // if that folder does not exist.
        String parent = new File(path).getParent();
        return new File(parent).lastModified();
    }

    public static String newAlbumName(Context context) {
        int count = 1;
        String name;
        List albums = MediaDbManager.getInstance().getAlbumsIncludingExcluded();
        // Tries "<album_name> 1" up to "<album_name> 999" and returns the first whose full album
        // path is not already a group key; if 1 and 2 exist the result ends in " 3", and if all
        // 999 are taken it returns an empty string.
        while (count < 1000) {
            name = context.getString(R.string.album_name) + " " + count;
            if (!GroupHelper.containsGroupKey(albums, StoragePaths.getAlbumPath() + name)) {
                return name;
            }
            count++;
        }

        return "";
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return new File(path).getName();
    }

    public static String getCacheDirectory(String fileName) {
        Application context = ActivityMonitor.getInstance().getApplication();
        File fileDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/" + context.getPackageName() + "/cache/");
        // Falls back to the app's external cache dir only when the preferred folder is missing and
        // cannot be created; if that is null too, the preferred path is kept.
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            try {
                File externalCacheDir = context.getExternalCacheDir();
                if (externalCacheDir != null) {
                    fileDir = externalCacheDir;
                }
            } catch (Exception e) {
                LogUtil.e("GiftUtils", e);
            }
        }
        // The result ends with a slash, and its fileName subfolder is not created here.
        return fileDir.getAbsolutePath() + "/" + fileName + "/";
    }

    public static String getCameraPath(String name) {
        // Builds DCIM/Camera/name under public storage without checking that the file or folder
        // exists.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        return dir + "/" + name;
    }

    public static boolean isOverStorageLimit(List<ImageEntity> list, String path) {
        long needSpace = 0;
        // Total bytes needed is the sum of all entity sizes.
        for (ImageEntity entity : list) {
            needSpace += entity.getSize();
        }
        List<String> paths = FileUtil.getStoragePaths(ActivityMonitor.getInstance().getApplication());
        String realPath = path;
        // Picks a storage root contained in the target path; when several match, the last one in
        // the list wins, and with no match the path itself is queried.
        for (String item : paths) {
            if (path.contains(item)) {
                realPath = item;
            }
        }
        long freeSpace = FileUtil.getStorageInfo(realPath).freeSpace;
        // True only when free space exceeds both 50 MB (52428800 bytes) and the total needed; e.g.
        // 40 MB free gives false even for a tiny file.
        return freeSpace > 1024 * 1024 * 50 && freeSpace > needSpace;
    }

    public static boolean isGif(String imagePath) {
        // Case-insensitive check on the extension only, so "a.GIF" matches; file content is not
        // inspected.
        return imagePath.toLowerCase().endsWith(".gif");
    }
}
