/*
 * A View that draws a FrameBean.Frame over its whole area. The drawable and its natural size are
 * fetched from FrameResources on every draw. setFrame stores the frame and redraws, and a null
 * frame draws nothing.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.editor.frame.FrameResources;

/**
 * Draws the chosen frame over the whole collage; nothing without a frame.
 */
public class CollageFrameView extends View {
    private FrameBean.Frame frame;

    public CollageFrameView(Context context) {
        super(context);
    }

    public CollageFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped before layout, which also keeps the ratio in the zoom from dividing by a zero
        // height.
        if (frame == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Drawable frameDrawable = FrameResources.getDrawable(getContext(), frame);
        int[] size = FrameResources.getSize(getContext(), frame);
        // A frame larger than the view is scaled down to cover it, never up.
        float zoom = 1.0f / Math.max(1.0f, (getWidth() / (float) getHeight() > size[0] / (float) size[1]) ? (size[1] / (float) getHeight()) : (size[0] / (float) getWidth()));
        // The drawable is laid out at the view size divided by zoom and then drawn scaled by zoom,
        // so it ends up exactly view-sized. For example, a 500x500 view with a 1000x800 frame is
        // not wider than the frame, so zoom is 500/1000 = 0.5, the bounds are 1000x1000, and the
        // drawn result is 500x500. A frame smaller than the view gets zoom 1.
        frameDrawable.setBounds(0, 0, (int) (getWidth() / zoom + 0.5f), (int) (getHeight() / zoom + 0.5f));
        // Save and restore keep the scale from reaching later drawing on this canvas.
        canvas.save();
        canvas.scale(zoom, zoom);
        frameDrawable.draw(canvas);
        canvas.restore();
    }
}
