/*
 * File and storage helpers. delete and clearDir recurse into each other to empty a directory
 * before removing it. getStoragePaths turns each mounted app-specific external directory into its
 * volume root, primary storage first. isOnSdCard and getStorageInfo work on those roots. Path
 * helpers split names on '/' and '.' without touching the file system.
 */
package com.lb.library;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Files and storage volumes: names, creating and deleting, mime types, the mounted storage roots
 * (phone storage first, then SD cards) and their space.
 */
public class FileUtil {

    /**
     * Total and free bytes of one storage volume.
     */
    public static class StorageInfo {
        public final String path;
        public final long size;
        public final long freeSpace;

        public StorageInfo(String path, long size, long freeSpace) {
            this.path = path;
            this.size = size;
            this.freeSpace = freeSpace;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        // Null or missing files give false. Otherwise the children are removed first, because
        // File.delete does not remove a non-empty directory.
        if (file == null || !file.exists()) {
            return false;
        }
        clearDir(file);
        return file.delete();
    }

    /**
     * Deletes everything inside a directory and keeps the directory itself.
     */
    public static void clearDir(File dir) {
        // listFiles gives null for a plain file or an unreadable directory, so nothing happens
        // here for a file. Nested directories are handled through the recursive delete.
        File[] children = dir != null ? dir.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Makes sure the file exists, creating its parent directories.
     *
     * @param deleteOld whether an existing file is replaced by an empty one
     */
    public static boolean createFile(String path, boolean deleteOld) {
        File file = new File(path);
        if (file.exists()) {
            if (!deleteOld) {
                return true;
            }
            // The old file is deleted so that the file created below starts empty.
            file.delete();
        }
        File parent = file.getParentFile();
        // Without the parent directory, createNewFile would throw an IOException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // createNewFile returns false if the file already exists at this point.
            return file.createNewFile();
        } catch (IOException e) {
            LogUtil.e("FileUtil", e);
            return false;
        }
    }

    /**
     * The last path segment, with its extension.
     */
    public static String getFileName(String path) {
        return getFileName(path, true);
    }

    public static String getFileName(String path, boolean withExtension) {
        if (path == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no slash, so the substring starts at 0 and the whole
        // path is the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot <= 0 keeps a name with no extension, or one that starts with a dot, whole. For
        // example, '.nomedia' stays '.nomedia' and 'a/b.tar.gz' gives 'b.tar'.
        return withExtension || dot <= 0 ? name : name.substring(0, dot);
    }

    /**
     * The mime type from the file extension, or an empty string when it is unknown.
     */
    public static String getMimeType(String path) {
        String type = null;
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            // The extension is lower-cased before the lookup, so 'photo.JPG' looks up 'jpg'.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ENGLISH));
        }
        if (type == null) {
            // Second guess from the JDK's file-name table when MimeTypeMap has no entry.
            type = URLConnection.guessContentTypeFromName(path);
        }
        return type != null ? type : "";
    }

    /**
     * The roots of the mounted storage volumes that the app can reach; index 0 is the primary
     * (phone) storage, the rest are SD cards.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // One app-specific directory per storage volume, primary first; an entry is null when its
        // volume is not available.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // Cuts the path back to the volume root, so
            // '/storage/emulated/0/Android/data/pkg/files' gives '/storage/emulated/0'. index > 0
            // keeps the full path when the marker is missing.
            int index = path.indexOf("/Android/data/");
            paths.add(index > 0 ? path.substring(0, index) : path);
        }
        return paths;
    }

    public static StorageInfo getStorageInfo(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return new StorageInfo(path, statFs.getTotalBytes(), statFs.getAvailableBytes());
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot read, which is reported
            // as zero size and zero free space.
            return new StorageInfo(path, 0, 0);
        }
    }

    /**
     * Whether the path lies on a storage volume other than the primary one.
     */
    public static boolean isOnSdCard(Context context, String path) {
        if (path == null) {
            return false;
        }
        List<String> paths = getStoragePaths(context);
        // Starts at 1 to skip the primary volume. Matching root + '/' stops a root such as
        // '/storage/AB' from matching '/storage/ABC/x'.
        for (int i = 1; i < paths.size(); i++) {
            String root = paths.get(i);
            if (path.equals(root) || path.startsWith(root + "/")) {
                return true;
            }
        }
        return false;
    }
}
