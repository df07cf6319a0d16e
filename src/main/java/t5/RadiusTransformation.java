/*
 * Blurs a bitmap for Glide. transform ignores the bitmap pool and the requested size and hands the
 * source to blur. blur shrinks the picture until the box radius is at most 8, runs three
 * horizontal-then-vertical box-blur passes between two int buffers, and writes the result back
 * into the shrunk copy. boxBlur slides a running sum along each row or column, and index maps a
 * line and position to the flat pixel array. equals, hashCode and the disk-cache key all come from
 * ID plus radius, so instances with the same radius share cached results.
 */
package t5;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs a picture by a radius in pixels (0 leaves it sharp). The picture
 * is shrunk first, so the blur stays cheap; the result has the shrunk size and is scaled by the
 * view.
 */
public class RadiusTransformation extends BitmapTransformation {
    private static final String ID = "t5.RadiusTransformation";
    /**
     * Stored as an int but passed to blur, which takes a float, so the shrink arithmetic there is
     * fractional.
     */
    private final int radius;

    public RadiusTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Returns either a new shrunk bitmap or, for radius 0 or below, the source itself.
        return blur(toTransform, radius);
    }

    /**
     * Three box blurs (close to a Gaussian) on a copy shrunk so that the box is at most 8 pixels.
     */
    static Bitmap blur(Bitmap source, float radius) {
        if (radius <= 0) {
            return source;
        }
        // Example: radius 20 gives shrink 2.5, so a 1000x800 source becomes 400x320 and r becomes
        // 8. Radius 5 gives shrink 1, so the size stays and r stays 5.
        float shrink = Math.max(1f, radius / 8f);
        int w = Math.max(1, Math.round(source.getWidth() / shrink));
        int h = Math.max(1, Math.round(source.getHeight() / shrink));
        // The copy is mutable and ARGB_8888, so setPixels works on it and every pixel packs alpha,
        // red, green and blue as boxBlur unpacks them.
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.round(radius / shrink));
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Each pass blurs rows from pixels into tmp and then columns from tmp back into pixels, so
        // the finished values are in pixels after the loop.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /**
     * One running-sum box blur along rows (horizontal) or columns, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // Window size. For r = 8 each output averages 17 samples, and the integer division
        // truncates every channel.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0;
            // Primes the window for position 0. Indices -r to r are clamped to 0, so the first
            // pixel is counted r + 1 times.
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, Math.max(0, Math.min(length - 1, i)), w, horizontal)];
                // Unsigned shift, so an alpha of 255 stays positive instead of becoming -1.
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                // The window for i is i-r..i+r. Moving to i+1 adds i+r+1 and drops i-r, both
                // clamped, so near the ends the edge pixel is repeated.
                int add = in[index(line, Math.min(length - 1, i + r + 1), w, horizontal)];
                int remove = in[index(line, Math.max(0, i - r), w, horizontal)];
                a += (add >>> 24) - (remove >>> 24);
                red += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                b += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Rows are contiguous. Along a column consecutive positions are w apart.
        return horizontal ? line * w + i : i * w + line;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RadiusTransformation && ((RadiusTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The radius is part of the digest, so each radius gets its own disk-cache entries.
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
