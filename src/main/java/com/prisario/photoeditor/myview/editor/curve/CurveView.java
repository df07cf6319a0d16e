/*
 * Keeps one list of control points per channel inside a 0..255 square and turns touches on the
 * shown channel into adding, moving or deleting points. After every edit it rebuilds all four
 * lookup tables with a natural cubic spline and hands them to the listener. onDraw samples the
 * same table to draw the curve, so what is drawn matches what the listener gets. Touches and
 * drawing share one square: the largest that fits with 12 dp padding, centred in the view, with y
 * flipped so output 255 is at the top.
 */
package com.prisario.photoeditor.myview.editor.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Tone curve editor. Each {@link ColorAdjustType} has its own control points (inputs and outputs
 * 0 to 255, the ends fixed at x 0 and 255); a tap adds a point, dragging moves it, dragging it
 * out of the square removes it. After each change the listener gets the four curves sampled at
 * 512 inputs from 0 to 255, as output values 0 to 255.
 */
public class CurveView extends View {

    /**
     * Receives freshly built arrays on every change, always all four channels in the order
     * luminance, red, green, blue.
     */
    public interface OnCurveChangeListener {
        void onCurveChanged(float[] luminanceTable, float[] redTable, float[] greenTable, float[] blueTable);
    }

    private static final int TABLE_SIZE = 512;
    /**
     * Keeps each point list ordered by input value, which the segment search in table relies on.
     */
    private static final Comparator<PointF> BY_X = new Comparator<PointF>() {
        @Override
        public int compare(PointF a, PointF b) {
            return Float.compare(a.x, b.x);
        }
    };

    /**
     * Every channel has a list from construction on, so get never returns null for a
     * ColorAdjustType.
     */
    private final Map<ColorAdjustType, List<PointF>> points = new EnumMap<>(ColorAdjustType.class);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ColorAdjustType colorAdjustType = ColorAdjustType.RGB;
    /**
     * The point that the current gesture moves. It is the same object that is stored in the list,
     * so changing its fields edits the curve directly.
     */
    private PointF dragPoint;
    private OnCurveChangeListener onCurveChangeListener;

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        for (ColorAdjustType type : ColorAdjustType.values()) {
            points.put(type, defaultPoints());
        }
        gridPaint.setColor(0x66FFFFFF);
        gridPaint.setStrokeWidth(density);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(Color.WHITE);
    }

    private static List<PointF> defaultPoints() {
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(0, 0));
        list.add(new PointF(255, 255));
        return list;
    }

    public void setOnCurveChangeListener(OnCurveChangeListener listener) {
        this.onCurveChangeListener = listener;
    }

    public void setColorAdjustType(ColorAdjustType type) {
        this.colorAdjustType = type;
        invalidate();
    }

    /**
     * Straightens the curve of the current channel.
     */
    public void reset() {
        points.put(colorAdjustType, defaultPoints());
        notifyChanged();
    }

    /**
     * Checks that every point lies on the diagonal. A curve with extra points that all sit on the
     * diagonal also counts as default, and the spline through such points is the identity line.
     */
    public boolean getCurrentAdjustIsDefault() {
        List<PointF> list = points.get(colorAdjustType);
        for (PointF p : list) {
            if (p.x != p.y) {
                return false;
            }
        }
        return true;
    }

    /**
     * Natural cubic spline through the points, sampled at TABLE_SIZE inputs and clamped to 0..255.
     */
    private static float[] table(List<PointF> list) {
        // The touch code keeps each list sorted by x, with its ends at x 0 and 255, so segments
        // cover the whole input range from left to right.
        int n = list.size();
        float[] x = new float[n];
        float[] y = new float[n];
        for (int i = 0; i < n; i++) {
            x[i] = list.get(i).x;
            y[i] = list.get(i).y;
        }
        // m holds the second derivative at each point. With only two points it stays all zero,
        // which turns the sample formula below into a straight line.
        float[] m = new float[n];
        if (n > 2) {
            float[] a = new float[n];
            float[] b = new float[n];
            float[] c = new float[n];
            float[] d = new float[n];
            // The first and last rows read 1·m = 0, because a, c and d default to zero there; this
            // is the natural end condition.
            b[0] = 1;
            b[n - 1] = 1;
            for (int i = 1; i < n - 1; i++) {
                float h0 = x[i] - x[i - 1];
                float h1 = x[i + 1] - x[i];
                a[i] = h0;
                b[i] = 2 * (h0 + h1);
                c[i] = h1;
                // Row i of the spline system is h0·m[i-1] + 2(h0+h1)·m[i] + h1·m[i+1] = 6·(right
                // slope − left slope), where h0 and h1 are the gaps to the neighbouring points.
                d[i] = 6 * ((y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0);
            }
            // Forward elimination of the tridiagonal solve. At i = n-1, a is zero, so the last row
            // keeps m = 0.
            for (int i = 1; i < n; i++) {
                float w = a[i] / b[i - 1];
                b[i] -= w * c[i - 1];
                d[i] -= w * d[i - 1];
            }
            // Back substitution fills m from the last point down to the first.
            m[n - 1] = d[n - 1] / b[n - 1];
            for (int i = n - 2; i >= 0; i--) {
                m[i] = (d[i] - c[i] * m[i + 1]) / b[i];
            }
        }
        float[] table = new float[TABLE_SIZE];
        int seg = 0;
        for (int k = 0; k < TABLE_SIZE; k++) {
            // Sample k maps linearly onto 0..255: k 0 gives 0, k 511 gives 255 and k 256 gives
            // about 127.75.
            float t = k * 255f / (TABLE_SIZE - 1);
            // t only grows, so seg moves forward and is never reset. It stops at n-2, the last
            // segment, which is why t = 255 falls in the final interval.
            while (seg < n - 2 && t > x[seg + 1]) {
                seg++;
            }
            float h = x[seg + 1] - x[seg];
            float u = (t - x[seg]) / h;
            float v = 1 - u;
            // The cubic on one segment, with u running from 0 at its left point to 1 at its right:
            // linear interpolation plus curvature terms weighted by m. With all m zero it is just
            // the chord.
            float value = v * y[seg] + u * y[seg + 1] + ((v * v * v - v) * m[seg] + (u * u * u - u) * m[seg + 1]) * h * h / 6;
            // The spline can overshoot between points, for example next to a steep rise, so the
            // result is clamped to the 0..255 output range.
            table[k] = Math.max(0, Math.min(255, value));
        }
        return table;
    }

    private void notifyChanged() {
        invalidate();
        if (onCurveChangeListener != null) {
            // All four tables are rebuilt on every change, even though only the current channel
            // can have changed.
            onCurveChangeListener.onCurveChanged(table(points.get(ColorAdjustType.RGB)), table(points.get(ColorAdjustType.R)),
                    table(points.get(ColorAdjustType.G)), table(points.get(ColorAdjustType.B)));
        }
    }

    private float pad() {
        return 12 * density;
    }

    private float side() {
        // The curve square is the shorter view side minus 12 dp of padding on each side. left()
        // and top() centre it in the view.
        return Math.min(getWidth(), getHeight()) - 2 * pad();
    }

    private float left() {
        return (getWidth() - side()) / 2;
    }

    private float top() {
        return (getHeight() - side()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = side();
        float left = left();
        float top = top();
        // Five lines in each direction split the square into quarters.
        for (int i = 0; i <= 4; i++) {
            canvas.drawLine(left + side * i / 4, top, left + side * i / 4, top + side, gridPaint);
            canvas.drawLine(left, top + side * i / 4, left + side, top + side * i / 4, gridPaint);
        }
        switch (colorAdjustType) {
            case R:
                curvePaint.setColor(Color.RED);
                break;
            case G:
                curvePaint.setColor(Color.GREEN);
                break;
            case B:
                curvePaint.setColor(Color.BLUE);
                break;
            default:
                curvePaint.setColor(Color.WHITE);
                break;
        }
        float[] table = table(points.get(colorAdjustType));
        Path path = new Path();
        for (int k = 0; k < TABLE_SIZE; k++) {
            float px = left + side * k / (TABLE_SIZE - 1);
            // Screen y grows downward, so the output is flipped: value 0 lands on the bottom edge
            // and 255 on the top.
            float py = top + side - side * table[k] / 255f;
            if (k == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        canvas.drawPath(path, curvePaint);
        for (PointF p : points.get(colorAdjustType)) {
            canvas.drawCircle(left + side * p.x / 255f, top + side - side * p.y / 255f, 5 * density, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float side = side();
        // The touch is turned into curve units. Points outside the square give values below 0 or
        // above 255, which the move handling uses to delete points.
        float vx = (event.getX() - left()) / side * 255f;
        float vy = (top() + side - event.getY()) / side * 255f;
        List<PointF> list = points.get(colorAdjustType);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture while a point is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragPoint = null;
                // A 20 dp grab radius expressed in curve units, so the radius feels the same at
                // any view size.
                float slop = 20 * density / side * 255f;
                for (PointF p : list) {
                    // There is no break, so when several points are within reach, the last one in
                    // x order wins.
                    if (Math.hypot(p.x - vx, p.y - vy) < slop) {
                        dragPoint = p;
                    }
                }
                // A new point is added only strictly inside the input range, so the two end points
                // always stay the only points at x 0 and 255.
                if (dragPoint == null && vx > 0 && vx < 255) {
                    dragPoint = new PointF(vx, clamp(vy));
                    list.add(dragPoint);
                    // Sorting puts the new point between its neighbours. dragPoint still refers to
                    // it, since the list holds the same object.
                    Collections.sort(list, BY_X);
                    notifyChanged();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragPoint != null) {
                    int index = list.indexOf(dragPoint);
                    // The first and last points are the fixed ends and can never be removed.
                    boolean end = index == 0 || index == list.size() - 1;
                    // The removal zone starts 30 units beyond the square above or below it;
                    // sideways movement never removes a point.
                    boolean outside = vy < -30 || vy > 285;
                    if (!end && outside) {
                        list.remove(dragPoint);
                        // With dragPoint cleared, later move events of this gesture do nothing
                        // until the next touch down.
                        dragPoint = null;
                    } else {
                        // a point stays between its neighbours; the ends keep their x
                        if (!end) {
                            // Clamping to 1 unit inside the neighbours keeps the list ordered, so
                            // it never needs sorting again while dragging.
                            dragPoint.x = Math.max(list.get(index - 1).x + 1, Math.min(vx, list.get(index + 1).x - 1));
                        }
                        dragPoint.y = clamp(vy);
                    }
                    notifyChanged();
                }
                return true;
            default:
                // Every other action, including a second finger going down, ends the drag and
                // gives the gesture back to the parent.
                dragPoint = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
    }

    private static float clamp(float v) {
        return Math.max(0, Math.min(255, v));
    }
}
