/*
 * Image view that can overlay a grid of white guide lines and cycle the grid density.
 * changeGuideGrade steps the grade and redraws. onDraw splits the width and height into equal
 * parts. createBitmap renders the view into a scaled bitmap without the grid.
 */
package com.prisario.photoeditor.myview.editor.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lb.library.DensityUtils;

/**
 * mGuideGrade 0为无辅助线 1为3等分 2为6等分 3为8等分
 */
public class GuideImageView extends AppCompatImageView {

    private int mGuideGrade = 1;

    /**
     * Lines per direction, which is one less than the number of parts: 2, 5 or 7 for grades 1 to
     * 3.
     */
    private int mGuideNumber = 2;

    private Paint paint;

    /**
     * Starts false, so no grid is drawn until setShowGuide(true) is called.
     */
    private boolean showGuide = false;

    public GuideImageView(Context context) {
        super(context);
        init();
    }

    public GuideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1f));
    }

    public void changeGuideGrade() {
        // Cycles 1 → 2 → 3 → 0 → 1, wrapping back to no grid after the 8-part grid.
        mGuideGrade = (mGuideGrade + 1) % 4;

        switch (mGuideGrade) {
            case 0:
                mGuideNumber = 0;
                break;

            case 1:
                mGuideNumber = 2;
                break;

            case 2:
                mGuideNumber = 5;
                break;

            case 3:
                mGuideNumber = 7;
                break;
        }
        invalidate();
    }

    public Bitmap createBitmap(float scale, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // The grid is hidden only for this draw. Afterwards showGuide is true, whatever it was
        // before.
        setShowGuide(false);
        this.draw(canvas);
        setShowGuide(true);

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!showGuide) {
            return;
        }

        if(mGuideNumber == 0) {
            return;
        }

        // Integer division: with a width of 1000 and 5 lines, eachX is 166, so lines fall at
        // 166…830 and the last part is 170 wide.
        int eachX = getWidth() / (mGuideNumber - 0 + 1);
        int eachY = getHeight() / (mGuideNumber - 0 + 1);

        for (int i = 0; i < mGuideNumber; i++) {
            canvas.drawLine(eachX * (i + 1), 0, eachX * (i + 1), getHeight(), paint);
            canvas.drawLine(0, eachY * (i + 1), getWidth(), eachY * (i + 1), paint);
        }

    }


    public void setShowGuide(boolean showGuide) {
        // Does not call invalidate, so the change shows on the next redraw.
        this.showGuide = showGuide;
    }
}
