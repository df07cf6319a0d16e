/*
 * Reuses the base line setup but swaps its drawing for the CLEAR transfer mode, which turns the
 * covered pixels transparent.
 */
package pen;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.prisario.photoeditor.view.draw.DrawConfigure;

import photo.selfie.beauty.candy.camera.R;

/**
 * Clears what was drawn along the stroke, at the paint width of the current size.
 */
public class EraserPen extends DrawPen {

    public EraserPen(Context context) {
        super(context);
    }

    @Override
    public int getIconRes() {
        return R.drawable.editor_eraser;
    }

    @Override
    protected void setupPaint(Paint paint, DrawConfigure configure) {
        super.setupPaint(paint, configure);
        // Full alpha, so the erase strength does not depend on the opacity setting or on the
        // colour's alpha.
        paint.setAlpha(255);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
}
