/*
 * Wires the panorama screen's views to a PanoramaController. Shutter taps, TextureView surface
 * events and preview layout changes go to the controller, and the controller calls back in to show
 * sweep progress, direction arrows, the finished mosaic and dialogs. The surface is stored when it
 * becomes available and cleared when it is destroyed. The waiting and alert dialogs first dismiss
 * every open dialog, so only one is shown at a time.
 */
package com.prisario.camerapro.module.pano;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.camerapro.module.CommonUI;
import com.prisario.camerapro.views.PanoProgressBar;

import photo.selfie.beauty.candy.camera.R;

/**
 * The panorama screen: the preview in a TextureView, the sweep bar with its direction arrows, the
 * finished mosaic, and the waiting, saving and failure dialogs. The shutter starts and stops the
 * sweep.
 */
public class WideAnglePanoramaUI extends CommonUI implements TextureView.SurfaceTextureListener {
    private final PanoramaController controller;
    private final PanoProgressBar progressBar;
    private final View leftIndicator;
    private final View rightIndicator;
    private final ImageView reviewView;
    private SurfaceTexture surfaceTexture;
    private ProgressDialog waitingDialog;
    private ProgressDialog savingDialog;
    private AlertDialog alertDialog;

    public WideAnglePanoramaUI(CameraActivity activity, PanoramaController controller, ViewGroup rootView) {
        super(activity, rootView);
        this.controller = controller;
        progressBar = mRootView.findViewById(R.id.pano_progress_bar);
        leftIndicator = mRootView.findViewById(R.id.pano_left_indicator);
        rightIndicator = mRootView.findViewById(R.id.pano_right_indicator);
        reviewView = mRootView.findViewById(R.id.pano_review);
        // Registered here so that surface availability reaches the controller through
        // onSurfaceTextureAvailable.
        mTextureView.setSurfaceTextureListener(this);
        // Every layout pass forwards the preview's new bounds, even when they did not change.
        previewLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                controller.onLayoutChanged(left, top, right, bottom));
    }

    @Override
    public int getLayoutId() {
        return R.layout.pano_module;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.shutter_btn) {
            controller.toggleCapture();
        } else if (id == R.id.top_bar_more || id == R.id.module_name) {
            onClickMore(view);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Stored before the controller is told, so the controller can read it back through
        // getSurfaceTexture.
        surfaceTexture = surface;
        controller.onSurfaceReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the SurfaceTexture itself, so nothing may use it
        // after this.
        surfaceTexture = null;
        controller.onHide();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** The preview area's size, the view's when it is laid out, else the screen's. */
    public Point getPreviewAreaSize() {
        // Width is 0 before the first layout; the full display size is used then.
        if (previewLayout.getWidth() > 0) {
            return new Point(previewLayout.getWidth(), previewLayout.getHeight());
        }
        return new Point(mActivity.getResources().getDisplayMetrics().widthPixels, mActivity.getResources().getDisplayMetrics().heightPixels);
    }

    /** Sizes the preview to the camera frame, keeping it as wide as the screen. */
    public void setTextureViewSize(int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
        params.width = previewLayout.getWidth() > 0 ? previewLayout.getWidth() : FrameLayout.LayoutParams.MATCH_PARENT;
        // Height = width × long side / short side of the camera frame, e.g. a 1080-wide layout and
        // a 1920x1080 frame give 1080*1920/1080 = 1920. When the width is MATCH_PARENT (negative),
        // the height is MATCH_PARENT too.
        params.height = params.width > 0 ? params.width * Math.max(width, height) / Math.min(width, height) : FrameLayout.LayoutParams.MATCH_PARENT;
        mTextureView.setLayoutParams(params);
    }

    /** The back camera's frame needs no mirroring, so the preview is shown as it comes. */
    public void flipPreviewIfNeeded() {
        // Scale 1 undoes any earlier horizontal flip of the view.
        mTextureView.setScaleX(1f);
    }

    public void setCaptureProgressOnDirectionChangeListener(PanoProgressBar.DirectionChangeListener listener) {
        progressBar.setOnDirectionChangeListener(listener);
    }

    public void setMaxCaptureProgress(int max) {
        progressBar.setMaxProgress(max);
    }

    public void setProgressOrientation(int orientation) {
        // Orientations of 90 or 270 leave the bar unrotated; 0 or 180 turn it 90 degrees.
        progressBar.setRotation(orientation % 180 == 90 ? 0 : 90);
    }

    public void onStartCapture() {
        // Resetting clears the latched direction, so the next sweep picks its side anew.
        progressBar.reset();
        progressBar.setVisibility(View.VISIBLE);
        mShutterBtn.setSelected(true);
    }

    public void onStopCapture() {
        progressBar.setVisibility(View.INVISIBLE);
        leftIndicator.setVisibility(View.INVISIBLE);
        rightIndicator.setVisibility(View.INVISIBLE);
        mShutterBtn.setSelected(false);
    }

    public void showDirectionIndicators(int direction) {
        // DIRECTION_NONE hides both arrows.
        leftIndicator.setVisibility(direction == PanoProgressBar.DIRECTION_LEFT ? View.VISIBLE : View.INVISIBLE);
        rightIndicator.setVisibility(direction == PanoProgressBar.DIRECTION_RIGHT ? View.VISIBLE : View.INVISIBLE);
    }

    /** The sweep so far (degrees, signed); turning faster than {@code maxSpeed} is not flagged here. */
    public void updateCaptureProgress(float progress, float pitch, float yaw, float roll, float maxSpeed) {
        // The bar follows yaw alone; its sign decides which side fills.
        progressBar.setProgress(yaw);
    }

    public void showFinalMosaic(Bitmap bitmap, int rotation) {
        // A null bitmap leaves the review view as it was.
        if (bitmap == null) return;
        reviewView.setImageBitmap(bitmap);
        reviewView.setRotation(rotation);
        reviewView.setVisibility(View.VISIBLE);
    }

    public void showPreviewUI() {
        reviewView.setVisibility(View.GONE);
        // Clearing the image drops the view's reference to the mosaic bitmap.
        reviewView.setImageBitmap(null);
    }

    public void reset() {
        progressBar.reset();
        onStopCapture();
    }

    public void showWaitingDialog(String message) {
        dismissAllDialogs();
        // Indeterminate and not cancelable, so only dismissAllDialogs closes it.
        waitingDialog = ProgressDialog.show(mActivity, null, message, true, false);
    }

    public void resetSavingProgress() {
        // Built once and reused, with a horizontal bar running from 0 to 100.
        if (savingDialog == null) {
            savingDialog = new ProgressDialog(mActivity);
            savingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            savingDialog.setMax(100);
            // Cancelling the saving dialog calls the controller's onCaptureTick.
            savingDialog.setOnCancelListener(dialog -> controller.onCaptureTick());
        }
        savingDialog.setProgress(0);
        savingDialog.show();
    }

    public void updateSavingProgress(int progress) {
        if (savingDialog != null) {
            savingDialog.setProgress(progress);
            // Values of 100 or more close the dialog; calls before resetSavingProgress are
            // ignored.
            if (progress >= 100) savingDialog.dismiss();
        }
    }

    public void showAlertDialog(String title, String message, final Runnable onOk) {
        dismissAllDialogs();
        alertDialog = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onOk.run()).setCancelable(false).show();
    }

    public void dismissAllDialogs() {
        // Each dialog ever shown is dismissed again; the fields keep their references.
        if (waitingDialog != null) waitingDialog.dismiss();
        if (savingDialog != null) savingDialog.dismiss();
        if (alertDialog != null) alertDialog.dismiss();
    }
}
