/*
 * Keeps the application context and the chosen SD-card tree URI in static fields, both filled by
 * init from CameraPreferences. isValidSdcardUri accepts and stores a newly picked tree, and
 * hasSdcardAccess checks the stored one against the persisted permissions. writeJpeg and copyFile
 * do plain file IO and report failure as false instead of throwing.
 */
package storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import app.camera.CameraPreferences;

import com.lb.library.ActivityMonitor;

import exif.ExifData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the camera saves: the storage folder from the settings (a folder under DCIM by default), the
 * granted SD-card tree, and the plain file writes of pictures and videos into it.
 */
public class AppContext {
    /** The SD-card tree the user granted, or empty. */
    public static String sdcardUri = "";
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        sdcardUri = CameraPreferences.getInstance().getExternalSdcardUri();
    }

    /** The save folder. */
    public static String getStoragePath() {
        String path = CameraPreferences.getInstance().getSavePath();
        // mkdirs creates the folder and any missing parents, and does nothing when the folder
        // exists.
        new File(path).mkdirs();
        return path;
    }

    /** An SD-card tree URI is one of the external-storage provider's trees. */
    public static boolean isValidSdcardUri(Uri treeUri) {
        // Tree URIs and DocumentsContract.getTreeDocumentId need Lollipop, so older devices never
        // have a valid tree.
        if (treeUri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        // Only trees of the external-storage provider count, and document ids starting with
        // primary belong to the internal shared volume, so those are rejected.
        boolean valid = "com.android.externalstorage.documents".equals(treeUri.getAuthority())
                && !DocumentsContract.getTreeDocumentId(treeUri).startsWith("primary");
        if (valid) {
            // A valid tree is stored at once, in memory and in the preferences, as a side effect
            // of the check.
            sdcardUri = treeUri.toString();
            CameraPreferences.getInstance().setExternalSdcardUri(sdcardUri);
        }
        return valid;
    }

    /** True while the granted SD-card tree still has a persisted write permission. */
    public static boolean hasSdcardAccess() {
        // Lazy init covers calls made before init ran.
        if (context == null) init(ActivityMonitor.getInstance().getApplication());
        if (sdcardUri == null || sdcardUri.isEmpty()) return false;
        // Access needs a persisted grant on exactly the stored URI string with write permission; a
        // read-only grant gives false.
        for (android.content.UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().toString().equals(sdcardUri) && permission.isWritePermission()) return true;
        }
        return false;
    }

    /** Writes the JPEG with the EXIF tags (when given) to the path; false when it failed. */
    public static boolean writeJpeg(String path, byte[] jpegData, ExifData exifData) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            if (exifData != null) {
                // With EXIF data the whole write is left to ExifData.writeExif; otherwise the
                // bytes go out unchanged.
                exifData.writeExif(jpegData, path);
            } else {
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(jpegData);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a file; with {@code append} the bytes go after what the target already holds. */
    public static boolean copyFile(String from, String to, boolean append) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to, append)) {
            // Copies in 64 KiB chunks until read returns -1 at end of file; an error midway
            // returns false and leaves whatever was already written in the target.
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
