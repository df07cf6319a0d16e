/*
 * Frame layout that fixes one side from the other using a ratio. The ratio and reference side come
 * from the square_ratio and square_reference attributes. They default to 1.0 and width, which
 * gives a square.
 */
package com.prisario.photoeditor.puzzle.select;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import photo.selfie.beauty.candy.camera.R;

public class SquareFrameLayout extends FrameLayout {

    public static int REFERENCE_HEIGHT = 1;
    public static int REFERENCE_WIDTH = 0;
    private float ratio;
    private int reference;

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.reference = REFERENCE_WIDTH;
        this.ratio = 1.0F;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SquareFrameLayout);
            this.ratio = array.getFloat(R.styleable.SquareFrameLayout_square_ratio, 1.0F);
            this.reference = array.getInt(R.styleable.SquareFrameLayout_square_reference, REFERENCE_WIDTH);
            array.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.reference == REFERENCE_WIDTH) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Width reference: height is width times ratio, forced EXACTLY. For example, width 300
            // with ratio 1.5 gives height 450.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((float) width * this.ratio), MeasureSpec.EXACTLY);
        } else if (this.reference == REFERENCE_HEIGHT) {
            // Height reference: width is height divided by ratio, so height 450 with ratio 1.5
            // gives width 300. The int cast drops any fraction, and any other reference value
            // leaves both specs unchanged.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((float) MeasureSpec.getSize(heightMeasureSpec) / this.ratio), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
