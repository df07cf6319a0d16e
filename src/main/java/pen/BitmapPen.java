/*
 * Turns a stroke into a row of bitmap stamps. setBitmapStyle decodes the style folder's images
 * once into stamps, and draw walks the path with PathMeasure, placing the images in turn at even
 * intervals. setBitmapStyle must run before draw; until then stamps is empty and draw paints
 * nothing. dst and pos are reused for every stamp so no objects are allocated per stamp.
 */
package pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import com.prisario.photoeditor.view.draw.BitmapPenStyle;
import com.prisario.photoeditor.view.draw.DrawConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Stamps the images of a brush style along the stroke, one after another, each the bitmap width
 * of the current size and spaced by the spacing ratio of that width.
 */
public class BitmapPen extends DrawPen {

    private BitmapPenStyle bitmapStyle;
    /**
     * Kept in the order listFiles returns, which the platform does not fix, so the cycle order can
     * differ between devices.
     */
    private final List<Bitmap> stamps = new ArrayList<>();
    private final RectF dst = new RectF();
    private final float[] pos = new float[2];

    public BitmapPen(Context context) {
        super(context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.vector_main_doodle;
    }

    public BitmapPenStyle getBitmapStyle() {
        return bitmapStyle;
    }

    /** Loads the style's stamp images: every picture in its folder except the "icon". */
    public void setBitmapStyle(BitmapPenStyle bitmapStyle) {
        this.bitmapStyle = bitmapStyle;
        stamps.clear();
        // listFiles returns null when the path is not a readable directory; stamps then stays
        // empty.
        File[] files = new File(bitmapStyle.getPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith("icon")) {
                    continue;
                }
                // Files that fail to decode give null and are skipped.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    stamps.add(bitmap);
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Path stroke, DrawConfigure configure) {
        if (stamps.isEmpty()) {
            return;
        }
        paint.reset();
        // Alpha comes only from the 0 to 100 opacity setting, for example 60 gives 153; the colour
        // setting is not used.
        paint.setAlpha(255 * configure.getAlpha() / 100);
        float width = configure.getBitmapWidth();
        // Distance between stamp centres: width 40 with spacing ratio 0.5 gives 60. The floor of 1
        // keeps the loop advancing when the width is 0.
        float step = Math.max(1f, width * (1 + configure.getBitmapSpacingRatio()));
        PathMeasure measure = new PathMeasure(stroke, false);
        int index = 0;
        // The loop starts at distance 0, so even a path of length 0 gets one stamp.
        for (float distance = 0; distance <= measure.getLength(); distance += step) {
            measure.getPosTan(distance, pos, null);
            Bitmap stamp = stamps.get(index++ % stamps.size());
            // The height keeps the image's aspect ratio: a 100 x 50 image drawn at width 40 is 20
            // high.
            float height = width * stamp.getHeight() / stamp.getWidth();
            dst.set(pos[0] - width / 2, pos[1] - height / 2, pos[0] + width / 2, pos[1] + height / 2);
            canvas.drawBitmap(stamp, null, dst, paint);
        }
    }
}
