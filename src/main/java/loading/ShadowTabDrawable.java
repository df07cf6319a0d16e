/*
 * Paints a rounded panel with a small triangular tab on its top edge. The tab sits 40dp from the
 * left in RTL layouts and from the right in LTR. Tab and panel share one paint, so they draw as
 * one shape.
 */
package loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.utils.LayoutDirectionUtil;
import com.lb.library.DensityUtils;

public class ShadowTabDrawable extends Drawable {
    private Paint paint;
    private Path path;
    private int cornerRadius;
    private int tabHeight;
    private int tabWidth;
    private int tabInset;

    public ShadowTabDrawable(Context context) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, and all sizes are converted from dp to pixels once
        // here.
        Paint paint1 = new Paint(1);
        this.paint = paint1;
        paint1.setColor(-3510);
        this.path = new Path();
        this.cornerRadius = DensityUtils.dp2px(context, 5.0f);
        this.tabHeight = DensityUtils.dp2px(context, 8.0f);
        this.tabWidth = DensityUtils.dp2px(context, 16.0f);
        this.tabInset = DensityUtils.dp2px(context, 40.0f);
    }

    public void draw(Canvas canvas) {
        this.path.reset();
        if (LayoutDirectionUtil.isRtl()) {
            // The base runs from tabInset to tabInset+tabWidth on the line y=tabHeight, and the
            // apex is at tabInset+tabHeight on top. With 40, 16 and 8 dp, the base spans 40 to 56
            // dp with the apex at 48, the midpoint, because tabHeight is half of tabWidth.
            this.path.moveTo((float) this.tabInset, (float) this.tabHeight);
            this.path.lineTo((float) (this.tabInset + this.tabWidth), (float) this.tabHeight);
            this.path.lineTo((float) (this.tabInset + this.tabHeight), 0.0f);
        } else {
            // Mirrors the RTL case, measured from the right edge: for width W the base spans W-56
            // to W-40 dp, with the apex at W-48.
            this.path.moveTo((float) (getBounds().width() - this.tabInset), (float) this.tabHeight);
            this.path.lineTo((float) ((getBounds().width() - this.tabInset) - this.tabWidth), (float) this.tabHeight);
            this.path.lineTo((float) ((getBounds().width() - this.tabInset) - this.tabHeight), 0.0f);
        }
        this.path.close();
        canvas.drawPath(this.path, this.paint);
        RectF rectF = new RectF();
        // The panel starts at tabHeight so the tab sits on top of it.
        rectF.set(0.0f, (float) this.tabHeight, (float) getBounds().width(), (float) getBounds().height());
        int i = this.cornerRadius;
        canvas.drawRoundRect(rectF, (float) i, (float) i, this.paint);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setAlpha(int i) {
        this.paint.setAlpha(i);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
