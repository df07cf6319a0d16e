/*
 * Splits the input down to pictures, hashes each one in list order, then walks neighbouring pairs
 * and chains matching ones into groups. All listener callbacks come from the thread that called
 * start. stop() may be called from another thread; it only sets a flag that both loops check
 * between items, so the file being decoded at that moment still finishes. A stopped scan never
 * calls finish.
 */
package com.prisario.photoeditor.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;

import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds groups of similar photos. Each photo gets a difference hash (9x8 grey pixels, one bit per
 * neighbour comparison); photos in a row of the time-sorted list whose hashes differ in at most
 * {@link #MAX_DISTANCE} bits form a group. Runs on the caller's thread until done or stopped.
 */
public class SimilarPhotoScaner {

    /** Told about the scan, on the scanning thread. */
    public interface ScanListener {
        /** Share of the comparing stage done, in percent. */
        void compareSchedule(int progress);

        /** num of count photos are hashed. */
        void completeNum(int num, int count);

        void finish(List<ImageGroupEntity> groups);
    }

    /**
     * Out of the 64 hash bits: a pair counts as similar when at most this many bits differ.
     */
    private static final int MAX_DISTANCE = 10;
    /**
     * Volatile so that a stop from another thread is seen by the loops. start clears it, so a stop
     * issued before start has no effect.
     */
    private volatile boolean mStopped;

    public void start(Context context, List<ImageEntity> images, ScanListener listener) {
        mStopped = false;
        List<ImageEntity> photos = new ArrayList<>();
        for (ImageEntity e : images) {
            if (e.isImage()) photos.add(e);
        }
        // hashed marks the slots that hold a real hash, because zero in hashes is also a valid
        // hash value.
        long[] hashes = new long[photos.size()];
        boolean[] hashed = new boolean[photos.size()];
        for (int i = 0; i < photos.size() && !mStopped; i++) {
            Long hash = hash(photos.get(i).getPath());
            if (hash != null) {
                hashes[i] = hash;
                hashed[i] = true;
            }
            // Reported for every photo, including ones that could not be decoded, so num reaches
            // count unless the scan is stopped.
            listener.completeNum(i + 1, photos.size());
        }
        List<ImageGroupEntity> groups = new ArrayList<>();
        ImageGroupEntity group = null;
        // Only neighbours are compared, so two similar photos with a different one between them
        // land in separate groups, and a photo without a hash ends the current run.
        for (int i = 1; i < photos.size() && !mStopped; i++) {
            if (hashed[i] && hashed[i - 1] && Long.bitCount(hashes[i] ^ hashes[i - 1]) <= MAX_DISTANCE) {
                if (group == null) {
                    // The group is named after the date taken of its first photo, in the device's
                    // date format.
                    group = new ImageGroupEntity(DateFormat.getDateFormat(context).format(photos.get(i - 1).getDateTaken()));
                    group.getImages().add(photos.get(i - 1));
                    groups.add(group);
                }
                group.getImages().add(photos.get(i));
            } else {
                // Clearing the group makes the next match start a new one.
                group = null;
            }
            // The loop runs only with two or more photos, so the divisor is at least 1. With 5
            // photos, i = 2 gives 2 * 100 / 4 = 50.
            listener.compareSchedule(i * 100 / (photos.size() - 1));
        }
        if (!mStopped) {
            listener.finish(groups);
        }
    }

    public void stop() {
        mStopped = true;
    }

    /** The difference hash of a picture file, or null when it can't be decoded. */
    private static Long hash(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. A zero or negative size means the file is not a
        // decodable picture.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Subsamples so the short side stays around 64 pixels or more: a 4000x3000 photo gives
        // 3000 / 64 = 46. Pictures smaller than 128 pixels keep 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 64);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Nine columns give eight left-right comparisons per row, so 8 rows make exactly 64 bits,
        // with the first comparison ending up in the top bit.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 9, 8, true);
        long hash = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                hash = (hash << 1) | (grey(small.getPixel(x, y)) > grey(small.getPixel(x + 1, y)) ? 1 : 0);
            }
        }
        // createScaledBitmap may return the source itself, so the small bitmap is recycled only
        // when it is a separate one.
        if (small != bitmap) {
            small.recycle();
        }
        bitmap.recycle();
        return hash;
    }

    private static int grey(int color) {
        // Integer luma with weights of 30, 59 and 11 percent for red, green and blue: white gives
        // 255, and pure red gives 255 * 30 / 100 = 76.
        return (((color >> 16) & 0xFF) * 30 + ((color >> 8) & 0xFF) * 59 + (color & 0xFF) * 11) / 100;
    }
}
