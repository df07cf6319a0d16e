/*
 * Checks that a downloaded resource group is complete by rebuilding each item's local file name
 * from its URL and testing for the file. Builds the media store row for a saved picture, filling
 * the type and time columns from the file name and the current clock.
 */
package com.prisario.photoeditor.utils;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadUrls;

import java.io.File;
import java.util.List;

/**
 * File helpers for downloaded resource groups and for entering saved pictures into the media
 * store.
 */
public class FileUtils2 {

    /** Whether every file of a resource group is in {@code dirPath}. */
    public static boolean allFilesDownloaded(List<DownloadBean.GroupBean.DataListBean> dataList, String dirPath) {
        // An empty list returns true at once, because nothing is found missing.
        for (DownloadBean.GroupBean.DataListBean bean : dataList) {
            // The name comes from the full URL through DownloadManager.getFileNameFromUrl, so a
            // file counts as present only under the name that method gives for resourceBaseUrl
            // plus the bean's relative URL.
            String name = DownloadManager.getFileNameFromUrl(DownloadUrls.resourceBaseUrl + bean.getUrl());
            if (!new File(dirPath, name).exists()) {
                return false;
            }
        }
        return true;
    }

    /** The media store's bucket id of a folder: the hash of its lower-case path. */
    public static int lowerCaseHash(String path) {
        // Paths that differ only in case give the same id, e.g. "/DCIM/Camera" and "/dcim/camera".
        return path.toLowerCase().hashCode();
    }

    /** The row for a saved picture, to insert into MediaStore.Images. */
    public static ContentValues buildMediaValues(String path, String name, long size, int width, int height) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.SIZE, size);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        // Only a name ending in ".png", in any case, is typed image/png; any other ending, e.g.
        // ".jpg", is typed image/jpeg.
        values.put(MediaStore.Images.Media.MIME_TYPE, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        // DATE_TAKEN is in milliseconds, but DATE_ADDED and DATE_MODIFIED are in seconds, hence
        // the division: e.g. 12345678 ms becomes 12345.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        return values;
    }
}
