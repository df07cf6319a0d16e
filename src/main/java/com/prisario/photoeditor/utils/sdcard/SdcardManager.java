/*
 * Holds static state about the removable card. init fills rootPath from the app's external files
 * folders, and the other methods read it, so they see no card until init has run. isRootWritable
 * checks plain file access. acceptTreeUri checks a document tree the user granted through the
 * system picker.
 */
package com.prisario.photoeditor.utils.sdcard;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.prisario.photoeditor.utils.CameraPrefs;

import java.io.File;

/**
 * Finds the removable SD card and tells whether it can be written, directly or through a
 * document tree the user granted.
 */
public class SdcardManager {

    /** Root folder of the SD card, e.g. "/storage/1A2B-3C4D"; null while there is none. */
    public static String rootPath;

    public static void init(Context context) {
        // Reset first, so a card removed since the last call leaves rootPath null.
        rootPath = null;
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary shared storage, so the search starts at 1. Entries can be null
        // for a volume that is not mounted.
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                int end = path.indexOf("/Android/data");
                // For example, "/storage/1A2B-3C4D/Android/data/app/files" becomes
                // "/storage/1A2B-3C4D". A path without that segment is kept whole.
                rootPath = end > 0 ? path.substring(0, end) : path;
                return;
            }
        }
    }

    public static boolean isRootWritable() {
        return rootPath != null && new File(rootPath).canWrite();
    }

    /**
     * Whether a document tree picked by the user is the root of the SD card (its document id is
     * the card's volume name followed by ':').
     */
    public static boolean acceptTreeUri(Uri uri) {
        if (uri == null || rootPath == null) {
            return false;
        }
        String treeId = DocumentsContract.getTreeDocumentId(uri);
        // With root "/storage/1A2B-3C4D", the tree id "1A2B-3C4D:" is accepted and a sub-folder id
        // such as "1A2B-3C4D:DCIM" is rejected.
        return (new File(rootPath).getName() + ":").equals(treeId);
    }

    /** The folder the camera saves its pictures to. */
    public static String getCameraPath() {
        return CameraPrefs.getInstance().getStoragePath();
    }
}
