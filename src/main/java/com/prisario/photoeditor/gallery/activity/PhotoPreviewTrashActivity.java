/*
 * Opens the base preview on trash items through the same static start handoff, only with this
 * subclass as the screen. It does not override loadImages, so it shows the pending list given to
 * start, either plainly or sharing the trash grid's selection.
 */
package com.prisario.photoeditor.gallery.activity;

import android.app.Activity;

import app.gallery.group.ImageSelection;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.util.List;

/**
 * The preview of the items in the trash, opened from the trash grid.
 */
public class PhotoPreviewTrashActivity extends PhotoPreviewActivity {

    public static void openPreviewActivity(Activity activity, List<ImageEntity> trash, int index) {
        start(activity, PhotoPreviewTrashActivity.class, trash, null, index, null, false);
    }

    /** Opened from select mode; the selection is shared with the trash grid. */
    public static void openSelectActivity(Activity activity, List<ImageEntity> trash, ImageSelection selection, int index) {
        start(activity, PhotoPreviewTrashActivity.class, trash, selection, index, null, false);
    }
}
