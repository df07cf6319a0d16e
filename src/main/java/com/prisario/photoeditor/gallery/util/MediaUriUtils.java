/*
 * Turns gallery entities or file paths into content URIs. getMediaUris looks up all paths in the
 * MediaStore files table with one OR query and builds URIs from the found row ids, falling back to
 * getFileUris, which uses FileProvider or file URIs, when nothing matches. getImageUri finds or
 * inserts an images row for a single path.
 */
package com.prisario.photoeditor.gallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.lb.library.StreamUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaUriUtils {

    public static ArrayList<Uri> getMediaUris(Context context, List<ImageEntity> entities) {
        ArrayList<Uri> uriList = new ArrayList<>();
        // an empty selection would match every file
        if (entities.isEmpty()) {
            return uriList;
        }
        Cursor cursor = null;
        StringBuilder selections = new StringBuilder();
        // One bound argument per entity keeps paths out of the SQL text.
        String[] selectionArgs = new String[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            // For three entities this builds "[_data]=? OR [_data]=? OR [_data]=?"; SQLite accepts
            // the bracketed column name.
            if (i == 0) {
                selections = new StringBuilder("[_data]=?");
            } else {
                selections.append(" OR [_data]=?");
            }
            selectionArgs[i] = entities.get(i).getPath();
        }
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID}, selections.toString(), selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                // Appends each matched row id to the external files collection URI, in cursor
                // order.
                uriList.add(MediaStore.Files.getContentUri("external").buildUpon().appendPath(String.valueOf(cursor.getInt(0))).build());
            }
        } catch (Exception e) {
            // Query failures are only printed; the empty list then triggers the file-URI fallback.
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(cursor);
        }
        // The fallback runs only when no path matched; if some matched, unmatched entities are
        // left out of the result.
        return uriList.isEmpty() ? getFileUris(context, entities) : uriList;
    }

    public static ArrayList<Uri> getFileUris(Context context, List<ImageEntity> entities) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageEntity imageEntity : entities) {
            uris.add(getFileUri(context, imageEntity.getPath()));
        }
        return uris;
    }

    public static Uri getImageUri(Context context, String filePath) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // An existing row's id is appended to the external images URI.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(0);
            cursor.close();
            return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        // With no row found, inserts one holding just the path and returns the new row's URI,
        // which insert can return as null.
        ContentValues values = new ContentValues();
        values.put("_data", filePath);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static Uri getFileUri(Context context, String filePath) {
        File file = new File(filePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".authorities.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
