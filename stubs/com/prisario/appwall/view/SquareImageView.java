// Stand-in for the app-wall SDK's square image view: its height follows its width times a ratio.
package com.prisario.appwall.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    private float ratio = 1f;

    public SquareImageView(Context context) {
        super(context);
    }

    /** Height as a share of the width; 1 keeps the view square. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * ratio));
    }
}
