/*
 * Shows the single item named by the intent's data URI when another app opens a photo or video
 * here. A file URI gives its path directly, and any other URI is asked for its data column through
 * the content resolver. The media type comes from the intent's resolved type: a type starting with
 * "video/" makes a video item, any other type or none makes an image. When no path is found the
 * list stays empty and the base preview closes.
 */
package com.prisario.photoeditor.gallery.activity;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview opened by another app to view a photo or video (ACTION_VIEW): shows the one item
 * the intent names.
 */
public class PhotoPreviewIntentActivity extends PhotoPreviewActivity {

    @Override
    protected List<ImageEntity> loadImages() {
        List<ImageEntity> list = new ArrayList<>();
        Uri uri = getIntent().getData();
        // A null URI, or no path from the query, leaves the list empty.
        String path = uri == null ? null : "file".equals(uri.getScheme()) ? uri.getPath() : queryPath(uri);
        if (path != null) {
            ImageEntity image = new ImageEntity();
            image.setPath(path);
            String type = getIntent().resolveType(this);
            image.setMediaType(type != null && type.startsWith("video/")
                    ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            list.add(image);
        }
        return list;
    }

    /** The file path behind a content URI, from its data column. */
    private String queryPath(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // try-with-resources closes the cursor on every path; only the first row's column is
            // read.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // the provider has no data column
        }
        return null;
    }
}
