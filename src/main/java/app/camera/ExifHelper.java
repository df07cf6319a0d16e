/*
 * Reads EXIF data from image bytes and turns its orientation tag into a rotation. parseExif logs a
 * read failure and still returns the ExifData object, and getExifOrientation returns 0 when no
 * orientation tag is present.
 */
package app.camera;

import android.util.Log;

import java.io.IOException;

import exif.ExifData;

public class ExifHelper {
    public static ExifData parseExif(byte[] data) {
        ExifData exifInterface = new ExifData();
        try {
            exifInterface.readExif(data);
        } catch (IOException e) {
            Log.w("CameraExif", "Failed to read EXIF data", e);
        }

        return exifInterface;
    }

    public static int getExifOrientation(ExifData exifInterface) {
        Integer orientationValue = exifInterface.getTagIntValue(ExifData.TAG_ORIENTATION);
        if (orientationValue == null) {
            return 0;
        }
        return ExifData.getRotationForOrientationValue((short) orientationValue.intValue());
    }
}
