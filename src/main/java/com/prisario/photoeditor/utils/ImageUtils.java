package com.prisario.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picture file helpers of the editor library: whether a path holds a decodable image, and writing
 * a bitmap to a file.
 */
public class ImageUtils {

    /** True when the path (a file or a content uri) decodes to an image with a size. */
    public static boolean isValidImage(Context context, String path) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path.startsWith("content://")) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                return false;
            }
        } else {
            if (!new File(path).isFile()) {
                return false;
            }
            BitmapFactory.decodeFile(path, options);
        }
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** Writes the bitmap as PNG (keeping transparency), creating the folder; false on failure. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
