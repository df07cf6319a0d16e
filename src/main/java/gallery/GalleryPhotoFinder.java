package gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.photoeditor.entity.Photo;

import java.util.List;
import java.util.Locale;

/**
 * Helpers of the editor screens for photos of the library: the file path behind a picked
 * content uri, the library photo for a path or uri, and the file type a result is saved in.
 */
public class GalleryPhotoFinder {

    /** Save formats for {@code ImageSaver.saveBitmap}; index 2 (png) keeps transparency. */
    public static final String[] SAVE_FORMATS = {"jpg", "webp", "png"};

    /** A png result when any of the photos is a png, so transparent areas stay transparent. */
    public static String getSaveFormat(List<Photo> photos) {
        for (Photo photo : photos) {
            if (photo.getPath() != null && photo.getPath().toLowerCase(Locale.US).endsWith(".png")) {
                return SAVE_FORMATS[2];
            }
        }
        return SAVE_FORMATS[0];
    }

    /** The file path of a picked uri: a file uri's path, or the media store's data column. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static Photo findPhoto(List<Photo> photos, String path) {
        if (photos == null || path == null) {
            return null;
        }
        for (Photo photo : photos) {
            if (path.equals(photo.getPath())) {
                return photo;
            }
        }
        return null;
    }

    public static Photo findPhoto(Context context, List<Photo> photos, Uri uri) {
        return uri == null ? null : findPhoto(photos, getPathFromUri(context, uri));
    }
}
