/*
 * Looks up one MediaStore id by exact file path, returning 0 whenever it cannot.
 */
package galleryui;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Finds a file's MediaStore id by its path (files MediaStore indexed itself, e.g. under scoped storage).
 */
public class ImageIdLookup {

    /** The id, or 0 when MediaStore has no row for the path yet. */
    public static long queryId(Context context, String path) {
        // Queries the external files table for the row whose data column equals path.
        // Try-with-resources closes the cursor, and a null cursor is simply skipped.
        try (Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
