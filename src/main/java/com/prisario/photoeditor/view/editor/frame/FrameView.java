/*
 * Draws the photo stretched over the view (FIT_XY), then the current frame's picture stretched
 * over the same bounds. compose bakes the same overlay into a bitmap for export. setFrame and
 * compose both pick the picture through loadFrameBitmap, so the preview and the export show the
 * same image. The decoded frame is cached in frameBitmap and reloaded only when setFrame is
 * called.
 */
package com.prisario.photoeditor.view.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.entity.FrameBean;

import java.io.File;

/**
 * Shows the photo stretched over the view with a frame image on top. A frame's image is the file
 * in its unzip folder other than its "preview".
 */
public class FrameView extends AppCompatImageView {
    /**
     * Bitmap filtering smooths the frame when it is stretched to a size other than its own.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private FrameBean.Frame frame;
    private Bitmap frameBitmap;

    public FrameView(Context context) {
        this(context, null);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    /**
     * null takes the frame away.
     */
    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        this.frameBitmap = loadFrameBitmap(frame);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameBitmap != null) {
            // A null source rect takes the whole frame bitmap; stretching it to the view's size
            // makes its aspect ratio follow the view's.
            canvas.drawBitmap(frameBitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }

    /**
     * A copy of the bitmap with the frame drawn over it at the bitmap's size; the bitmap itself
     * when the frame has no image.
     */
    public static Bitmap compose(Bitmap bitmap, FrameBean.Frame frame) {
        Bitmap frameBitmap = loadFrameBitmap(frame);
        if (frameBitmap == null) {
            return bitmap;
        }
        // The frame is drawn on a mutable ARGB_8888 copy, so the caller's bitmap is left
        // unchanged; the frame is scaled to the photo's size.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(out).drawBitmap(frameBitmap, null, new Rect(0, 0, out.getWidth(), out.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static Bitmap loadFrameBitmap(FrameBean.Frame frame) {
        if (frame == null || frame.getUnzipPath() == null) {
            return null;
        }
        // listFiles returns null when the folder is missing or unreadable, and that case ends as
        // no frame.
        File[] files = new File(frame.getUnzipPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                // listFiles gives no guaranteed order, so with several non-preview images any of
                // them may be taken; files that fail to decode are skipped.
                if (!file.getName().startsWith("preview")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            }
        }
        return null;
    }
}
