/*
 * Displays one collage cell's photo, loaded through Glide with that photo's own transformation and
 * centre-cropped to fill the cell, then clipped to a rounded rectangle while drawing.
 * setCollagePhoto starts the load. setRadius and setNeedDrawBoundary only change state that onDraw
 * reads on the next pass, which is why both call invalidate. The boundary is stroked after the
 * clip is restored, so the rounded clip never cuts it.
 */
package com.prisario.photoeditor.myview.collage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.entity.CollagePhoto;

/**
 * One cell of the grid collage: shows its photo (with the photo's edits) cropped to the cell,
 * with rounded corners, and a boundary while it is the photo being edited.
 */
public class JigsawModelView extends AppCompatImageView {

    private CollagePhoto collagePhoto;
    private boolean needDrawBoundary;
    private float radius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint boundaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JigsawModelView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        boundaryPaint.setStyle(Paint.Style.STROKE);
        boundaryPaint.setStrokeWidth(4);
        boundaryPaint.setColor(Color.rgb(0x2f, 0x9b, 0xff));
    }

    public CollagePhoto getCollagePhoto() {
        return collagePhoto;
    }

    void setCollagePhoto(CollagePhoto collagePhoto) {
        this.collagePhoto = collagePhoto;
        // The current drawable serves as the placeholder, so the cell keeps showing its previous
        // picture until the new load arrives instead of going blank.
        Glide.with(getContext()).load(collagePhoto.getPath()).placeholder(getDrawable())
                .transform(collagePhoto.getTransformation()).into(this);
    }

    public void setNeedDrawBoundary(boolean needDrawBoundary) {
        this.needDrawBoundary = needDrawBoundary;
        invalidate();
    }

    void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // rect is reused twice per draw: first as the full view bounds for the clip, then inset
        // for the boundary stroke.
        rect.set(0, 0, getWidth(), getHeight());
        // save and restore bracket the clip, so only the image drawn by super.onDraw is clipped
        // and the boundary below is not.
        canvas.save();
        // A radius of zero skips the clip path and leaves the plain rectangular image.
        if (radius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        canvas.restore();
        if (needDrawBoundary) {
            // The 4 px stroke is centred on the path, so insetting by half its width keeps it
            // fully inside the view; on a 100x100 view it spans 0 to 4 instead of -2 to 2.
            rect.inset(2, 2);
            canvas.drawRoundRect(rect, radius, radius, boundaryPaint);
        }
    }
}
