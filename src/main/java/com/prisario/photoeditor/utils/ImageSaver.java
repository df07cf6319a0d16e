/*
 * Both save paths take collision-free names from newFile. The camera path runs through saveData,
 * which decodes, and saveBitmap, which turns and mirrors the shot with one Matrix, compresses it
 * by the settings and returns the path or null. The editor path picks the format from a string,
 * writes through BitmapSaver, enters the file with addImageToGallery and reports to a
 * SaveCallback. For its text to appear, applyWatermark must draw on the mutable shot before that
 * shot is turned and saved.
 */
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.photoeditor.manager.save.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.camera.LocationHelper;
import exif.ExifData;

/**
 * Saves pictures: camera shots (upright, mirrored for the front camera when the setting says so,
 * with the date/location watermark, in the format and quality of the settings) and the editors'
 * results, as files in the storage folder of {@link CameraPrefs}, entered into the media store.
 */
public class ImageSaver {

    /**
     * A new file in {@code dir} named after the current second, "IMG_yyyyMMdd_HHmmss", with "_1",
     * "_2", ... added while a file of that name is there; the file is created so that no other
     * save takes the name.
     */
    private static File newFile(String dir, String extension) {
        // The quoted 'IMG' is literal text, and Locale.US keeps the digits Western whatever the
        // device language. Two saves in the same second share this base name, and the loop below
        // tells them apart.
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // mkdirs creates any missing folders and does nothing when the folder exists. Its result
        // is ignored, so a failure shows up as an IOException from createNewFile.
        new File(dir).mkdirs();
        File file = new File(dir, name + "." + extension);
        try {
            // createNewFile creates the file atomically and returns false when the name is taken,
            // so names are tried as IMG_…, then IMG_…_1, IMG_…_2, until one is free.
            for (int i = 1; !file.createNewFile(); i++) {
                file = new File(dir, name + "_" + i + "." + extension);
            }
        } catch (IOException e) {
            // After an I/O error, the last name tried is returned without having been created, and
            // the later write decides whether the save works.
            e.printStackTrace();
        }
        return file;
    }

    /** Enters a saved picture into the media store, so galleries show it at once. */
    public static void addImageToGallery(Context context, String path, int width, int height) {
        // A null or empty path does nothing at all, not even a scan.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    FileUtils2.buildMediaValues(path, file.getName(), file.length(), width, height));
        } catch (Exception e) {
            // Already known to the media store, or no access to it: the scan still indexes the file.
            e.printStackTrace();
        }
        // The scan runs whether or not the insert worked, with no MIME types and no completion
        // callback.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Draws the date (in the settings' date and time format) and the address in the bottom corner
     * of a shot as it will be seen: the picture is shown turned by {@code orientation} degrees.
     * Only mutable bitmaps can be drawn on; others are left as they are.
     */
    public static void applyWatermark(Bitmap bitmap, int orientation, Context context, boolean isFrontCamera) {
        CameraPrefs prefs = CameraPrefs.getInstance();
        StringBuilder text = new StringBuilder();
        if (prefs.isDateWaterMark()) {
            // A time format of 12 gives the 12-hour clock with an AM/PM marker; any other value
            // gives 24-hour time.
            String timePattern = prefs.getTimeFormat() == 12 ? "hh:mm a" : "HH:mm";
            text.append(new SimpleDateFormat(prefs.getDateFormat() + " " + timePattern, Locale.getDefault()).format(new Date()));
        }
        // The address is added only when both the location watermark and location recording are on
        // and an address is known; a newline separates it from the date.
        if (prefs.isLocationWaterMark() && prefs.isRecordLocation(context)) {
            String address = LocationHelper.getInstance().getDisplayAddress();
            if (!TextUtils.isEmpty(address)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(address);
            }
        }
        if (text.length() == 0 || bitmap == null || !bitmap.isMutable()) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // Turn the canvas so the text is upright in the picture as it is shown.
        int shownWidth = orientation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        // At 90 or 270 degrees the shown picture swaps width and height: e.g. a 4000x3000 bitmap
        // at orientation 90 is shown as 3000 by 4000.
        int shownHeight = orientation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        // Turning by -orientation about the centre undoes the turn used for display, and the
        // translate then moves the origin to the shown picture's top-left corner. E.g. 4000x3000
        // at 90 degrees shifts by (500, -500).
        canvas.rotate(-orientation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        canvas.translate((bitmap.getWidth() - shownWidth) / 2f, (bitmap.getHeight() - shownHeight) / 2f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The text height is a 25th of the shorter shown side, so 3000 px gives 120 px; the same
        // value is used as the margin.
        paint.setTextSize(Math.min(shownWidth, shownHeight) / 25f);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        String[] lines = text.toString().split("\n");
        float margin = paint.getTextSize();
        float y = shownHeight - margin - (lines.length - 1) * paint.getTextSize() * 1.2f;
        for (String line : lines) {
            // With right alignment, the x given is where each line ends, one margin in from the
            // right edge.
            canvas.drawText(line, shownWidth - margin, y, paint);
            y += paint.getTextSize() * 1.2f;
        }
    }

    /**
     * Saves a shot in the storage folder.
     *
     * @param exif the shot's Exif data; the saved picture is turned upright, so no orientation
     *             tag is carried over
     * @param orientation the degrees the shot must be turned to be upright
     * @return the saved file's path, or null when it could not be written
     */
    public static String saveBitmap(Bitmap bitmap, ExifData exif, boolean isFrontCamera, int orientation, Context context) {
        CameraPrefs prefs = CameraPrefs.getInstance();
        Matrix matrix = new Matrix();
        // The picture is turned first and then mirrored: postScale(-1, 1) applies the flip after
        // the rotation, along the upright picture's horizontal axis.
        matrix.setRotate(orientation);
        if (isFrontCamera && prefs.isFrontMirror()) {
            matrix.postScale(-1, 1);
        }
        // With no turn and no mirror, the original bitmap is compressed as it is and no copy is
        // made; the turned copy is drawn with filtering.
        Bitmap upright = matrix.isIdentity() ? bitmap
                : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // A picture format of 1 means PNG; any other value saves JPEG.
        boolean png = prefs.getPictureFormat() == 1;
        File file = newFile(prefs.getStoragePath(), png ? "png" : "jpg");
        boolean saved;
        // try-with-resources closes the stream even when compress throws. A failure to close also
        // lands in the catch and counts as not saved.
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 1 (high) gives 90, 2 gives 65, 3 gives 40, as for the camera's own JPEGs.
            saved = upright.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    115 - 25 * prefs.getPictureQuality(), out);
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }
        // Only the turned copy made here is recycled; the caller's bitmap stays the caller's to
        // free, as saveData does.
        if (upright != bitmap) {
            upright.recycle();
        }
        // A failed write leaves the empty or partial file that newFile created, so it is deleted.
        // This path never enters the file into the media store.
        if (!saved) {
            file.delete();
        }
        return saved ? file.getAbsolutePath() : null;
    }

    /** Decodes a shot's JPEG data with {@code options} and saves it as {@link #saveBitmap} does. */
    public static String saveData(byte[] data, ExifData exif, boolean isFrontCamera, int orientation, Context context,
                                  BitmapFactory.Options options) {
        // decodeByteArray returns null for data it cannot decode; options can, e.g., set
        // inSampleSize to decode at a smaller size.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        String path = saveBitmap(bitmap, exif, isFrontCamera, orientation, context);
        // The decoded bitmap belongs to this method and is freed after saving, whether or not the
        // save worked.
        bitmap.recycle();
        return path;
    }

    /**
     * Saves an editor's result in {@code saveDir} (the storage folder when empty) and enters it
     * into the media store; the callback gets whether it worked and the path.
     *
     * @param format the file type, e.g. "jpg" or "png"
     */
    public static void saveBitmap(Activity activity, Bitmap bitmap, String saveDir, String format, SaveCallback callback) {
        // A null format is treated as empty and so gives JPEG. Matching uses contains, so
        // "image/png" or "PNG" both select PNG.
        String type = format == null ? "" : format.toLowerCase(Locale.US);
        Bitmap.CompressFormat compressFormat = type.contains("png") ? Bitmap.CompressFormat.PNG
                : type.contains("webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        // The extension follows the chosen compress format, not the given string, so e.g. "jpeg"
        // is saved as .jpg.
        String extension = compressFormat == Bitmap.CompressFormat.PNG ? "png"
                : compressFormat == Bitmap.CompressFormat.WEBP ? "webp" : "jpg";
        // An empty or null saveDir falls back to the storage folder from CameraPrefs.
        String dir = TextUtils.isEmpty(saveDir) ? CameraPrefs.getInstance().getStoragePath() : saveDir;
        File file = newFile(dir, extension);
        boolean saved = BitmapSaver.saveBitmap(bitmap, file, compressFormat, false);
        if (saved) {
            // The media store row records the source bitmap's width and height.
            addImageToGallery(activity, file.getAbsolutePath(), bitmap.getWidth(), bitmap.getHeight());
        } else {
            file.delete();
        }
        // The callback is always called, on the calling thread, with a null path when the save
        // failed.
        callback.onSaveResult(saved, saved ? file.getAbsolutePath() : null);
    }
}
