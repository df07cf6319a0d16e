/*
 * Writes MediaStore rows for saved camera output and reports free storage. insert puts the name,
 * times, MIME type, file path, size and dimensions into a ContentValues. It adds the duration for
 * a video or the orientation for a picture, plus the location when one is known, and inserts the
 * row into the matching external collection. getAvailableSpace asks StatFs about the save folder
 * given by AppContext.
 */
package app.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;

import storage.AppContext;

/**
 * Media-store rows and disk checks for what the camera saves: the row of a new picture or video,
 * and the free space left in the save folder.
 */
public class ImageFileWriter {

    /** Inserts the picture (media type 1) or video (3) row; null when the insert failed. */
    public static Uri insert(ContentResolver resolver, String title, long time, Location location, int orientation, long size,
                             String path, int width, int height, int mediaType, long duration) {
        // Only 3 counts as video; any other media type, 1 included, is stored as a JPEG picture.
        boolean video = mediaType == 3;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, time);
        // DATE_TAKEN is kept in milliseconds and DATE_MODIFIED in seconds, so a time of 5,250 ms
        // is stored as 5.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        if (video) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        } else {
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        }
        // Latitude and longitude are written only when a location is given, and the Images column
        // names serve for videos too.
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        // Any exception from the resolver becomes null, which is the same result a caller sees
        // when the insert returns no row.
        try {
            return resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            return null;
        }
    }

    /** Free bytes in the save folder. */
    public static long getAvailableSpace() {
        try {
            return new StatFs(AppContext.getStoragePath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot read, such as a folder
            // that does not exist; this reports that case as 0 free bytes.
            return 0;
        }
    }
}
