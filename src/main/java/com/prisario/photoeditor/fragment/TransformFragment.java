/*
 * A fragment that lets the user skew a bitmap horizontally (X), skew it vertically (Y) or rotate
 * it, all from one shared seek bar. Each mode keeps its own matrix. Every change rebuilds the
 * image matrix in a fixed order: the fit-to-view base, then the X perspective, then the rotation,
 * then the Y perspective. The selected mode button decides which matrix the seek bar drives and
 * which saved progress it restores. On confirm, the guide view renders a full-width bitmap off the
 * UI thread, and the crop fragment receives it on the UI thread before the screen closes.
 */
package com.prisario.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.photoeditor.fragment.CropFragment;
import com.prisario.photoeditor.myview.editor.transform.GuideImageView;
import com.prisario.photoeditor.myview.editor.transform.TransformSeekBar;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import photo.selfie.beauty.candy.camera.R;

/**
 * Acts as its own click, touch and seek-bar listener, so every button is routed through onClick by
 * view id.
 */
public class TransformFragment extends Fragment implements View.OnTouchListener, View.OnClickListener,
        TransformSeekBar.SeekBarListener {
    private GuideImageView guideImageView;
    private Bitmap mCurrentBitmap;
    private TransformSeekBar transformSeekBar;
    private TextView tvCurrentTransformAngle;
    private PhotoEditorActivity mActivity;
    private LinearLayout layoutX;
    private LinearLayout layoutY;
    private LinearLayout layoutRotate;
    private View currentSelectView;
    /**
     * The last seek bar value for each mode, restored when the user switches back to that mode.
     */
    private float progressX;
    private float progressY;
    private float progressRotate;

    /**
     * The fit-to-view scale, filled only once the guide view is laid out; every composed matrix
     * starts from a copy of it.
     */
    private Matrix originalMatrix = new Matrix();
    /**
     * Scratch matrix, rebuilt from originalMatrix on every change so older compositions never
     * build up.
     */
    private Matrix matrixTemp = new Matrix();
    private Matrix rotateMatrix = new Matrix();
    private Matrix perspectiveXMatrix = new Matrix();
    private Matrix perspectiveYMatrix = new Matrix();
    private CropFragment cropFragment;
    /**
     * The laid-out size of the guide view; it stays zero until the posted layout runnable runs,
     * and the perspective and rotation maths all work in these view coordinates.
     */
    private float guideViewWidth;
    private float guideViewHeight;

    public TransformFragment() {
    }

    public TransformFragment(CropFragment parentFragment) {
        cropFragment = parentFragment;
    }

    /**
     * LightingColorFilter(0, c) multiplies every channel by zero and then adds c, so the icon is
     * drawn solidly in that colour. Deselected icons become white and the selected one becomes
     * blue. Either argument may be null, which is how the first selection is made.
     */
    public void changeSelectView(View oldView, View newView) {
        if (oldView != null) {
            ((ImageView) oldView.findViewById(R.id.btn_icon)).setColorFilter(new LightingColorFilter(0,
                    Color.WHITE));
            ((TextView) oldView.findViewById(R.id.btn_name)).setTextColor(Color.WHITE);
        }
        if (newView != null) {
            ((ImageView) newView.findViewById(R.id.btn_icon)).setColorFilter(new LightingColorFilter(0,
                    ContextCompat.getColor(mActivity, R.color.this_blue)));
            ((TextView) newView.findViewById(R.id.btn_name)).setTextColor(ContextCompat.getColor(mActivity,
                    R.color.this_blue));
        }
        this.currentSelectView = newView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity, or this cast throws.
        mActivity = (PhotoEditorActivity) context;
        // When the no-argument constructor was used, the parent fragment serves as the crop
        // fragment if it is one. onCreateView reads from cropFragment, so it must be set by then.
        if (cropFragment == null && getParentFragment() instanceof CropFragment) {
            cropFragment = (CropFragment) getParentFragment();
        }
    }

    @Override
    public void onClick(View v) {
        TransformSeekBar targetSeekBar;
        float progress;
        switch (v.getId()) {
            case R.id.btn_reset:

                // Reset clears only the matrix of the selected mode, so adjustments made in the
                // other two modes survive.
                if (this.currentSelectView == layoutX)
                    perspectiveXMatrix.reset();
                if (this.currentSelectView == layoutRotate)
                    rotateMatrix.reset();
                if (this.currentSelectView == layoutY)
                    perspectiveYMatrix.reset();
                // Recomposes in the same fixed order used by onProgressChanged, so the result
                // matches what the seek bar would produce.
                matrixTemp.set(originalMatrix);

                matrixTemp.postConcat(perspectiveXMatrix);
                matrixTemp.postConcat(rotateMatrix);
                matrixTemp.postConcat(perspectiveYMatrix);
                guideImageView.setImageMatrix(matrixTemp);
                targetSeekBar = transformSeekBar;
                progress = 0;

                break;
            case R.id.guideImageView:
                guideImageView.changeGuideGrade();
                return;
            case R.id.cancel_btn:
                mActivity.onBackPressed();
                return;
            // The bitmap is rendered off the UI thread while the activity shows its processing
            // state. The result is handed to cropFragment through runOnUiThread, because setting
            // views must happen on the UI thread.
            case R.id.ok_btn:
                mActivity.processing(true);
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Ratio of bitmap pixels to view pixels, e.g. a 4000 px wide bitmap in a
                        // 1000 px wide view gives 4, so the output keeps the source resolution.
                        float scale = (float) mCurrentBitmap.getWidth() / guideImageView.getWidth();
                        mCurrentBitmap = guideImageView.createBitmap(scale, mCurrentBitmap.getWidth(),
                                mCurrentBitmap.getHeight());
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.processing(false);
                                cropFragment.setTransformBitmap(mCurrentBitmap);
                                mActivity.onBackPressed();

                            }
                        });

                    }
                });
                return;
            case R.id.layout_x:
                // Tapping the mode that is already selected does nothing, so its progress is not
                // reloaded.
                if (currentSelectView == layoutX)
                    return;
                changeSelectView(currentSelectView, layoutX);
                targetSeekBar = transformSeekBar;
                progress = progressX;
                break;
            case R.id.layout_y:
                if (currentSelectView == layoutY)
                    return;
                changeSelectView(currentSelectView, layoutY);
                targetSeekBar = transformSeekBar;
                progress = progressY;
                break;
            case R.id.layout_rotate:
                if (currentSelectView == layoutRotate)
                    return;
                changeSelectView(currentSelectView, layoutRotate);
                targetSeekBar = transformSeekBar;
                progress = progressRotate;
                break;
            default:
                return;
        }
        // All three modes share one seek bar, so switching modes moves it to that mode's saved
        // value; reset moves it to zero.
        targetSeekBar.setProgress(progress, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_transform, null);
        // Returning true in onTouch consumes touches on the root, so they do not fall through to
        // views underneath this fragment.
        view.setOnTouchListener(this);
        mCurrentBitmap = cropFragment.getCurrentBitmap();
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.ok_btn).setOnClickListener(this);
        guideImageView = (GuideImageView) view.findViewById(R.id.guideImageView);
        guideImageView.setOnClickListener(this);
        view.findViewById(R.id.btn_reset).setOnClickListener(this);
        tvCurrentTransformAngle = (TextView) view.findViewById(R.id.tv_angle);
        transformSeekBar = (TransformSeekBar) view.findViewById(R.id.transformSeekBar);
        transformSeekBar.setListener(this);

        layoutX = (LinearLayout) view.findViewById(R.id.layout_x);
        layoutX.setOnClickListener(this);
        ((ImageView) layoutX.findViewById(R.id.btn_icon)).setImageResource(R.drawable.vector_transform_x);
        ((TextView) layoutX.findViewById(R.id.btn_name)).setText("X");

        layoutRotate = (LinearLayout) view.findViewById(R.id.layout_rotate);
        layoutRotate.setOnClickListener(this);
        ((ImageView) layoutRotate.findViewById(R.id.btn_icon)).setImageResource(R.drawable.vector_transform_rotate);
        ((TextView) layoutRotate.findViewById(R.id.btn_name)).setText(mActivity.getString(R.string.main_rotate));

        layoutY = (LinearLayout) view.findViewById(R.id.layout_y);
        layoutY.setOnClickListener(this);
        ((ImageView) layoutY.findViewById(R.id.btn_icon)).setImageResource(R.drawable.vector_transform_y);
        ((TextView) layoutY.findViewById(R.id.btn_name)).setText("Y");

        // Rotate is the mode selected at start.
        changeSelectView(null, currentSelectView = layoutRotate);

        // Posted so that it runs after layout, when centerLayout has a real size.
        guideImageView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout centerLayout = (FrameLayout) view.findViewById(R.id.layout_center);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideImageView.getLayoutParams();
                float widthHeightRatio = mCurrentBitmap.getWidth() * 1.0f / mCurrentBitmap.getHeight();
                float bounceRatio = centerLayout.getWidth() * 1.0f / centerLayout.getHeight();
                float originalScale;
                // Fits the bitmap inside the centre area while keeping its aspect ratio. For
                // example, a 4000x3000 bitmap (ratio 1.33) in a 1080x1200 area (ratio 0.9) takes
                // the first branch: 1080x810 with originalScale 1080/4000 = 0.27. A taller bitmap
                // takes the other branch and fits the height instead.
                if (widthHeightRatio > bounceRatio) {
                    params.width = centerLayout.getWidth();
                    params.height = (int) (centerLayout.getWidth() / widthHeightRatio);
                    originalScale = params.width * 1.0f / mCurrentBitmap.getWidth();
                } else {
                    params.height = centerLayout.getHeight();
                    params.width = (int) (centerLayout.getHeight() * widthHeightRatio);
                    originalScale = params.height * 1.0f / mCurrentBitmap.getHeight();
                }
                guideViewWidth = params.width;
                guideViewHeight = params.height;
                guideImageView.setLayoutParams(params);
                Matrix orinateMatrix = guideImageView.getMatrix();
                originalMatrix.set(orinateMatrix);
                originalMatrix.postScale(originalScale, originalScale);
                // The matrix is set before the bitmap, so the first draw is already scaled.
                guideImageView.setImageMatrix(originalMatrix);
                guideImageView.setShowGuide(true);
                guideImageView.setImageBitmap(mCurrentBitmap);

            }
        });
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onStartTrackingTouch(TransformSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(TransformSeekBar seekBar, float progress, boolean fromUser) {
        // The label shows the progress as whole degrees, truncated toward zero.
        tvCurrentTransformAngle.setText((int) progress + "°");
        if (currentSelectView == layoutX) {
            progressX = progress;
            // Progress is read as degrees. scale widens the moved edge by |progress|/25 of half
            // the width, and deltaX spreads that edge's corners vertically. With width 1000 and
            // progress 10, scale = 200 and deltaX = 1200 * tan(10°) ≈ 212.
            double tan = Math.tan(Math.abs(Math.PI * progress / 180));
            float scale = Math.abs(progress * 1.0f / 25 * guideViewWidth * 0.5f);
            float deltaX = (float) ((guideViewWidth + scale) * tan);
            // Corners in the order top-left, top-right, bottom-left, bottom-right. setPolyToPoly
            // with four points gives a perspective map from these onto dst.
            float[] src = new float[]{0, 0, guideViewWidth, 0, 0, guideViewHeight, guideViewWidth, guideViewHeight};
            float[] dst;
            // Positive values keep the left edge fixed and stretch the right edge outward;
            // negative values mirror this onto the left edge.
            if (progress >= 0) {
                dst = new float[]{0, 0 - 0, guideViewWidth + scale, 0 - deltaX, 0, guideViewHeight,
                        guideViewWidth + scale, guideViewHeight + deltaX};
            } else {
                dst = new float[]{0- scale, 0 - deltaX, guideViewWidth, 0, 0- scale, guideViewHeight + deltaX,
                        guideViewWidth, guideViewHeight};
            }

            matrixTemp.set(originalMatrix);
            perspectiveXMatrix.setPolyToPoly(src, 0, dst, 0, 4);

            matrixTemp.postConcat(perspectiveXMatrix);
            matrixTemp.postConcat(rotateMatrix);
            matrixTemp.postConcat(perspectiveYMatrix);

            guideImageView.setImageMatrix(matrixTemp);
        }
        if (currentSelectView == layoutRotate) {
            progressRotate = progress;
            // Rotates about the view centre, then scales up about the same centre. The scale is 1
            // at 0° and grows with the angle, with the shorter side as the base. With 1000x800 at
            // 10°: (800/0.985 + (1000 - 0.176*800) * 0.174) / 800 ≈ 1.20.
            rotateMatrix.setRotate(progress, guideViewWidth / 2, guideViewHeight / 2);
            double angle = Math.PI * progress / 180;
            double tanAngle = Math.tan(Math.abs(angle));
            double sinAngle = Math.sin(Math.abs(angle));
            double cosAngle = Math.cos(Math.abs(angle));
            double scale;
            if (guideViewWidth >= guideViewHeight)
                scale = (guideViewHeight / cosAngle + (guideViewWidth - tanAngle * guideViewHeight) * sinAngle)
                        / guideViewHeight;
            else
                scale = (guideViewWidth / cosAngle + (guideViewHeight - tanAngle * guideViewWidth) * sinAngle)
                        / guideViewWidth;
            rotateMatrix.postScale((float) scale, (float) scale, guideViewWidth / 2, guideViewHeight / 2);
            matrixTemp.set(originalMatrix);

            matrixTemp.postConcat(perspectiveXMatrix);
            matrixTemp.postConcat(rotateMatrix);
            matrixTemp.postConcat(perspectiveYMatrix);
            guideImageView.setImageMatrix(matrixTemp);

        }
        if (currentSelectView == layoutY) {
            progressY = progress;
            // Same construction as X but on the height: with height 800 and progress 10, scale =
            // 160 and deltaY = 960 * tan(10°) ≈ 169.
            double tan = Math.tan(Math.abs(Math.PI * progress / 180));
            float scale = Math.abs(progress * 1.0f / 25 * guideViewHeight * 0.5f);
            float deltaY = (float) ((guideViewHeight + scale) * tan);
            float[] src = new float[]{0, 0, guideViewWidth, 0, 0, guideViewHeight, guideViewWidth, guideViewHeight};
            float[] dst;
            // Positive values keep the bottom edge fixed and widen and lift the top edge; negative
            // values keep the top fixed and widen and lower the bottom.
            if (progress >= 0) {
                dst = new float[]{0 - deltaY,0 - scale,guideViewWidth + deltaY, 0 - scale,0, guideViewHeight,guideViewWidth, guideViewHeight};
            } else {
                dst = new float[]{0, 0, guideViewWidth, 0, 0 - deltaY, guideViewHeight + scale,
                        guideViewWidth + deltaY, guideViewHeight + scale};
            }

            matrixTemp.set(originalMatrix);
            perspectiveYMatrix.setPolyToPoly(src, 0, dst, 0, 4);

            // Each branch rebuilds the full chain, so the other two modes' matrices stay applied.
            matrixTemp.postConcat(perspectiveXMatrix);
            matrixTemp.postConcat(rotateMatrix);
            matrixTemp.postConcat(perspectiveYMatrix);

            guideImageView.setImageMatrix(matrixTemp);
        }
    }

    /**
     * Nothing to do when dragging ends; the image is already updated on every progress change.
     */
    @Override
    public void onStopTrackingTouch(TransformSeekBar seekBar) {

    }
}
