/*
 * Offers a panel of aspect-ratio buttons and resizes the collage model area to the chosen ratio.
 * The constructor inflates the panel, gives each of the twenty button slots an icon and label
 * through setupBtn, and marks the first (1:1) as selected. A click maps the button id to a
 * width/height ratio, fits that ratio inside the collage_space view and asks the activity to
 * redraw the model at the fitted size, then moves the highlight. mSelectedView holds the
 * highlighted button between clicks; each button is expected to be a LinearLayout whose first
 * child is an image and whose second is a text view.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.activity.GridCollageActivity;

import photo.selfie.beauty.candy.camera.R;

public class RatioView implements View.OnClickListener {

    private GridCollageActivity mActivity;
    private View mCollageSpace;
    private View mCollageParent;
    private View mRatioLayout;
    /**
     * The highlighted button, or null before the constructor's first updateBtn call.
     */
    private ViewGroup mSelectedView;

    public RatioView(GridCollageActivity activity) {
        mActivity = activity;
        mCollageSpace = activity.findViewById(R.id.collage_space);
        mCollageParent = activity.findViewById(R.id.collage_parent);
        mRatioLayout = activity.getLayoutInflater().inflate(R.layout.collage_ratio_layout, null);
        LinearLayout ratioBtn = mRatioLayout.findViewById(R.id.ratio_1);
        // findViewById is generic, so each result is cast to LinearLayout where it is passed on;
        // an id pointing at another view type fails with ClassCastException.
        setupBtn(ratioBtn, R.drawable.vector_crop_ig_1_1, "IG 1:1");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_2), R.drawable.vector_crop_ig_4_5, "IG 4:5");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_3), R.drawable.vector_crop_igs_story, "Ins Story");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_4), R.drawable.vector_crop_movie, "Movie");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_5), R.drawable.vector_crop_5_4, "5:4");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_6), R.drawable.vector_crop_3_4, "3:4");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_7), R.drawable.vector_crop_4_3, "4:3");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_8), R.drawable.vector_crop_post_f, "Post");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_9), R.drawable.vector_crop_cover_f, "Cover");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_10), R.drawable.vector_crop_post_p, "Post");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_11), R.drawable.vector_crop_3_2, "3:2");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_12), R.drawable.vector_crop_2_3, "2:3");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_13), R.drawable.vector_crop_9_16, "9:16");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_14), R.drawable.vector_crop_16_9, "16:9");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_15), R.drawable.vector_crop_1_2, "1:2");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_16), R.drawable.vector_crop_cover_v, "Cover");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_17), R.drawable.vector_crop_post_r, "Post");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_18), R.drawable.vector_crop_header_r, "Header");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_19), R.drawable.vector_crop_a_4, "A4");
        setupBtn(mRatioLayout.findViewById(R.id.ratio_20), R.drawable.vector_crop_a_5, "A5");
        // Only the highlight is set here; setCollageViewRatio is not called, so the model size is
        // left as it is.
        updateBtn(null, ratioBtn);
    }

    @Override
    public void onClick(View v) {
        // Each ratio is width divided by height, e.g. 0.8 for the "IG 4:5" button and 0.5625 for
        // "9:16".
        float ratio;
        switch (v.getId()) {
            case R.id.ratio_1:
                ratio = 1.0f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_2:
                ratio = 0.8f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_3:
                ratio = 0.5629629629629629f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_4:
                ratio = 2.352941176470588f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_5:
                ratio = 1.250f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_6:
                ratio = 0.750f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_7:
                ratio = 1.3333333333333333f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_8:
                ratio = 1.3333333333333333f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_9:
                ratio = 2.6470588235294117f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_10:
                ratio = 0.666666666666667f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_11:
                ratio = 1.50f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_12:
                ratio = 0.666666666666667f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_13:
                ratio = 0.5625f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_14:
                ratio = 1.777777777777778f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_15:
                ratio = 0.50f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_16:
                ratio = 1.776315789f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_17:
                ratio = 2.0f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_18:
                ratio = 3.0f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_19:
                ratio = 0.7070707071f;
                setCollageViewRatio(ratio);
                break;
            case R.id.ratio_20:
                ratio = 0.7047619048f;
                setCollageViewRatio(ratio);
                break;

        }
        // The cast holds because only the ratio buttons, all ViewGroups, register this listener.
        updateBtn(mSelectedView, (ViewGroup) v);
    }

    /**
     * Fits the ratio inside collage_space by letting the tighter side fill it. With a 1080x1500
     * space (0.72), ratio 0.8 is wider, so width is 1080 and height is (int)(1080 / 0.8 + 0.5) =
     * 1350; ratio 0.5625 is narrower, so height is 1500 and width is (int)(1500 * 0.5625 + 0.5) =
     * 844.
     */
    private void setCollageViewRatio(float ratio) {
        // Holds collage_space's width-to-height ratio, not a width.
        float width = (float) mCollageSpace.getWidth() / mCollageSpace.getHeight();
        // Skips the redraw when collage_parent already has exactly this ratio, compared as floats.
        if (ratio == (float) mCollageParent.getWidth() / mCollageParent.getHeight())
            return;
        int modelWidth;
        int modelHeight;
        if (ratio > width) {
            modelWidth = mCollageSpace.getWidth();
            // Adding 0.5 before the int cast rounds positive sizes to the nearest pixel.
            modelHeight = (int) ((float) mCollageSpace.getWidth() / ratio + 0.5f);
        } else {
            modelHeight = mCollageSpace.getHeight();
            modelWidth = (int) ((float) mCollageSpace.getHeight() * ratio + 0.5f);
        }
        mActivity.reDrawModelArea(modelWidth, modelHeight, false);
    }

    /**
     * Expects child 0 to be the icon and child 1 the label; any other structure fails the casts.
     */
    private void setupBtn(LinearLayout ratioBtn, int resId, String text) {
        AppCompatImageView img = (AppCompatImageView) ratioBtn.getChildAt(0);
        TextView txt = (TextView) ratioBtn.getChildAt(1);
        img.setImageResource(resId);
        txt.setText(text);
        ratioBtn.setOnClickListener(this);
    }

    private void updateBtn(ViewGroup oldBtn, ViewGroup newBtn) {
        // The old button is reset to grey 0xff646464 and the new one gets the theme blue; either
        // argument may be null and is then skipped.
        int defColor = 0xff646464;
        int selColor;
        if (oldBtn != null) {
            AppCompatImageView img = (AppCompatImageView) oldBtn.getChildAt(0);
            img.setColorFilter(defColor);
            TextView txt = (TextView) oldBtn.getChildAt(1);
            txt.setTextColor(defColor);
        }
        if (newBtn != null) {
            selColor = mActivity.getResources().getColor(R.color.this_blue);
            AppCompatImageView img = (AppCompatImageView) newBtn.getChildAt(0);
            img.setColorFilter(selColor);
            TextView txt = (TextView) newBtn.getChildAt(1);
            txt.setTextColor(selColor);
        }
        mSelectedView = newBtn;
    }

    /**
     * Call only once, since adding a view that already has a parent throws IllegalStateException;
     * bringToFront raises it later without re-adding.
     */
    public void attach(FrameLayout bottomSheet) {
        bottomSheet.addView(mRatioLayout);
    }

    public void bringToFront(FrameLayout bottomSheet) {
        bottomSheet.bringChildToFront(mRatioLayout);
    }
}
