/*
 * Exposes image files to other apps through a content provider, keyed by the URI path, which is
 * looked up in a static map of ImageEntity objects. getType builds a MIME type from the extension
 * of the entity's display name. openFile opens the entity's file with the caller's mode string
 * converted to ParcelFileDescriptor flags. query answers with a single row holding the display
 * name and/or the file size. Insert, delete and update change nothing and return null or -1.
 */
package com.prisario.photoeditor.gallery.module.hide.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import c.a.e.b.b.c.ImageEntityPaths;

import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class PrivacyProvider extends ContentProvider {
    /**
     * Columns reported by query, in this order, when the caller passes a null projection.
     */
    private static final String[] defaultProjection = {"_display_name", "_size"};
    /**
     * Shared by every instance and keyed by Uri.getPath(); getType, openFile and query all return
     * null when the path has no entry here.
     */
    private static final Map<String, ImageEntity> entitiesByPath = new HashMap<>();

    // Maps a mode string ("r", "w", "rw", ...) to ParcelFileDescriptor mode flags.
    private static int toOpenMode(String mode) {
        // Any string not listed here, including null, yields 0.
        return "r".equals(mode) ? 268435456 : ("w".equals(mode) || "wt".equals(mode)) ? 738197504 : "wa".equals(mode) ? 704643072 : "rw".equals(mode) ? 939524096 : "rwt".equals(mode) ? 1006632960 : 0;
    }

    /**
     * Returns a new array of the first length entries; query uses it to drop the trailing slots
     * left empty by unrecognized columns, and a length above source.length throws.
     */
    private static Object[] copyObjects(Object[] source, int length) {
        Object[] copy = new Object[length];
        System.arraycopy(source, 0, copy, 0, length);
        return copy;
    }

    /**
     * String twin of copyObjects, applied to the column names so they stay the same length as the
     * values.
     */
    private static String[] copyStrings(String[] source, int length) {
        String[] copy = new String[length];
        System.arraycopy(source, 0, copy, 0, length);
        return copy;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        ImageEntity imageEntity = entitiesByPath.get(uri.getPath());
        if (imageEntity == null) {
            return null;
        }
        // An entity with an empty path yields an empty name, so lastIndexOf gives -1 and the
        // generic type below is returned; for "cat.png" the text after the last dot, "png", is the
        // extension looked up.
        String displayName = getDisplayName(imageEntity);
        // 46 is '.', the start of the file extension
        int lastIndexOf = displayName.lastIndexOf(46);
        if (lastIndexOf >= 0) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(displayName.substring(lastIndexOf + 1));
            if (mimeType != null) {
                return mimeType;
            }
        }
        // Used when the name has no dot or the extension has no MIME type.
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return -1;
    }

    private String getDisplayName(ImageEntity imageEntity) {
        // A null or empty path gives an empty name instead of building a File.
        if (TextUtils.isEmpty(imageEntity.getPath())) {
            return "";
        }
        // The name is the last segment of the path from ImageEntityPaths.getDisplayPath, not of
        // getPath, which openFile and query read.
        return new File(ImageEntityPaths.getDisplayPath(imageEntity)).getName();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        ImageEntity imageEntity = entitiesByPath.get(uri.getPath());
        if (imageEntity == null) {
            return null;
        }
        String path = imageEntity.getPath();
        // Each failed check returns null rather than throwing, so a client gets no descriptor for
        // an unknown URI, an empty path or a file that no longer exists.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            // A mode string toOpenMode does not recognize reaches open as 0 flags.
            return ParcelFileDescriptor.open(file, toOpenMode(mode));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ImageEntity imageEntity = entitiesByPath.get(uri.getPath());
        if (imageEntity == null) {
            return null;
        }
        String path = imageEntity.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // selection, selectionArgs and sortOrder are ignored; the result always has exactly one
        // row.
        if (projection == null) {
            projection = defaultProjection;
        }
        File file = new File(path);
        String displayName = getDisplayName(imageEntity);
        String[] columns = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        // Only the two known names produce a column, and i counts them: for {"_size", "title",
        // "_display_name"} it ends at 2, with columns _size then _display_name, and a repeated
        // name adds a repeated column.
        for (String column : projection) {
            if ("_display_name".equals(column)) {
                columns[i] = "_display_name";
                values[i] = displayName;
                i++;
            } else if ("_size".equals(column)) {
                columns[i] = "_size";
                // File.length reports 0 for a file that does not exist.
                values[i] = Long.valueOf(file.length());
                i++;
            }
        }
        // Trimming both arrays to i keeps the column count equal to the value count; the capacity
        // of 1 matches the single row.
        MatrixCursor matrixCursor = new MatrixCursor(copyStrings(columns, i), 1);
        matrixCursor.addRow(copyObjects(values, i));
        return matrixCursor;
    }
}
