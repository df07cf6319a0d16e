/*
 * Lets the user pick a time range of the video passed in the launching intent, preview it, and
 * write that range to a new file. A VideoRangePlayer plays into the SurfaceView once its surface
 * exists, and VideoBitmapLoader supplies bitmaps that are painted onto the VideoCutRangeView
 * strip. The range view reports handle and scrub moves as fractions of the duration, which are
 * scaled to milliseconds for the player and the time labels; the player reports its position back
 * the same way. Controls stay disabled until the player reports it is prepared. Saving asks for a
 * file name, then a VideoCutter's progress and completion callbacks drive a progress dialog and
 * close the activity.
 */
package com.prisario.photoeditor.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.video.util.TimeFormatter;
import com.prisario.photoeditor.gallery.module.video.util.VideoBitmapLoader;
import com.prisario.photoeditor.videoeditor.DialogCutProgress;
import com.prisario.photoeditor.gallery.module.video.cut.DialogVideoCut;
import com.prisario.photoeditor.gallery.module.video.cut.VideoCutListener;
import com.prisario.photoeditor.gallery.module.video.cut.VideoCutRangeView;
import com.prisario.photoeditor.gallery.module.video.cut.VideoCutter;
import com.prisario.photoeditor.gallery.module.video.cut.VideoRangePlayer;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtils;
import com.lb.library.ToastUtils;

import photo.selfie.beauty.candy.camera.R;

public class VideoCutActivity extends BaseGalleryActivity implements SurfaceHolder.Callback,
        VideoCutRangeView.OnViewRangeChangedListener, VideoRangePlayer.VideoRangePlayerListener,
        View.OnClickListener, VideoBitmapLoader.OnVideoBitmapLoadedListener, VideoCutListener {

    private VideoRangePlayer mVideoRangePlayer;
    private VideoCutRangeView mVideoCutRangeView;
    private View mSurfaceParentView;
    private ImageView mPlayView;
    private ImageView mSaveView;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private TextView mSelectTimeView;
    private ImageEntity mImageEntity;
    private SurfaceView mSurfaceView;
    private VideoBitmapLoader mVideoBitmapLoader;
    private VideoCutter mVideoCutter;
    private DialogCutProgress dialogCutProgress;

    /**
     * Starts the cutter for a result; the entity travels under the "video" extra that bindView
     * reads back, and a successful cut answers with result code 4.
     */
    public static void open(Activity activity, ImageEntity entity, int requestCode) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra("video", entity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // The screen stays on for the whole preview and cut, which can run without touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From Lollipop the content is laid out behind the status bar; bindView pads the
        // status_bar_space view so the title row is not covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        // Without an entity there is nothing to play or cut, so the activity finishes before any
        // helper is created; onDestroy null-checks the helpers for this case.
        mImageEntity = getIntent().getParcelableExtra("video");
        if (mImageEntity == null) {
            finish();
            return;
        }
        StatusBarUtils.addTopPadding(findViewById(R.id.status_bar_space));
        findViewById(R.id.title_back).setOnClickListener(this);
        mSaveView = findViewById(R.id.title_save);
        mSaveView.setOnClickListener(this);
        mPlayView = findViewById(R.id.video_cut_play);
        mPlayView.setOnClickListener(this);
        mSurfaceParentView = findViewById(R.id.video_cut_container);
        mSurfaceParentView.setOnClickListener(this);
        mSurfaceView = findViewById(R.id.surfaceView);
        mSurfaceView.getHolder().addCallback(this);
        mVideoCutRangeView = findViewById(R.id.video_cut_range_view);
        mVideoCutRangeView.setOnViewRangeChangedListener(this);
        mStartTimeView = findViewById(R.id.start_time);
        mEndTimeView = findViewById(R.id.end_time);
        mSelectTimeView = findViewById(R.id.select_time);
        mVideoRangePlayer = new VideoRangePlayer();
        mVideoRangePlayer.setListener(this);
        mVideoRangePlayer.setEntity(mImageEntity);
        // Play, save, range and tap-to-toggle stay off until onPlayerPrepared, so no action
        // reaches a player that is not ready; the back button is never disabled.
        setViewEnable(false);
        mVideoBitmapLoader = new VideoBitmapLoader();
        mVideoBitmapLoader.setOnVideoBitmapLoadedListener(this);
        // Each loaded bitmap comes back through onVideoBitmapLoaded and is painted onto the range
        // strip.
        mVideoBitmapLoader.load(mVideoCutRangeView, mImageEntity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cut;
    }

    private void setViewEnable(boolean enable) {
        mPlayView.setEnabled(enable);
        mSaveView.setEnabled(enable);
        mVideoCutRangeView.setEnabled(enable);
        mSurfaceParentView.setEnabled(enable);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player gets the holder as soon as the surface exists; size changes and destruction
        // of the surface are not forwarded.
        mVideoRangePlayer.setSurfaceHolder(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onViewRangeChanged(VideoCutRangeView view, boolean fromUser, float leftRange, float rightRange) {
        // Handle positions are fractions from 0 to 1 of the duration, truncated toward zero, e.g.
        // 0.25 of a 10000 ms video gives a start of 2500.
        int startTime = (int) (leftRange * mImageEntity.getDuration());
        int endTime = (int) (rightRange * mImageEntity.getDuration());
        // Only user drags move the player's range; programmatic calls, such as the one from
        // onPlayerPrepared, only refresh the labels.
        if (fromUser) {
            // Comparing first means dragging one handle leaves the other end of the player's range
            // untouched.
            if (mVideoRangePlayer.getStartTime() != startTime) {
                mVideoRangePlayer.setStartTime(startTime);
            }
            if (mVideoRangePlayer.getEndTime() != endTime) {
                mVideoRangePlayer.setEndTime(endTime);
            }
        }
        mStartTimeView.setText(TimeFormatter.format(startTime));
        mEndTimeView.setText(TimeFormatter.format(endTime));
        // The selected length is end minus start, e.g. 8000 - 2500 = 5500 ms.
        mSelectTimeView.setText(getString(R.string.cut_video_select_time, TimeFormatter.format(endTime - startTime)));
    }

    @Override
    public void onViewProgressChanged(VideoCutRangeView view, boolean fromUser, float progress) {
        // Only user scrubbing seeks the player; the fraction is scaled to a position exactly as
        // the range handles are.
        if (fromUser) {
            int currentProgress = (int) (progress * mImageEntity.getDuration());
            mVideoRangePlayer.seekTo(currentProgress, false);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean isPlaying) {
        // The play button shows only while paused; tapping the video area toggles playback
        // instead.
        mPlayView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onPlayerProgressChanged(int currentPosition) {
        // Inverse of the range conversion; the float cast keeps the fraction, e.g. 2500 / 10000 =
        // 0.25 rather than integer 0.
        float progress = currentPosition / (float) mImageEntity.getDuration();
        mVideoCutRangeView.setProgress(progress, false);
    }

    @Override
    public void onPlayerPrepared(final ImageEntity entity) {
        // The player is started here and paused at the end of this method, so it is left paused
        // when the controls become active.
        mVideoRangePlayer.play();
        // Labels start at the whole video, 0 to 1; fromUser is false, so the player's range is not
        // changed.
        onViewRangeChanged(mVideoCutRangeView, false, 0, 1);
        setViewEnable(true);
        // the selection may not be shorter than one second
        mVideoCutRangeView.setMinRange(1000.0F / entity.getDuration());
        // Posted so the parent has finished layout and reports its real size.
        mSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                View surfaceParentView = (View) mSurfaceView.getParent();
                int surfaceParentWidth = surfaceParentView.getWidth();
                int surfaceParentHeight = surfaceParentView.getHeight();
                int w;
                int h;
                int videoWidth = entity.getWidth();
                int videoHeight = entity.getHeight();
                // Cross-multiplying compares aspect ratios without division: a relatively wider
                // parent makes height the limit. E.g. parent 1080x1200, video 1920x1080: 1080*1080
                // is not greater than 1200*1920, so width is 1080 and height 1080*1080/1920 = 607.
                if (surfaceParentWidth * videoHeight > surfaceParentHeight * videoWidth) {
                    w = (int) (videoWidth * surfaceParentHeight / (float) videoHeight);
                    h = surfaceParentHeight;
                } else {
                    w = surfaceParentWidth;
                    h = (int) (videoHeight * surfaceParentWidth / (float) videoWidth);
                }
                // The cast relies on the SurfaceView's parent in the layout being a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
                params.width = w;
                params.height = h;
                mSurfaceView.setLayoutParams(params);
            }
        });
        mVideoRangePlayer.pause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            onBackPressed();
        } else if (id == R.id.video_cut_play) {
            mVideoRangePlayer.play();
        } else if (id == R.id.video_cut_container) {
            mVideoRangePlayer.toggle();
        } else if (id == R.id.title_save) {
            showSaveDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses the preview; nothing resumes it on return.
        mVideoRangePlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // Each helper is null-checked because bindView may finish early and the cutter exists only
        // after a save has started.
        super.onDestroy();
        if (mVideoRangePlayer != null) {
            mVideoRangePlayer.release();
        }
        if (mVideoBitmapLoader != null) {
            mVideoBitmapLoader.release();
        }
        if (mVideoCutter != null) {
            mVideoCutter.release();
        }
    }

    @Override
    public void onVideoBitmapLoaded(int step, ImageEntity entity, Bitmap bitmap) {
        mVideoCutRangeView.setScrollPaintBitmap(bitmap);
    }

    private void showSaveDialog() {
        new DialogVideoCut(this, mImageEntity, new DialogVideoCut.OnFileNameConfirmedListener() {
            @Override
            public void onFileNameConfirmed(String fileName) {
                // Output goes to the Camera folder under the public DCIM directory, using the name
                // exactly as the dialog confirmed it.
                String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
                String filePath = folder + "/" + fileName;
                dialogCutProgress = DialogCutProgress.create();
                dialogCutProgress.show(getSupportFragmentManager(), null);
                doSaveOperation(filePath);
            }
        }).show();
    }

    private void doSaveOperation(String outPutPath) {
        // isRunning is a static check, so any cut already in progress makes this call return
        // without starting another.
        if (VideoCutter.isRunning()) {
            return;
        }
        // Times come straight from the range view's handles, scaled to long milliseconds like the
        // labels.
        long startTime = (long) (mVideoCutRangeView.getLeftRange() * mImageEntity.getDuration());
        long endTime = (long) (mVideoCutRangeView.getRightRange() * mImageEntity.getDuration());
        mVideoCutter = new VideoCutter();
        mVideoCutter.start(mImageEntity, outPutPath, startTime, endTime, this);
        // The preview is paused so it does not keep playing while the file is written.
        mVideoRangePlayer.pause();
    }

    @Override
    public void onVideoCutComplete(String videoPath) {
        // A null path means the cut failed: an error toast is shown and AndroidUtil.end closes the
        // activity. On success result code 4 is set before finishing.
        if (videoPath != null) {
            if (dialogCutProgress != null) {
                dialogCutProgress.dismiss();
                ToastUtils.show(this, videoPath);
                setResult(4);
                finish();
            }
        } else {
            ToastUtils.show(this, R.string.video_cut_error);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onVideoCutProgress(float progress) {
        // Progress arrives as a fraction and is shown as a percentage, e.g. 0.42 becomes 42; zero
        // updates are skipped.
        if (dialogCutProgress != null && progress > 0) {
            dialogCutProgress.setProgress((int) (progress * 100f));
        }
    }
}
