/*
 * Holds one control icon of the freestyle view. The owner places its centre with setLocation,
 * drawIcon paints the drawable in a square of radius around that centre, and isTouched decides
 * whether a touch starts on it. The three touch methods only forward to the handler given at
 * construction, and position is only returned through getPosition.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.view.freestyle.FreeStyleView;

/**
 * A control icon drawn at one of the selected photo's edge midpoints (positions 0 to 3) or
 * corners (4 to 7) in the freestyle view; touches that start on it go to its handler.
 */
public class FreestyleIcon {

    /** What dragging an icon does to the selected photo. */
    public interface IconHandler {
        void onTouchDown(FreeStyleView view, MotionEvent event);

        void onTouchMove(FreeStyleView view, MotionEvent event);

        void onTouchUp(FreeStyleView view, MotionEvent event);
    }

    private final Drawable drawable;
    private final int position;
    private final IconHandler handler;
    private final int radius;
    /**
     * Centre in view coordinates. It stays 0,0 until setLocation is first called, so drawIcon
     * before that draws at the origin.
     */
    private float x;
    private float y;

    public FreestyleIcon(Context context, int drawableRes, int position, IconHandler handler) {
        this.drawable = ContextCompat.getDrawable(context, drawableRes);
        this.position = position;
        this.handler = handler;
        // 12 dp in pixels. At density 2 this gives 24, so the drawn icon is 48 pixels square.
        this.radius = Math.round(12 * context.getResources().getDisplayMetrics().density);
    }

    public int getPosition() {
        return position;
    }

    public IconHandler getHandler() {
        return handler;
    }

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void drawIcon(Canvas canvas) {
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }

    public boolean isTouched(float touchX, float touchY) {
        float dx = touchX - x;
        float dy = touchY - y;
        // The hit area is a circle of twice the drawn radius, since radius*radius*4 equals
        // (2*radius) squared. At density 2, touches within 48 pixels of the centre count.
        return dx * dx + dy * dy <= radius * radius * 4;
    }

    public void onTouchDown(FreeStyleView view, MotionEvent event) {
        handler.onTouchDown(view, event);
    }

    public void onTouchMove(FreeStyleView view, MotionEvent event) {
        handler.onTouchMove(view, event);
    }

    public void onTouchUp(FreeStyleView view, MotionEvent event) {
        handler.onTouchUp(view, event);
    }
}
