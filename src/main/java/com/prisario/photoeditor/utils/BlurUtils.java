/*
 * Blurs by running boxBlur over rows and then columns, three times, which together approach a
 * Gaussian. The instance method reuses the array held in buffer, growing it as needed. It is
 * synchronized because two concurrent calls would write the same buffer; the static method
 * allocates a fresh one per call instead. Either way the input is left as it is and a new
 * ARGB_8888 bitmap is returned.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps on the CPU (three box-blur passes each way, close to a Gaussian blur of the given
 * radius). The instances that the editors keep share one pixel buffer between calls, which
 * release drops.
 */
public class BlurUtils {

    private int[] buffer;

    public BlurUtils(Context context) {
    }

    /** Returns a blurred copy of the bitmap; radius below 1 returns a plain copy. */
    public synchronized Bitmap blur(Bitmap bitmap, float radius) {
        int size = bitmap.getWidth() * bitmap.getHeight();
        if (buffer == null || buffer.length < size) {
            buffer = new int[size];
        }
        // The radius is rounded to whole pixels: 2.5 becomes 3, and 0.4 becomes 0, which gives a
        // plain copy.
        return blur(bitmap, Math.round(radius), buffer);
    }

    public synchronized void release() {
        buffer = null;
    }

    /** Returns a blurred copy of the bitmap; radius below 1 returns a plain copy. */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        return blur(bitmap, radius, new int[bitmap.getWidth() * bitmap.getHeight()]);
    }

    private static Bitmap blur(Bitmap bitmap, int radius, int[] tmp) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius >= 1) {
            for (int pass = 0; pass < 3; pass++) {
                // Rows go from pixels into tmp and columns go back, so each pass ends with the
                // result in pixels. tmp needs at least w*h entries.
                boxBlur(pixels, tmp, w, h, radius, true);
                boxBlur(tmp, pixels, w, h, radius, false);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One running-sum box blur along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                // Positions past either end repeat the edge pixel, so the first window of the line
                // is already full.
                int c = src[start + Math.min(len - 1, Math.max(0, i)) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            int div = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                // Each channel is averaged on its own with truncating division. With r = 1, the
                // row 0, 30, 60 becomes 10, 30, 50; the last window is 30, 60, 60 because the edge
                // pixel repeats.
                dst[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int out = src[start + Math.max(0, i - r) * step];
                int in = src[start + Math.min(len - 1, i + r + 1) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
