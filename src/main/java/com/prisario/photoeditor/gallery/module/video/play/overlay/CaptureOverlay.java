/*
 * Shows a captured video frame full screen with close, share and save actions. setBitmap is the
 * entry point. It attaches the overlay, which pauses playback if the video was playing, and
 * displays the bitmap. Saving writes a PNG under the public DCIM/Screenshots folder on a
 * background executor. It then asks the media scanner to index the file, shows a toast and closes
 * the overlay on the main thread. Sharing inserts the bitmap into MediaStore and opens a share
 * chooser. Detaching clears the image and resumes playback only if it was paused on attach. The
 * bottom button row's margin is recomputed on rotation.
 */
package com.prisario.photoeditor.gallery.module.video.play.overlay;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import app.camera.ScreenUtils;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayController;
import com.lb.library.DateUtil;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtil;
import com.lb.library.StreamUtil;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;

import photo.selfie.beauty.candy.camera.R;

public class CaptureOverlay extends BaseOverlay implements View.OnClickListener {
    private Bitmap mBitmap;
    private ImageView mImageView;
    /**
     * This records whether the player was playing when the overlay attached, so detach resumes
     * playback only in that case.
     */
    private boolean mPlayingWhenShow;
    private LinearLayout mBottomLayout;


    public CaptureOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * The file name comes from the current time down to the second. Two saves in the same second
     * therefore target the same path.
     */
    private void saveBitmap(final Bitmap bitmap) {
        final String prefix = this.mActivity.getString(R.string.video_save_to);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fileOutputStream = null;
                try {
                    try {
                        String fileName = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd_HH-mm-ss") + ".png";
                        final String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/DCIM/Screenshots/" + fileName;
                        FileUtil.createFile(path, true);
                        fileOutputStream = new FileOutputStream(path);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        // The scan broadcast makes the new file show up in gallery apps without
                        // waiting for a full media scan.
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent.setData(Uri.fromFile(new File(path)));
                        CaptureOverlay.this.mActivity.sendBroadcast(intent);
                        ToastUtils.show(mActivity, prefix + path);
                        // Detaching touches views, so it is posted to the main thread rather than
                        // run on the executor thread.
                        MainHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                CaptureOverlay.this.detachFromWindow();
                            }
                        });
                    } finally {
                        StreamUtil.closeQuietly(fileOutputStream);
                    }
                } catch (Exception e) {
                    ToastUtils.show(CaptureOverlay.this.mActivity, R.string.screenshot_failed);
                }
            }
        });
    }

    /**
     * insertImage stores a copy in the shared image collection and returns its content URI as a
     * string. That URI is what the receiving app reads. Any exception is swallowed, so a failed
     * share shows nothing.
     */
    private void shareBitmap(final Bitmap bitmap) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String bitmapPath = MediaStore.Images.Media.insertImage(CaptureOverlay.this.mActivity.getContentResolver(), bitmap, null, null);
                    Uri uri = Uri.parse(bitmapPath);
                    Intent imageIntent = new Intent();
                    imageIntent.setAction(Intent.ACTION_SEND);
                    imageIntent.setType("image/*");
                    imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent chooserIntent = Intent.createChooser(imageIntent, CaptureOverlay.this.mActivity.getString(R.string.share));
                    CaptureOverlay.this.mActivity.startActivity(chooserIntent);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override // com.prisario.photoeditor.gallery.module.video.play.overlay.BaseOverlay
    public void attachToWindow() {
        super.attachToWindow();
        this.mPlayingWhenShow = VideoPlayController.getInstance().isPlaying();
        if (this.mPlayingWhenShow) {
            VideoPlayController.getInstance().pausePlayer();
        }
    }

    @Override // com.prisario.photoeditor.gallery.module.video.play.overlay.BaseOverlay
    protected View createRootView() {
        View inflate = this.mActivity.getLayoutInflater().inflate(R.layout.layout_video_overlay_capture, null);
        this.mImageView = (ImageView) inflate.findViewById(R.id.video_capture_image);
        mBottomLayout = inflate.findViewById(R.id.layout_capture_bottom);
        inflate.findViewById(R.id.video_capture_close).setOnClickListener(this);
        inflate.findViewById(R.id.video_capture_share).setOnClickListener(this);
        inflate.findViewById(R.id.video_capture_save).setOnClickListener(this);
        setBottomLayout(mBottomLayout);
        return inflate;
    }

    @Override // com.prisario.photoeditor.gallery.module.video.play.overlay.BaseOverlay
    public void detachFromWindow() {
        super.detachFromWindow();
        this.mBitmap = null;
        ImageView imageView = this.mImageView;
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        if (this.mPlayingWhenShow) {
            VideoPlayController.getInstance().playCurrent();
        }
    }

    @Override // com.prisario.photoeditor.gallery.module.video.play.overlay.BaseOverlay
    protected boolean interceptTouchEvent() {
        return true;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.video_capture_close) {
            detachFromWindow();
        } else if (id == R.id.video_capture_share) {
            shareBitmap(mBitmap);
        } else if (id == R.id.video_capture_save) {
            saveBitmap(mBitmap);
        }
    }

    @Override // com.prisario.photoeditor.gallery.module.video.play.overlay.BaseOverlay
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mBottomLayout != null) {
            setBottomLayout(mBottomLayout);
        }
    }

    /**
     * A null bitmap shows an error toast and leaves the overlay hidden. Attaching comes before
     * setting the image because mImageView only exists after createRootView has run.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtils.show(this.mActivity, R.string.video_cut_error);
            return;
        }
        attachToWindow();
        this.mBitmap = bitmap;
        this.mImageView.setImageBitmap(bitmap);
    }

    /**
     * The cast requires the row's parent in the layout to be a FrameLayout. In portrait the margin
     * is 24dp plus the navigation bar height, so the buttons clear the bar. In other orientations
     * it is 24dp alone.
     */
    public void setBottomLayout(LinearLayout bottomLayout) {

        boolean isHor = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
        FrameLayout.LayoutParams layoutmentParams = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
        if (isHor) {
            layoutmentParams.bottomMargin = DensityUtils.dp2px(this.mActivity, 24.0f) + ScreenUtils.getNavigationBarHeight(this.mActivity);
        } else {
            layoutmentParams.bottomMargin = DensityUtils.dp2px(this.mActivity, 24.0f);
        }
        bottomLayout.setLayoutParams(layoutmentParams);
    }
}
