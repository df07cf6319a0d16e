/*
 * Shows a frame-editing panel in which the current photo is placed inside a downloaded frame and
 * mask, with buttons to flip it vertically or horizontally. setFrameEntity decodes the frame and
 * mask files and sizes the frame area to the frame's aspect ratio inside the parent. It then hands
 * the photo, frame and mask to the border view. On back, the border view's composed bitmap is
 * rendered on a background thread and set as the fit view's original bitmap. attach hides the
 * frame area until setFrameEntity makes it visible.
 */
package com.prisario.photoeditor.ui.fit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import editor.base.ui.panel.control.BackHandler;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.editor.TransparentFrameLayout;
import com.prisario.photoeditor.myview.editor.fit.BorderView;
import com.prisario.photoeditor.myview.editor.fit.FitView;
import com.prisario.photoeditor.myview.editor.fit.entity.BorderEntity;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

public class FitFrameEditView implements BackHandler, View.OnClickListener {
    private PhotoEditorActivity mActivity;
    private View mFrameEditView;

    private FitView fitView;
    private FrameLayout layoutFrameEditParent;
    private TransparentFrameLayout transparentFrameLayout;
    private BorderView borderView;
    /**
     * The frame last loaded; it lets setFrameEntity skip decoding again when the same entity is
     * passed.
     */
    private BorderEntity mBorderEntity;

    public FitFrameEditView(PhotoEditorActivity activity, @NonNull FitView fitView) {
        mActivity = activity;
        this.fitView = fitView;

        mFrameEditView = activity.getLayoutInflater().inflate(R.layout.fit_layout_frame_edit, null);
        layoutFrameEditParent = mFrameEditView.findViewById(R.id.layout_frame_edit_parent);
        transparentFrameLayout = mFrameEditView.findViewById(R.id.layout_transparent);
        borderView = mFrameEditView.findViewById(R.id.frameView);
        mFrameEditView.findViewById(R.id.flip_y_btn).setOnClickListener(this);
        mFrameEditView.findViewById(R.id.flip_x_btn).setOnClickListener(this);
        mFrameEditView.findViewById(R.id.close_btn).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Shows the activity's processing state while the bitmap is built; it is cleared on the UI
        // thread before the result is set.
        mActivity.processing(true);
        // Render the framed bitmap off the UI thread, then hand it to the fit view
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frameBitmap = borderView.createBitmap();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.processing(false);
                        // Must run on the UI thread because it updates the fit view.
                        fitView.setOriginalBitmap(frameBitmap, false);
                    }
                });
            }
        });
    }

    public void attach(FitThreeLevelView threeLevelView) {
        threeLevelView.show(this, mFrameEditView);
        // Kept hidden until setFrameEntity has sized it and given it bitmaps, so a stale or
        // unsized frame is not shown.
        transparentFrameLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flip_y_btn:
                borderView.verticalFlip();
                break;
            case R.id.flip_x_btn:
                borderView.horizontalFlip();
                break;
            case R.id.close_btn:
                mActivity.onBackPressed();
                break;
            default:
                break;
        }
    }

    public void setFrameEntity(final BorderEntity borderEntity) {
        // The same entity only shows the frame area again; its bitmaps and size are kept from the
        // earlier load.
        if (mBorderEntity != null && mBorderEntity.equals(borderEntity)) {
            transparentFrameLayout.setVisibility(View.VISIBLE);
            return;
        }
        mBorderEntity = borderEntity;
        // Posted so the parent layout has its measured width and height when they are read.
        borderView.post(new Runnable() {
            @Override
            public void run() {
                // mBorderEntity is read when the runnable runs, so if a second entity is set
                // before then, the later one is used.
                Bitmap frameBitmap = BitmapFactory.decodeFile(mBorderEntity.getUnzipPath() + File.separator + mBorderEntity.getFrameName());
                Bitmap maskBitmap = BitmapFactory.decodeFile(mBorderEntity.getUnzipPath() + File.separator + mBorderEntity.getMaskFileName());
                Bitmap bitmap = mActivity.getCurrentBitmap();
                int parentWidth = layoutFrameEditParent.getWidth();
                int parentHeight = layoutFrameEditParent.getHeight();
                int frameWidth = frameBitmap.getWidth();
                int frameHeight = frameBitmap.getHeight();
                // Fit the frame's aspect ratio inside the parent
                if (parentWidth / (float) parentHeight >= frameWidth / (float) frameHeight) {
                    frameHeight = parentHeight;
                    frameWidth = (int) (frameWidth / (float) frameBitmap.getHeight() * frameHeight);
                } else {
                    frameWidth = parentWidth;
                    // frameHeight still holds the bitmap height here, because only this branch
                    // changes frameWidth.
                    frameHeight = (int) (parentWidth / (frameBitmap.getWidth() / (float) frameHeight));
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) transparentFrameLayout.getLayoutParams();
                layoutParams.width = frameWidth;
                layoutParams.height = frameHeight;
                transparentFrameLayout.setLayoutParams(layoutParams);
                borderView.setBitmaps(bitmap, frameBitmap, maskBitmap);
                transparentFrameLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
