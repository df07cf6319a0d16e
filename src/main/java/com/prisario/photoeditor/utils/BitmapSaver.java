/*
 * Static helpers for the crop screen's pipeline: decode a picture sampled down, turn it upright by
 * its Exif tag, cut the crop window out, resize the result and write it out. rotateBitmapByExif
 * and resizeBitmap recycle the bitmap they were given once they make a new one, and
 * cropBitmapFromUri frees its decoded copy. cropBitmap leaves its input to the caller. The sample
 * factors carried in ImageDecodeResult multiply across steps, so the final value tells how far the
 * result is from the full-size picture.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.prisario.photoeditor.myview.crop.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes bitmaps to files and does the decoding, rotating, cropping and resizing of the crop
 * screen.
 */
public class BitmapSaver {

    /** A decoded or cropped bitmap and the factor it was sampled down by. */
    public static class ImageDecodeResult {
        public final Bitmap bitmap;
        /**
         * 1 means full size, 2 means half the width and height, and so on.
         */
        public final int sampleSize;

        ImageDecodeResult(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.sampleSize = sampleSize;
        }
    }

    /** A bitmap turned upright and the degrees it was turned by. */
    public static class ImageLoadResult {
        public final Bitmap bitmap;
        public final int rotation;

        ImageLoadResult(Bitmap bitmap, int rotation) {
            this.bitmap = bitmap;
            this.rotation = rotation;
        }
    }

    /**
     * Writes the bitmap to {@code file} (creating its folder), then recycles it if asked.
     *
     * @return whether the file was written
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean saved;
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality is set to 100; other formats are written at 95.
            saved = bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            saved = false;
        }
        // The bitmap is recycled even when writing failed.
        if (recycle) {
            bitmap.recycle();
        }
        return saved;
    }

    public static void writeBitmapToUri(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format, int quality) throws IOException {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(format, quality, out);
        }
    }

    /**
     * Decodes the picture at {@code uri}, sampled down by a power of two while it stays at least
     * {@code reqWidth} x {@code reqHeight} (not at all when both are 0).
     */
    public static ImageDecodeResult decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so no pixels are allocated before the factor is
        // known.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // The factor doubles while the next one still leaves both sides at least the requested
            // size. For example, 4000x3000 with 1000x700 requested goes to 2, then 4 (1000x750),
            // and stops before 8.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null for data it cannot decode; this is turned into an
            // IOException so callers handle a single failure path.
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return new ImageDecodeResult(bitmap, sampleSize);
        }
    }

    /** Turns the bitmap as the picture's Exif orientation says. */
    public static ImageLoadResult rotateBitmapByExif(Bitmap bitmap, Context context, Uri uri) {
        int degrees = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                degrees = new ExifInterface(in).getRotationDegrees();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // No rotation, or an Exif tag that could not be read, returns the given bitmap unchanged.
        if (degrees == 0) {
            return new ImageLoadResult(bitmap, 0);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled once a turned copy exists, so callers keep only the result's
        // bitmap.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return new ImageLoadResult(rotated, degrees);
    }

    /**
     * Cuts the crop window out of a bitmap.
     *
     * @param points the window's four corners (x, y pairs) in the bitmap's own pixels
     * @param degrees the rotation shown on screen
     * @param flipped whether the picture is shown mirrored
     * @param sampleSize the factor the result is scaled down by (1: full size)
     * @param maxBitmapSize when above 0, the result is scaled down further to fit this size
     * @param fixAspect whether the window keeps a fixed aspect ratio (its corners already do)
     * @param keepAlpha whether transparency matters (the result keeps the bitmap's config)
     */
    public static ImageDecodeResult cropBitmap(Bitmap bitmap, float[] points, int degrees, boolean flipped, int sampleSize,
                                               int maxBitmapSize, boolean fixAspect, boolean keepAlpha) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Rotation and flip are done about the centre, then the scale about the origin, so turned
        // is the picture as shown, at the output size.
        matrix.setRotate(degrees, width / 2f, height / 2f);
        if (flipped) {
            matrix.postScale(-1, 1, width / 2f, height / 2f);
        }
        // A sampleSize of 0 or below counts as 1.
        float scale = 1f / Math.max(1, sampleSize);
        RectF window = boundsOf(points);
        // The window is measured before scaling. A 4000x3000 window with sampleSize 1 and
        // maxBitmapSize 2048 gets scale 0.512, which is reported as sample size round(1 / 0.512) =
        // 2.
        if (maxBitmapSize > 0 && Math.max(window.width(), window.height()) * scale > maxBitmapSize) {
            scale = maxBitmapSize / Math.max(window.width(), window.height());
        }
        matrix.postScale(scale, scale);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // createBitmap moves the turned picture to (0, 0), so the window moves with it.
        RectF turnedBounds = new RectF(0, 0, width, height);
        matrix.mapRect(turnedBounds);
        float[] mapped = points.clone();
        // The corners go through the same matrix, so after the offset below they mark where the
        // window lies in turned. For example, turning a 400x300 bitmap by 90 degrees gives bounds
        // from (50, -50) to (350, 350), so every corner moves by (-50, +50).
        matrix.mapPoints(mapped);
        RectF cropF = boundsOf(mapped);
        cropF.offset(-turnedBounds.left, -turnedBounds.top);
        Rect crop = new Rect(Math.round(cropF.left), Math.round(cropF.top), Math.round(cropF.right), Math.round(cropF.bottom));
        // The rounded edges are clipped to the bitmap. A window that misses it entirely falls back
        // to the whole turned picture.
        if (!crop.intersect(0, 0, turned.getWidth(), turned.getHeight())) {
            crop.set(0, 0, turned.getWidth(), turned.getHeight());
        }
        Bitmap cropped = Bitmap.createBitmap(turned, crop.left, crop.top, crop.width(), crop.height());
        // turned may be the source itself, or may be returned as the crop when the window covers
        // all of it; only an in-between copy is freed.
        if (turned != bitmap && turned != cropped) {
            turned.recycle();
        }
        return new ImageDecodeResult(cropped, Math.round(1f / scale));
    }

    /**
     * Cuts the crop window out of the picture at {@code uri}. The window's points are in the
     * pixels of the picture as shown, which was loaded {@code offsetX}/{@code offsetY} into it.
     */
    public static ImageDecodeResult cropBitmapFromUri(Context context, Uri uri, float[] points, int degrees, int offsetX, int offsetY,
                                                      boolean flipped, int sampleSize, int maxBitmapSize, int reqWidth, int reqHeight,
                                                      boolean fixAspect, boolean keepAlpha) throws IOException {
        ImageDecodeResult decoded = decodeSampledBitmap(context, uri, reqWidth, reqHeight);
        float[] scaled = new float[points.length];
        for (int i = 0; i < points.length; i++) {
            // Even indices are x and odd ones are y. For example, (1200, 900) with offsets (200,
            // 100) and decode factor 2 becomes (500, 400).
            scaled[i] = (points[i] - (i % 2 == 0 ? offsetX : offsetY)) / decoded.sampleSize;
        }
        ImageDecodeResult cropped = cropBitmap(decoded.bitmap, scaled, degrees, flipped, sampleSize, maxBitmapSize, fixAspect, keepAlpha);
        if (cropped.bitmap != decoded.bitmap) {
            decoded.bitmap.recycle();
        }
        // The factors multiply: a picture decoded at 2 and cropped at 2 reports 4.
        return new ImageDecodeResult(cropped.bitmap, cropped.sampleSize * decoded.sampleSize);
    }

    /** Scales a cropped bitmap to the requested size as {@code option} says. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int reqWidth, int reqHeight, CropImageView.ResizeOption option) {
        if (bitmap == null || reqWidth <= 0 || reqHeight <= 0 || option == CropImageView.ResizeOption.NONE) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap resized;
        if (option == CropImageView.ResizeOption.RESIZE_EXACT) {
            // RESIZE_EXACT stretches to the requested size without keeping the aspect ratio.
            resized = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        } else {
            // The smaller ratio keeps both sides within bounds. For example, 1000x500 fitted into
            // 400x400 gives 0.4, so the result is 400x200.
            float scale = Math.min(reqWidth / (float) width, reqHeight / (float) height);
            // RESIZE_INSIDE only shrinks; RESIZE_FIT also enlarges.
            if (scale >= 1f && option == CropImageView.ResizeOption.RESIZE_INSIDE) {
                return bitmap;
            }
            // Each side is kept at 1 pixel or more so a tiny scale cannot ask for an empty bitmap.
            resized = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        if (resized != bitmap) {
            bitmap.recycle();
        }
        return resized;
    }

    private static RectF boundsOf(float[] points) {
        // The rectangle starts empty at the first point and grows to take in each later pair. At
        // least one pair is needed, and a trailing odd value is ignored.
        RectF rect = new RectF(points[0], points[1], points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            rect.union(points[i], points[i + 1]);
        }
        return rect;
    }
}
