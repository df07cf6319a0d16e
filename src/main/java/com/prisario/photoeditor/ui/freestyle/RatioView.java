/*
 * Shows a panel of aspect-ratio buttons that resizes the collage to the tapped ratio and keeps the
 * tapped button highlighted. The new size is the largest one of that ratio that fits inside the
 * collage space, and it is handed to FreestyleActivity.setCollageViewSize. The 1x1 button starts
 * highlighted, but the size is not changed at construction time.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.activity.FreestyleActivity;

import photo.selfie.beauty.candy.camera.R;

public class RatioView extends FunctionBarAnimator implements View.OnClickListener {
    /**
     * Available area that bounds the new collage size.
     */
    private View mCollageSpace;
    private FreestyleActivity mActivity;
    /**
     * Current collage container, whose ratio decides whether any resize is needed.
     */
    private View mCollageParent;
    private View mRatioLayout;
    /**
     * The highlighted button, which is greyed out again on the next selection.
     */
    private ViewGroup mSelectedView;

    public RatioView(FreestyleActivity activity) {
        super(activity);
        mActivity = activity;
        mCollageSpace = activity.findViewById(R.id.collage_space);
        mCollageParent = activity.findViewById(R.id.collage_parent);
        mRatioLayout = activity.getLayoutInflater().inflate(R.layout.freestyle_ratio_layout, null);
        LinearLayout ratio1x1 = mRatioLayout.findViewById(R.id.ratio_1x1);
        setupBtn(ratio1x1, R.drawable.vector_ratio_1x1, "1x1");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_3x2), R.drawable.vector_ratio_3x2, "3x2");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_2x3), R.drawable.vector_ratio_2x3, "2x3");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_3x4), R.drawable.vector_ratio_3x4, "3x4");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_4x3) , R.drawable.vector_ratio_4x3, "4x3");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_9x16), R.drawable.vector_ratio_9x16, "9x16");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_16x9), R.drawable.vector_ratio_16x9,"16x9");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_5x4), R.drawable.vector_ratio_5x4,"5x4");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_4x5), R.drawable.vector_ratio_4x5, "4x5");
        // Highlights 1x1 at the start without resizing anything.
        updateBtn(null, ratio1x1);
        mRatioLayout.findViewById(R.id.back_btn).setOnClickListener(this);
    }

    /**
     * Fits the ratio inside the space. If the ratio is wider than the space, the full width is
     * kept; otherwise the full height is kept. Example: in a 1080x1600 space (ratio 0.675), 16:9
     * gives width 1080 and height (int)(607.5+0.5)=608. Under the same space, 9:16 gives height
     * 1600 and width (int)(900+0.5)=900.
     */
    private void setCollageViewRatio(float ratio) {
        float parentRatio = (float) mCollageSpace.getWidth() / mCollageSpace.getHeight();
        float selfRatio = (float) mCollageParent.getWidth() / mCollageParent.getHeight();
        // Nothing happens if the collage already has exactly this ratio.
        if (ratio != selfRatio) {
            int width;
            int height;
            if (ratio > parentRatio) {
                width = mCollageSpace.getWidth();
                height = (int) (mCollageSpace.getWidth() / ratio + 0.5f);
            } else {
                height = mCollageSpace.getHeight();
                width = (int) (mCollageSpace.getHeight() * ratio + 0.5f);
            }
            mActivity.setCollageViewSize(width, height, false);
        }
    }

    /**
     * Each ratio button is expected to hold an image at child 0 and a label at child 1.
     */
    private void setupBtn(LinearLayout linearLayout, int resId, String text) {
        ((AppCompatImageView) linearLayout.getChildAt(0)).setImageResource(resId);
        ((TextView) linearLayout.getChildAt(1)).setText(text);
        linearLayout.setOnClickListener(this);
    }

    /**
     * Greys out the previous button, tints the new one with the theme blue, and records the new
     * one as selected. Either argument may be null.
     */
    private void updateBtn(ViewGroup lastView, ViewGroup currentView) {
        if (lastView != null) {
            ((AppCompatImageView) lastView.getChildAt(0)).setColorFilter(0xff646464);
            ((TextView) lastView.getChildAt(1)).setTextColor(0xff646464);
        }
        if (currentView != null) {
            int color = mActivity.getResources().getColor(R.color.this_blue);
            ((AppCompatImageView) currentView.getChildAt(0)).setColorFilter(color);
            ((TextView) currentView.getChildAt(1)).setTextColor(color);
        }
        mSelectedView = currentView;
    }

    @Override
    public void onClick(View v) {
        // The back button hands control to the activity's back handling.
        if (v.getId() == R.id.back_btn) {
            mActivity.onBackPressed();
        } else {
            switch (v.getId()) {
                case R.id.ratio_1x1:
                    setCollageViewRatio(1f);
                    break;
                case R.id.ratio_3x2: // 3:2
                    setCollageViewRatio(3f / 2);
                    break;
                case R.id.ratio_2x3: // 2:3
                    setCollageViewRatio(2f / 3);
                    break;
                case R.id.ratio_3x4: // 3:4
                    setCollageViewRatio(3f / 4);
                    break;
                case R.id.ratio_4x3: // 4:3
                    setCollageViewRatio(4f / 3);
                    break;
                case R.id.ratio_9x16: // 9:16
                    setCollageViewRatio(9f / 16);
                    break;
                case R.id.ratio_16x9: // 16:9
                    setCollageViewRatio(16f / 9);
                    break;
                case R.id.ratio_5x4: // 5:4
                    setCollageViewRatio(5f / 4);
                    break;
                case R.id.ratio_4x5: // 4:5
                    setCollageViewRatio(4f / 5);
                    break;
            }
            // Every other click comes from a ratio LinearLayout registered in setupBtn, so the
            // ViewGroup cast holds. The highlight moves even when no resize happened.
            updateBtn(mSelectedView, (ViewGroup) v);
        }
    }

    /**
     * Pass true the first time to add the panel to the function container. Pass false afterwards
     * to bring it to the front.
     */
    public void show(boolean attach) {
        super.show();
        if (attach) {
            mFunctionViewGroup.addView(mRatioLayout);
        } else {
            mFunctionViewGroup.bringChildToFront(mRatioLayout);
        }
    }
}
