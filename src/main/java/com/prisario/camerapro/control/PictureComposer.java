/*
 * Builds one square collage from several camera frames taken in a row. capture checks the shot
 * count against the limit encoded in the activity's picture mode and asks the camera view for a
 * frame. ShotCallback hands each returned pixel buffer to an I/O thread, where FrameSaveTask turns
 * it into a flipped bitmap and appends it to the shared list. When the list reaches the shot
 * total, composePicture center-crops each frame into its cell of a layout chosen by the picture
 * mode, and the result is compressed with a watermark and saved. UI-thread tasks then either
 * update the overlay with the number of frames so far or call reset to start a new sequence.
 */
package com.prisario.camerapro.control;

import app.camera.LocationHelper;
import app.camera.PhotoUtils;
import app.camera.CameraPreferences;
import app.camera.ShutterSoundPlayer;
import app.camera.ThreadPools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.views.CameraOverlayView;
import com.prisario.camerapro.views.PhotoCameraView;

import java.nio.IntBuffer;
import java.util.ArrayList;

public class PictureComposer {

    /**
     * Flip applied to every captured frame; set by capture and read later on the I/O thread.
     */
    Matrix matrix;
    /**
     * Frames collected for the current collage, in arrival order, which decides each frame's cell.
     */
    ArrayList<Bitmap> bitmaps;
    CameraActivity activity;
    CameraOverlayView overlayView;
    private PhotoCameraView cameraView;
    /**
     * Shots requested in this sequence; only reset clears it, so it caps capture calls even before
     * any frame arrives.
     */
    private int shotCount = 0;

    public PictureComposer(CameraActivity activity, PhotoCameraView cameraView, CameraOverlayView mOverlayView) {
        this.activity = activity;
        this.cameraView = cameraView;
        this.overlayView = mOverlayView;
        matrix = new Matrix();
        bitmaps = new ArrayList<>();
    }

    /**
     * Each branch reads a fixed number of frames from the list (two, two, four, three, three, or
     * all of them for the grid), so the list must hold at least that many; a mode matching none of
     * pictureModes[1] to [6] returns null.
     */
    public Bitmap composePicture() {
        int pictureMode = activity.getPictureMode();
        int[] pictureModes = CameraActivity.pictureModes;
        // Two frames side by side, each drawn into a 540x1080 half, so each source is cropped to a
        // height twice its width.
        if (pictureMode == pictureModes[1]) {
            Bitmap composedBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(composedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final Rect src = new Rect();
            final Rect dst = new Rect();
            Bitmap temp = bitmaps.get(0);
            // Taller than 2:1 trims top and bottom: a 1000x3000 frame gives diff 1000, offset 500
            // and source (0,500,1000,2500), which is 1000x2000.
            if ((float) temp.getHeight() / temp.getWidth() > 2f) {
                int diff = temp.getHeight() - temp.getWidth() * 2;
                int offset = diff / 2;
                src.set(0, offset, temp.getWidth(), temp.getHeight() - offset);
            } else if ((float) temp.getHeight() / temp.getWidth() < 2f) {
                int diff = temp.getWidth() - temp.getHeight() / 2;
                int offset = diff / 2;
                src.set(offset, 0, temp.getWidth() - offset, temp.getHeight());
            } else {
                src.set(0, 0, temp.getWidth(), temp.getHeight());
            }
            dst.set(0, 0, 540, 1080);
            canvas.drawBitmap(temp, src, dst, paint);
            temp = bitmaps.get(1);
            // Same crop as the first frame, so each half gets a 2:1 center crop of its own source.
            if ((float) temp.getHeight() / temp.getWidth() > 2f) {
                int diff = temp.getHeight() - temp.getWidth() * 2;
                int offset = diff / 2;
                src.set(0, offset, temp.getWidth(), temp.getHeight() - offset);
            } else if ((float) temp.getHeight() / temp.getWidth() < 2f) {
                int diff = temp.getWidth() - temp.getHeight() / 2;
                int offset = diff / 2;
                src.set(offset, 0, temp.getWidth() - offset, temp.getHeight());
            } else {
                src.set(0, 0, temp.getWidth(), temp.getHeight());
            }
            dst.set(540, 0, 1080, 1080);
            canvas.drawBitmap(temp, src, dst, paint);
            return composedBitmap;
        } else if (pictureMode == pictureModes[2]) {
            Bitmap composedBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(composedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final Rect src = new Rect();
            final Rect dst = new Rect();
            Bitmap temp = bitmaps.get(0);
            int diff = (temp.getHeight() - temp.getWidth() / 2);
            int offset = diff / 2;
            src.set(0, offset, temp.getWidth(), temp.getHeight() - offset);
            dst.set(0, 0, 1080, 540);
            canvas.drawBitmap(temp, src, dst, paint);
            temp = bitmaps.get(1);
            diff = (temp.getHeight() - temp.getWidth() / 2);
            offset = diff / 2;
            src.set(0, offset, temp.getWidth(), temp.getHeight() - offset);
            dst.set(0, 540, 1080, 1080);
            canvas.drawBitmap(temp, src, dst, paint);
            return composedBitmap;
        } else if (pictureMode == pictureModes[3]) {
            Bitmap composedBitmap = Bitmap.createBitmap(2160, 2160, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(composedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Bitmap temp1 = bitmaps.get(0);
            Bitmap temp2 = bitmaps.get(1);
            Bitmap temp3 = bitmaps.get(2);
            Bitmap temp4 = bitmaps.get(3);
            final Rect src = new Rect();
            final Rect dst = new Rect();
            int diff = (temp1.getHeight() - temp1.getWidth());
            int offset = diff / 2;
            src.set(0, offset, temp1.getWidth(), temp1.getHeight() - offset);
            dst.set(0, 0, 1080, 1080);
            canvas.drawBitmap(temp1, src, dst, paint);
            diff = (temp2.getHeight() - temp2.getWidth());
            offset = diff / 2;
            src.set(0, offset, temp2.getWidth(), temp2.getHeight() - offset);
            dst.set(1080, 0, 2160, 1080);
            canvas.drawBitmap(temp2, src, dst, paint);
            diff = (temp3.getHeight() - temp3.getWidth());
            offset = diff / 2;
            src.set(0, offset, temp3.getWidth(), temp3.getHeight() - offset);
            dst.set(0, 1080, 1080, 2160);
            canvas.drawBitmap(temp3, src, dst, paint);
            diff = (temp4.getHeight() - temp4.getWidth());
            offset = diff / 2;
            src.set(0, offset, temp4.getWidth(), temp4.getHeight() - offset);
            dst.set(1080, 1080, 2160, 2160);
            canvas.drawBitmap(temp4, src, dst, paint);
            return composedBitmap;
        } else if (pictureMode == pictureModes[4]) {
            Bitmap composedBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(composedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final Rect src = new Rect();
            final Rect dst = new Rect();
            Bitmap temp = bitmaps.get(0);
            int diff = (temp.getWidth() - temp.getHeight() / 3);
            int offset = diff / 2;
            src.set(offset, 0, temp.getWidth() - offset, temp.getHeight());
            dst.set(0, 0, 360, 1080);
            canvas.drawBitmap(temp, src, dst, paint);
            temp = bitmaps.get(1);
            diff = (temp.getWidth() - temp.getHeight() / 3);
            offset = diff / 2;
            src.set(offset, 0, temp.getWidth() - offset, temp.getHeight());
            dst.set(360, 0, 720, 1080);
            canvas.drawBitmap(temp, src, dst, paint);
            temp = bitmaps.get(2);
            diff = (temp.getWidth() - temp.getHeight() / 3);
            offset = diff / 2;
            src.set(offset, 0, temp.getWidth() - offset, temp.getHeight());
            dst.set(720, 0, 1080, 1080);
            canvas.drawBitmap(temp, src, dst, paint);
            return composedBitmap;
        } else if (pictureMode == pictureModes[5]) {
            Bitmap composedBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(composedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final Rect src = new Rect();
            final Rect dst = new Rect();
            Bitmap temp = bitmaps.get(0);
            int diff = (temp.getHeight() - temp.getWidth() / 3);
            int offset = diff / 2;
            src.set(0, offset, temp.getWidth(), temp.getHeight() - offset);
            dst.set(0, 0, 1080, 360);
            canvas.drawBitmap(temp, src, dst, paint);
            temp = bitmaps.get(1);
            diff = (temp.getHeight() - temp.getWidth() / 3);
            offset = diff / 2;
            src.set(0, offset, temp.getWidth(), temp.getHeight() - offset);
            dst.set(0, 360, 1080, 720);
            canvas.drawBitmap(temp, src, dst, paint);
            temp = bitmaps.get(2);
            diff = (temp.getHeight() - temp.getWidth() / 3);
            offset = diff / 2;
            src.set(0, offset, temp.getWidth(), temp.getHeight() - offset);
            dst.set(0, 720, 1080, 1080);
            canvas.drawBitmap(temp, src, dst, paint);
            return composedBitmap;
        } else if (pictureMode == pictureModes[6]) {
            int total = 3240;
            int segment = total / 3;
            Bitmap composedBitmap = Bitmap.createBitmap(total, total, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(composedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final Rect src = new Rect();
            final Rect dst = new Rect();
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap temp = bitmaps.get(i);
                // Index i fills column i % 3 and row i / 3, so frames fill rows left to right and
                // frame 4 lands in the center cell (1080,1080,2160,2160).
                int x = i % 3, y = i / 3;
                int diff = (temp.getHeight() - temp.getWidth());
                int offset = diff / 2;
                src.set(0, offset, temp.getWidth(), temp.getHeight() - offset);
                dst.set(x * segment, y * segment, (x + 1) * segment, (y + 1) * segment);
                canvas.drawBitmap(temp, src, dst, paint);
            }
            return composedBitmap;
        }
        return null;
    }

    /**
     * Also sets the overlay back to 0 to match the empty list; runs on the UI thread after a
     * collage is saved.
     */
    public void reset() {
        bitmaps.clear();
        overlayView.setWhich(0);
        shotCount = 0;
    }

    public void capture() {
        // GL frames come upside down; flip vertically, and horizontally unless mirroring is on
        matrix.reset();
        // setScale replaces any earlier transform; with mirroring off, the later postScale of -1
        // on x makes the pair a 180-degree turn.
        matrix.setScale(1, -1);
        boolean m = CameraPreferences.getInstance().isFrontCameraMirror();
        if (!m) {
            matrix.postScale(-1, 1);
        }
        // the low four bits of the picture mode hold the number of shots
        int maxCount = activity.getPictureMode() & 0x0F;

        // Calls beyond the limit are ignored until reset runs, so a mode allowing four shots
        // accepts four capture calls per collage.
        if (shotCount < maxCount) {
            shotCount++;
            if (CameraPreferences.getInstance().isShutter()) {
                ShutterSoundPlayer.getInstance().playShutter();
            }
            // Each shot gets its own callback carrying the limit read now, which the I/O task
            // later compares against the list size.
            cameraView.takeShot(new ShotCallback(this, maxCount));
        }
    }

    /**
     * Connects the camera view's shot result to the composer and carries the shot total the
     * sequence was started with.
     */
    class ShotCallback implements PhotoCameraView.TakeShotListener {
        final PictureComposer composer;
        final int totalShots;

        ShotCallback(PictureComposer composer, int totalShots) {
            this.composer = composer;
            this.totalShots = totalShots;
        }

        @Override
        public void onShot(IntBuffer buffer, int width, int height) {
            // Moves bitmap building, composition and compression off the thread that delivered the
            // frame; the buffer itself is passed on unchanged.
            ThreadPools.executeIo(new FrameSaveTask(this, width, height, buffer));
        }

        /**
         * Holds one frame's raw pixels until it runs on the I/O pool.
         */
        class FrameSaveTask implements Runnable {
            final ShotCallback shotCallback;
            final int width;
            final int height;
            final IntBuffer buffer;

            FrameSaveTask(ShotCallback shotCallback, int width, int height, IntBuffer buffer) {
                this.shotCallback = shotCallback;
                this.width = width;
                this.height = height;
                this.buffer = buffer;
            }

            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The buffer must hold at least width x height pixels from its current position,
                // or copyPixelsFromBuffer throws.
                bitmap.copyPixelsFromBuffer(buffer);
                // Makes a transformed copy using the composer's matrix as it stands when this task
                // runs, not when the shot was taken.
                Bitmap bitmapFlipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), shotCallback.composer.matrix, false);
                shotCallback.composer.bitmaps.add(bitmapFlipped);
                // Only the task that brings the list up to the total composes; earlier ones just
                // report progress.
                if (shotCallback.composer.bitmaps.size() == shotCallback.totalShots) {
                    Bitmap composedBitmap = shotCallback.composer.composePicture();
                    // The list is emptied before saving, so these frames are not reused for the
                    // next collage.
                    shotCallback.composer.bitmaps.clear();
                    if (composedBitmap != null) {
                        byte[] bytes = PhotoUtils.compressWithWatermark(composedBitmap, 0, LocationHelper.getInstance().getDisplayAddress(), System.currentTimeMillis(), 100, null);
                        shotCallback.composer.activity.savePicture(bytes, composedBitmap.getWidth(), composedBitmap.getHeight(), true, 0, 0, -1, -1, -1, null, null);
                    }
                    // Runs on the UI thread whether or not composition produced a bitmap, so a
                    // null result still resets the sequence.
                    shotCallback.composer.activity.runOnUiThread(new ShotFinishedTask(this));
                } else {
                    // Frames are still missing, so only the overlay progress is refreshed.
                    shotCallback.composer.activity.runOnUiThread(new ShotProgressUpdater(this));
                }
            }

            class ShotFinishedTask implements Runnable {
                final FrameSaveTask frameSaveTask;

                ShotFinishedTask(FrameSaveTask frameSaveTask) {
                    this.frameSaveTask = frameSaveTask;
                }

                @Override
                public void run() {
                    // Clearing shotCount here is what lets capture start the next sequence.
                    frameSaveTask.shotCallback.composer.reset();
                }
            }

            class ShotProgressUpdater implements Runnable {
                final FrameSaveTask frameSaveTask;

                ShotProgressUpdater(FrameSaveTask frameSaveTask) {
                    this.frameSaveTask = frameSaveTask;
                }

                @Override
                public void run() {
                    // The list size is read when this runs on the UI thread and tells the overlay
                    // how many frames have arrived.
                    frameSaveTask.shotCallback.composer.overlayView.setWhich(frameSaveTask.shotCallback.composer.bitmaps.size());
                }
            }
        }
    }
}
