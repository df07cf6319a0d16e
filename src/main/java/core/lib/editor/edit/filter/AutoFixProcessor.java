/*
 * Builds a lookup table for each colour channel from the source's histogram and maps every pixel
 * through it on the CPU, keeping alpha. A separate path draws the same source through a GPUImage
 * filter. setSource must come before either path. setParams may be skipped, since the default
 * params apply the full fix. The GPUImage is created on the first setFilter and reused after that,
 * so each later filter replaces the one before.
 */
package core.lib.editor.edit.filter;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One-tap fix of a photo's tones: each colour channel is stretched so that its darkest and
 * brightest 0.5% of pixels reach black and white, blended with the original by the params' scale.
 * The old editors' filter lists also draw their thumbnails through it with a GPU filter.
 */
public class AutoFixProcessor {
    /**
     * The fraction of pixels clipped at each end of a channel: for a 1,000,000-pixel image this is
     * 5,000 at each end.
     */
    private static final float CLIP = 0.005f;

    private Bitmap source;
    private AutoFixParams params = new AutoFixParams();
    private final Context context;
    private GPUImage gpuImage;

    public AutoFixProcessor(Context context) {
        // Only the application context is kept, so the processor never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public void setSource(Bitmap source) {
        this.source = source;
    }

    public void setParams(AutoFixParams params) {
        this.params = params;
    }

    /**
     * Returns a new bitmap; the source is left as it is.
     */
    public Bitmap process() {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[][] histogram = new int[3][256];
        for (int p : pixels) {
            histogram[0][(p >> 16) & 0xFF]++;
            histogram[1][(p >> 8) & 0xFF]++;
            histogram[2][p & 0xFF]++;
        }
        int[][] lut = new int[3][256];
        float scale = params.getScale();
        // Below 200 pixels this truncates to 0, and low and high then land on the darkest and
        // brightest levels actually used.
        int clip = (int) (pixels.length * CLIP);
        for (int c = 0; c < 3; c++) {
            int low = 0;
            // Stops at the first level where the running count passes clip, so low is the lowest
            // level kept. The bound of 255 ends the search even if the count never passes clip.
            for (int sum = 0; low < 255 && (sum += histogram[c][low]) <= clip; ) {
                low++;
            }
            int high = 255;
            for (int sum = 0; high > 0 && (sum += histogram[c][high]) <= clip; ) {
                high--;
            }
            for (int v = 0; v < 256; v++) {
                // A channel whose high is at or below low is left as it is. Example: low 20, high
                // 220 and v 120 give 127.5, which scale 1 rounds to 128 and scale 0.5 blends to
                // 123.75, then 124.
                float stretched = high > low ? (v - low) * 255f / (high - low) : v;
                float out = v + (stretched - v) * scale;
                lut[c][v] = Math.max(0, Math.min(255, Math.round(out)));
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Alpha is copied unchanged; only the three colour bytes go through their tables.
            pixels[i] = (p & 0xFF000000) | (lut[0][(p >> 16) & 0xFF] << 16) | (lut[1][(p >> 8) & 0xFF] << 8) | lut[2][p & 0xFF];
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The GPU filter that {@link #getBitmapWithFilterApplied()} draws the source through.
     */
    public void setFilter(GPUImageFilter filter) {
        if (gpuImage == null) {
            gpuImage = new GPUImage(context);
        }
        gpuImage.setFilter(filter);
    }

    /**
     * The source drawn through the filter set by {@link #setFilter}, as a new bitmap.
     */
    public Bitmap getBitmapWithFilterApplied() {
        if (gpuImage == null) {
            // With no filter set, the plain GPUImageFilter is installed and used.
            setFilter(new GPUImageFilter());
        }
        return gpuImage.getBitmapWithFilterApplied(source);
    }
}
