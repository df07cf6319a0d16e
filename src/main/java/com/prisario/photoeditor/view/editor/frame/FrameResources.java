/*
 * Reads a downloaded frame's picture from the file named "frame" in the frame's unzip folder. The
 * file is either decoded into a drawable for display or only measured. Both methods go through
 * frameFile, so they always read the same file.
 */
package com.prisario.photoeditor.view.editor.frame;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.entity.FrameBean;

import java.io.File;

/**
 * The picture of a downloaded frame: the "frame" file in the frame's unzipped folder, and its
 * size in pixels.
 */
public class FrameResources {

    private static File frameFile(FrameBean.Frame frame) {
        return new File(frame.getUnzipPath(), "frame");
    }

    public static Drawable getDrawable(Context context, FrameBean.Frame frame) {
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(frameFile(frame).getAbsolutePath()));
    }

    /** {width, height} of the frame picture. */
    public static int[] getSize(Context context, FrameBean.Frame frame) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is taken; on a decode failure outWidth and
        // outHeight are left at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(frameFile(frame).getAbsolutePath(), options);
        // Clamped to at least 1, so a missing or undecodable file gives {1, 1} and callers can
        // divide by either value.
        return new int[]{Math.max(1, options.outWidth), Math.max(1, options.outHeight)};
    }
}
