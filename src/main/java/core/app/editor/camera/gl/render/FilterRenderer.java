/*
 * Keeps the bitmap given to setImage, so render can apply the current filter to it again later.
 */
package core.app.editor.camera.gl.render;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Renders a filter onto a bitmap off screen (the taken picture, the review preview): GPUImage
 * with the source bitmap kept, so render gives the filtered copy.
 */
public class FilterRenderer extends GPUImage {

    private Bitmap source;

    public FilterRenderer(Context context) {
        super(context);
    }

    @Override
    public void setImage(Bitmap bitmap) {
        source = bitmap;
        super.setImage(bitmap);
    }

    /** The source with the filter applied; recycle frees the source afterwards. */
    public Bitmap render(boolean recycle) {
        // setImage must come first, because render reads only the kept source.
        return getBitmapWithFilterApplied(source, recycle);
    }
}
