/*
 * Decodes the image behind a Uri, reached through a Context, into one Bitmap, and throws on lookup
 * or read failure.
 */
package com.prisario.photoeditor.gallery.view.subscaleview.decoder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public interface ImageDecoder {
    Bitmap decode(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
}
