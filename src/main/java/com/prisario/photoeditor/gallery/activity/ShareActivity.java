/*
 * Sends the selected items of a list to the system share sheet; the class holds only the static
 * share method.
 */
package com.prisario.photoeditor.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.gallery.group.ImageSelection;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.util.MediaUriUtils;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Shares the selected photos and videos of a gallery screen through the system share sheet.
 */
public class ShareActivity {

    /** Shares the selected items, in the order they have in the list. */
    public static void share(Activity activity, List<ImageEntity> images, ImageSelection selection) {
        // Keeps the list's order, not the order in which items were selected.
        List<ImageEntity> selected = new ArrayList<>();
        boolean allImages = true;
        for (ImageEntity image : images) {
            if (selection.isSelected(image)) {
                selected.add(image);
                // One non-image item is enough to make it false, e.g. two photos and a video give
                // false.
                allImages &= image.isImage();
            }
        }
        if (selected.isEmpty()) {
            // With nothing selected no share sheet opens.
            return;
        }
        ArrayList<Uri> uris = MediaUriUtils.getFileUris(activity, selected);
        Intent intent;
        // The intent kind goes by the number of URIs returned: one uses ACTION_SEND with a single
        // stream, any other number uses ACTION_SEND_MULTIPLE with the whole list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(allImages ? "image/*" : "*/*");
        // Lets the receiving app read the shared URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
