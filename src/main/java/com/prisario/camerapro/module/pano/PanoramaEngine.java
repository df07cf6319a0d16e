/*
 * Shared singleton fed by two threads: setFrame stores only the newest frame, processFrame
 * consumes it and keeps frames that moved far enough, and generateMosaic copies the kept frames
 * under the lock and stitches them outside it, so frames can still arrive meanwhile. initialize
 * must run first, since processFrame ignores frames until then; reset clears a sweep but keeps the
 * listener, and getMosaicData is set only after generateMosaic returns 0.
 */
package com.prisario.camerapro.module.pano;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a panorama from the frames of a horizontal sweep. Each frame (RGBA) is matched against the last kept one by the brightness profile of its columns, which
 * gives how far the view moved; frames a sixth of a frame or more apart are kept, and the mosaic
 * lays their middle strips side by side. Movement is reported in frame widths.
 */
public class PanoramaEngine {
    /**
     * Sampling step: every fourth row feeds a column profile and every fourth column feeds the
     * match error.
     */
    private static final int STEP = 4;
    private static PanoramaEngine instance;

    /** Told after each frame: the sweep so far (frame widths) and the turn around each axis. */
    public interface ProgressListener {
        void onProgress(boolean finished, float progress, float pitch, float yaw, float roll);
    }

    private int width, height;
    private boolean initialized;
    private ProgressListener listener;
    /**
     * Only the latest frame waits; one arriving before processFrame runs replaces the previous one
     * unprocessed.
     */
    private byte[] pendingFrame;
    private int[] lastProfile;
    /**
     * Sum of accepted shifts in frame widths, signed, relative to the first kept frame.
     */
    private float position;
    private final List<int[]> keptPixels = new ArrayList<>();
    private final List<Float> keptPositions = new ArrayList<>();
    private byte[] mosaic;
    private volatile int savingProgress;

    public static synchronized PanoramaEngine getInstance() {
        if (instance == null) {
            instance = new PanoramaEngine();
        }
        return instance;
    }

    public synchronized void initialize(int width, int height) {
        this.width = width;
        this.height = height;
        initialized = true;
        reset();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized void reset() {
        pendingFrame = null;
        lastProfile = null;
        position = 0;
        keptPixels.clear();
        keptPositions.clear();
        mosaic = null;
        savingProgress = 0;
    }

    public synchronized void release() {
        reset();
        initialized = false;
    }

    public synchronized void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * The renderer hands over the frame it just drew (RGBA rows, bottom first as GL reads them);
     * its size is the one the sweep works in.
     */
    public synchronized void setFrame(byte[] rgba, int frameWidth, int frameHeight) {
        // Until a frame is kept the size follows the incoming frames; afterwards frames of another
        // size are dropped, since profiles and kept pixels must all share one width and height.
        if (keptPixels.isEmpty()) {
            width = frameWidth;
            height = frameHeight;
        }
        if (frameWidth == width && frameHeight == height) {
            pendingFrame = rgba;
        }
    }

    /** Matches the newest frame against the last kept one and reports the sweep. */
    public synchronized void processFrame() {
        byte[] frame = pendingFrame;
        pendingFrame = null;
        if (!initialized || frame == null || frame.length < width * height * 4) return;
        int[] profile = columnProfile(frame);
        if (lastProfile == null) {
            keep(frame, profile, 0);
        } else {
            int shift = bestShift(lastProfile, profile);
            // Example: on a 720 px frame a shift of 144 px is 0.2 frame and is kept, while 100 px
            // is about 0.14 and dropped; since matching is against the last kept frame, small
            // moves add up until one passes.
            float moved = (float) shift / width;
            if (Math.abs(moved) >= 1f / 6) {
                position += moved;
                keep(frame, profile, position);
            }
        }
        // Sent for every processed frame, kept or not; finished is always false, pitch and roll
        // are 0 and yaw carries the signed position.
        if (listener != null) listener.onProgress(false, Math.abs(position), 0f, position, 0f);
    }

    private void keep(byte[] frame, int[] profile, float at) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Rows are flipped so pixels are stored top first, and each RGBA pixel becomes opaque
            // ARGB, dropping the frame's alpha.
            int row = (height - 1 - y) * width * 4;
            for (int x = 0; x < width; x++) {
                int i = row + x * 4;
                pixels[y * width + x] = 0xFF000000 | (frame[i] & 0xFF) << 16 | (frame[i + 1] & 0xFF) << 8 | (frame[i + 2] & 0xFF);
            }
        }
        keptPixels.add(pixels);
        keptPositions.add(at);
        lastProfile = profile;
    }

    private int[] columnProfile(byte[] frame) {
        int[] profile = new int[width];
        for (int y = 0; y < height; y += STEP) {
            int row = y * width * 4;
            for (int x = 0; x < width; x++) {
                int i = row + x * 4;
                // Sums R+G+B of the sampled rows per column; a 1080-row frame gives at most 270 x
                // 765 per column, well within int.
                profile[x] += (frame[i] & 0xFF) + (frame[i + 1] & 0xFF) + (frame[i + 2] & 0xFF);
            }
        }
        return profile;
    }

    /** The shift (pixels, up to half a frame either way) that best lines up the two profiles. */
    private int bestShift(int[] a, int[] b) {
        int best = 0;
        double bestError = Double.MAX_VALUE;
        // Tries shifts in steps of 2 from -width/2 to width/2 over the columns both frames share;
        // a positive shift means column x of the old frame lines up with column x - shift of the
        // new one.
        for (int shift = -width / 2; shift <= width / 2; shift += 2) {
            double error = 0;
            int count = 0;
            for (int x = Math.max(0, shift); x < Math.min(width, width + shift); x += STEP) {
                double d = a[x] - b[x - shift];
                error += d * d;
                count++;
            }
            // Mean rather than total error, so shorter overlaps at large shifts gain no advantage;
            // on a tie the first, most negative shift stays.
            if (count > 0 && error / count < bestError) {
                bestError = error / count;
                best = shift;
            }
        }
        return best;
    }

    /**
     * Lays the kept frames out; 0 when a mosaic was made, -1 when there was too little to make
     * one. The mosaic is NV21 followed by its width and height (4-byte big-endian ints).
     */
    public int generateMosaic(boolean highRes) {
        List<int[]> frames;
        List<Float> positions;
        synchronized (this) {
            frames = new ArrayList<>(keptPixels);
            positions = new ArrayList<>(keptPositions);
        }
        if (frames.size() < 2) return -1;
        float min = 0, max = 0;
        for (float p : positions) {
            min = Math.min(min, p);
            max = Math.max(max, p);
        }
        // Example: positions 0, 0.25 and 0.5 on 720 px frames give 0.5 x 720 + 720 = 1080; both
        // sizes are forced even because NV21 stores chroma per 2x2 block.
        int outW = ((int) ((max - min) * width) + width) & ~1;
        int outH = height & ~1;
        int[] out = new int[outW * outH];
        for (int f = 0; f < frames.size(); f++) {
            int[] pixels = frames.get(f);
            int left = (int) ((positions.get(f) - min) * width);
            for (int y = 0; y < outH; y++) {
                // Each frame is copied at full width from its offset, clipped at the right edge;
                // where frames overlap, the later one overwrites the earlier.
                System.arraycopy(pixels, y * width, out, y * outW + left, Math.min(width, outW - left));
            }
            savingProgress = (f + 1) * 90 / frames.size();
        }
        byte[] nv21 = toNv21(out, outW, outH);
        savingProgress = 100;
        synchronized (this) {
            mosaic = nv21;
        }
        return 0;
    }

    private static byte[] toNv21(int[] argb, int w, int h) {
        // Y plane of w x h bytes, then w x h / 2 bytes of interleaved V and U, then the 8-byte
        // size trailer.
        byte[] out = new byte[w * h * 3 / 2 + 8];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = c >> 16 & 0xFF, g = c >> 8 & 0xFF, b = c & 0xFF;
                out[y * w + x] = (byte) Math.max(0, Math.min(255, (66 * r + 129 * g + 25 * b + 128 >> 8) + 16));
                // Chroma comes from the top-left pixel of each 2x2 block, not an average, V before
                // U as NV21 orders them.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    out[uv++] = (byte) Math.max(0, Math.min(255, (112 * r - 94 * g - 18 * b + 128 >> 8) + 128));
                    out[uv++] = (byte) Math.max(0, Math.min(255, (-38 * r - 74 * g + 112 * b + 128 >> 8) + 128));
                }
            }
        }
        int end = out.length - 8;
        for (int i = 0; i < 4; i++) {
            // Big-endian: i = 0 takes the top byte, e.g. a width of 1080 is written 00 00 04 38 in
            // hex.
            out[end + i] = (byte) (w >> (24 - 8 * i));
            out[end + 4 + i] = (byte) (h >> (24 - 8 * i));
        }
        return out;
    }

    public synchronized byte[] getMosaicData() {
        return mosaic;
    }

    /** How far the mosaic is (0..100); a cancelled save reads as done. */
    public int getSavingProgress(boolean highRes, boolean cancelled) {
        return cancelled ? 100 : savingProgress;
    }
}
