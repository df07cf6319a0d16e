/*
 * Decodes parts of an image: init prepares the decoder for a Uri and returns a Point, decodeRegion
 * then yields a Bitmap per Rect, and recycle releases it.
 */
package com.prisario.photoeditor.gallery.view.subscaleview.decoder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

public interface ImageRegionDecoder {
    Bitmap decodeRegion(Rect rect, int i);

    Point init(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    boolean isReady();

    void recycle();
}
