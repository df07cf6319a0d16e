/*
 * Runs the crop screen of the photo editor. It loads the activity's current bitmap into a
 * CropImageView, connects a row of aspect-ratio buttons and the rotate and flip buttons to that
 * view, and keeps track of which ratio button is highlighted. Tapping OK starts an asynchronous
 * crop. The view then reports back through onCropImageComplete, which passes any resulting bitmap
 * to the activity and leaves the screen through the activity's back handling. The completion
 * listener is registered in onCreateView and cleared in onDestroyView, so callbacks reach the
 * fragment only while its view exists.
 */
package com.prisario.photoeditor.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import photo.selfie.beauty.candy.camera.R;
import com.prisario.photoeditor.myview.crop.CropImageView;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.utils.PhotoUtils;
import com.lb.library.ScreenUtil;

public class CropFragment extends Fragment implements View.OnClickListener, CropImageView.OnCropImageCompleteListener, View.OnTouchListener {
    private PhotoEditorActivity mActivity;
    private CropImageView mCropImageView;
    /**
     * The highlighted ratio button. It starts as the free-crop button and changes only in
     * onCropViewClick, which clears the old highlight before setting the new one, so one ratio
     * button is marked at a time.
     */
    private LinearLayout mCurrentSelectedView;
    /**
     * The bitmap being cropped: the activity's bitmap at view creation, or the last one passed to
     * setTransformBitmap. The crop result itself is never stored here.
     */
    private Bitmap mCurrentBitmap;

    /**
     * Tint for the selected button. It must be read in onCreateView before the first
     * setSelectedView call, because until then it is 0 and would make the icon and label fully
     * transparent.
     */
    private int themeColor;

    /**
     * Expects a button whose first child is an AppCompatImageView and whose second is a TextView.
     * Both are tinted themeColor when selected and white otherwise, and the view's selected flag
     * is what onCropViewClick checks to ignore repeat taps.
     */
    private void setSelectedView(LinearLayout view, boolean isSelected) {
        AppCompatImageView icon = (AppCompatImageView) view.getChildAt(0);
        int color = isSelected ? themeColor : Color.WHITE;
        icon.setColorFilter(color);
        ((TextView) view.getChildAt(1)).setTextColor(color);
        view.setSelected(isSelected);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a PhotoEditorActivity; every later call
        // into mActivity depends on this cast.
        this.mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_btn) {
            this.mActivity.onBackPressed();
        } else if (id == R.id.ok_btn) {
            // This only starts the crop; the result arrives later in onCropImageComplete, which
            // also closes the screen.
            this.mCropImageView.getCroppedImageAsync();
        } else if (id == R.id.btn_crop_free) {
            // Free crop passes placeholder ratios that onCropViewClick never reads, because
            // fixedAspectRatio is false.
            this.onCropViewClick(view, false, 0, 0);
        } else if (id == R.id.btn_crop_1_1) {
            this.onCropViewClick(view, true, 1, 1);
        } else if (id == R.id.btn_crop_4_3) {
            this.onCropViewClick(view, true, 4, 3);
        } else if (id == R.id.btn_crop_16_9) {
            this.onCropViewClick(view, true, 16, 9);
        } else if (id == R.id.btn_crop_9_16) {
            this.onCropViewClick(view, true, 9, 16);
        } else if (id == R.id.btn_crop_3_4) {
            this.onCropViewClick(view, true, 3, 4);
        } else if (id == R.id.r_rotate_btn) {
            this.mCropImageView.rotateImage(90);
        } else if (id == R.id.v_flip_btn) {
            this.mCropImageView.flipImageVertically();
        } else if (id == R.id.h_flip_btn) {
            this.mCropImageView.flipImageHorizontally();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, null);
        view.setOnTouchListener(this);
        LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.image_button_layouts);
        // Center the buttons horizontally when they all fit within the screen width
        if (buttonsLayout.getChildCount() * this.mActivity.getResources().getDimensionPixelSize(R.dimen.image_button_w) < ScreenUtil.getScreenWidth(this.mActivity)) {
            ((FrameLayout.LayoutParams) buttonsLayout.getLayoutParams()).gravity = 1;
        }
        // The bitmap is read once here, so the screen shows whatever the activity holds when the
        // view is created.
        Bitmap bitmap = mActivity.getCurrentBitmap();
        this.mCurrentBitmap = bitmap;
        this.mCropImageView = (CropImageView) view.findViewById(R.id.crop_image_view);
        this.mCropImageView.setOnCropImageCompleteListener(this);
        this.mCropImageView.setImageBitmap(bitmap);
        this.themeColor = mActivity.getResources().getColor(R.color.this_blue);
        // The free-crop button is marked selected directly rather than through onCropViewClick, so
        // no aspect-ratio setting is pushed to the CropImageView at startup.
        this.mCurrentSelectedView = (LinearLayout) view.findViewById(R.id.btn_crop_free);
        this.mCurrentSelectedView.setOnClickListener(this);
        PhotoUtils.setButtonContent(this.mCurrentSelectedView, R.drawable.vector_main_crop, R.string.photoeditor_crop_free);
        this.setSelectedView(mCurrentSelectedView, true);
        LinearLayout ratioButton = (LinearLayout) view.findViewById(R.id.btn_crop_1_1);
        ratioButton.setOnClickListener(this);
        PhotoUtils.setButtonContent(ratioButton, R.drawable.vector_crop_1_1, "1:1");
        ratioButton = (LinearLayout) view.findViewById(R.id.btn_crop_4_3);
        ratioButton.setOnClickListener(this);
        PhotoUtils.setButtonContent(ratioButton, R.drawable.vector_crop_4_3, "4:3");
        ratioButton = (LinearLayout) view.findViewById(R.id.btn_crop_3_4);
        ratioButton.setOnClickListener(this);
        PhotoUtils.setButtonContent(ratioButton, R.drawable.vector_crop_3_4, "3:4");
        ratioButton = (LinearLayout) view.findViewById(R.id.btn_crop_16_9);
        ratioButton.setOnClickListener(this);
        PhotoUtils.setButtonContent(ratioButton, R.drawable.vector_crop_16_9, "16:9");
        ratioButton = (LinearLayout) view.findViewById(R.id.btn_crop_9_16);
        ratioButton.setOnClickListener(this);
        PhotoUtils.setButtonContent(ratioButton, R.drawable.vector_crop_9_16, "9:16");
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.ok_btn).setOnClickListener(this);
        view.findViewById(R.id.r_rotate_btn).setOnClickListener(this);
        view.findViewById(R.id.v_flip_btn).setOnClickListener(this);
        view.findViewById(R.id.h_flip_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult cropResult) {
        // A null bitmap leaves the activity's image unchanged, but the screen still closes.
        if (cropResult.getBitmap() != null) {
            this.mActivity.onBitmapChanged(cropResult.getBitmap());
        }
        this.mActivity.onBackPressed();
    }

    public Bitmap getCurrentBitmap() {
        return this.mCurrentBitmap;
    }

    /**
     * Crops the transformed bitmap from now on.
     */
    public void setTransformBitmap(Bitmap bitmap) {
        // Writes straight into mCropImageView, so this must only be called after onCreateView has
        // run.
        this.mCurrentBitmap = bitmap;
        this.mCropImageView.setImageBitmap(bitmap);
    }

    /**
     * Returns at once if the tapped button is already selected, so tapping it again does not reset
     * the crop window. Otherwise it moves the highlight and configures the view. For example, the
     * 16:9 button passes {16, 9}, which leads to setAspectRatio(16, 9). When fixedAspectRatio is
     * true, the array must hold at least two values.
     */
    public void onCropViewClick(View view, boolean fixedAspectRatio, int... aspectRatios) {
        if (!view.isSelected()) {
            setSelectedView(mCurrentSelectedView, false);
            mCurrentSelectedView = (LinearLayout) view;
            mCropImageView.setFixedAspectRatio(fixedAspectRatio);
            if (fixedAspectRatio) {
                mCropImageView.setAspectRatio(aspectRatios[0], aspectRatios[1]);
            }
            setSelectedView(mCurrentSelectedView, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener stops a crop that finishes after the view is gone from calling
        // back into the fragment and the activity.
        this.mCropImageView.setOnCropImageCompleteListener(null);
    }

    // Consume all touches so they don't reach the views underneath
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
