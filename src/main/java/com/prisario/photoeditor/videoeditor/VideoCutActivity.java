/*
 * Lets the user pick a time range of a local video, preview it on a SurfaceView, and export that
 * range as a new MP4. onCreate looks the video up in MediaStore and loads its size. initView wires
 * the controls, and the 100-tick RangeBar stores its thumbs as percentages of the duration. The
 * surface callbacks create and release the MediaPlayer. Helper objects that receive this activity
 * (range, progress, loading and cut callbacks) share its public and package fields, such as the
 * thumb indexes, isEnd and the player.
 */
package com.prisario.photoeditor.videoeditor;

import com.prisario.photoeditor.utils.AppUtils;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import photo.selfie.beauty.candy.camera.R;

import com.prisario.photoeditor.utils.PhotoUtils;
import com.prisario.photoeditor.videoeditor.rangeview.RangeBar;
import com.lb.library.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class VideoCutActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Intent extra naming the directory that VideoCutTask writes the exported file into.
     */
    public static final String SAVE_DIR_KEY = "SAVE_DIR_KEY";

    MediaPlayer mediaPlayer;
    public VideoInfo video;

    private SurfaceHolder surfaceHolder;

    private SurfaceView surfaceView;

    FrameLayout surfaceFrameLayout;

    /**
     * Thumb positions as RangeBar tick indexes from 0 to 100, read as percentages of the video
     * duration; the right thumb starts at 100 so the whole video is selected at first.
     */
    int oldCenterThumbIndex = 0;
    int oldLeftThumbIndex = 0;
    public float progress; //进度
    int oldRightThumbIndex = 100;
    /**
     * Set when playback stops at the end of the selected range, so the next tap restarts from the
     * left thumb instead of resuming.
     */
    boolean isEnd = false;
    private TextView end_time;
    TextView start_time;
    RangeBar rangeBar;


    /**
     * 视频的宽度和高度
     */
    private VideoSize videoSize;

    DialogCutProgress dialogCutProgress;

    Executor executor = Executors.newFixedThreadPool(100);

    Handler mediaProgressHandler = new Handler();
    Runnable mediaProgressRunnable = new MediaProgressRunnable(this);

    private ImageView point1;
    private ImageView point2;
    private ImageView point3;
    /**
     * Which of the three loading dots is currently large; LoadingRunnable, posted on
     * loadingHandler, receives this activity.
     */
    int pointNum = 3;
    Handler loadingHandler = new Handler();
    Runnable loadingRunnable = new LoadingRunnable(this);
    LinearLayout loading_layout;

    private String saveDir;

    AppCompatTextView saveBtn;
    public Drawable rangbarBackground;

    /**
     * True when the MediaStore lookup or the size probe failed; initView then shows an error and
     * skips all player setup.
     */
    private boolean error;//是否存在异常

    static {
        // Lets AppCompat inflate vector drawables from resources, such as the play icon, on all
        // API levels; it runs once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android M on, storage read access is a runtime permission; without it the
        // MediaStore query below cannot work, so the screen closes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_video_cut);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        saveDir = intent.getStringExtra(SAVE_DIR_KEY);
        video = new VideoInfo();
        // The incoming Uri is rebuilt as a file Uri so its encoded path can match the DATA column
        // of the MediaStore row.
        Uri mUri = Uri.parse("file://" + uri.getPath());
        String encodedPath = mUri.getEncodedPath();
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), null, MediaStore.Video.Media.DATA + "=?", new String[]{
                encodedPath
        }, null);
        // Title, path and duration come only from the first matching row; no row at all counts as
        // an error.
        if (null != cursor && cursor.moveToFirst()) {
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
            video.setTitle(title);
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            video.setPath(data);
            int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            video.setDuration(duration);
            try {
                // Throws when the video's dimensions cannot be read, which also marks the screen
                // as failed.
                videoSize = VideoUtils.loadVideoSize(video);
                error = false;
            } catch (Exception e) {
                error = true;
            }
        } else {
            error = true;
        }

        if (null != cursor) {
            cursor.close();
        }
        initView();
    }

    private void initView() {

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Returning here leaves the surface callback, range bar and loading animation unset, so no
        // MediaPlayer is ever created for a broken video.
        if (video == null || (video.getTitle() == null && video.getPath() == null) || error) {
            ToastUtils.show(VideoCutActivity.this, R.string.load_error);
            return;
        }

        surfaceFrameLayout = (FrameLayout) findViewById(R.id.surfaceView_layout);

        surfaceFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        // The start is the left thumb's share of the duration, e.g. thumb 25 of an
                        // 80000 ms video seeks to 20000 ms.
                        if (isEnd) {
                            int startPosition = oldLeftThumbIndex * mediaPlayer.getDuration() / 100;
                            mediaPlayer.seekTo(startPosition);
                        }
                        surfaceFrameLayout.setForeground(null);
                        mediaPlayer.start();
                        isEnd = false;
                    } else {
                        surfaceFrameLayout.setForeground(ContextCompat.getDrawable(VideoCutActivity.this, R.drawable.video_cut_ic_play));
                        mediaPlayer.pause();
                    }
                }
            }
        });
        surfaceFrameLayout.setForeground(null);
        saveBtn = (AppCompatTextView) findViewById(R.id.save_layout);
        if(error) {
            saveBtn.setEnabled(false);
        } else {
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {

                        // Export needs more than 50,000,000 bytes of free storage.
                        if (AppUtils.getAvailableStorageSize() <= 50000000L) {
                            ToastUtils.show(VideoCutActivity.this, R.string.space_is_running_out_of);
                            return;
                        }

                        if (mediaPlayer.isPlaying()) {
                            surfaceFrameLayout.setForeground(ContextCompat.getDrawable(VideoCutActivity.this, R.drawable.video_cut_ic_play));
                            mediaPlayer.pause();
                        }

                        // Both values are the thumb's share of the duration times 1000. For an
                        // 80000 ms video with thumbs at 25 and 75, the start is 20,000,000 and the
                        // duration is 60,000,000 − 20,000,000 = 40,000,000.
                        long startTimeMillis = (long) oldLeftThumbIndex * mediaPlayer.getDuration() / 100 * 1000;
                        long durationTimeMillis = (long) oldRightThumbIndex * mediaPlayer.getDuration() / 100 * 1000 - startTimeMillis;


                        // Only one progress dialog is shown at a time; an earlier one is dismissed
                        // before a new one is made.
                        if (dialogCutProgress != null) {
                            dialogCutProgress.dismiss();
                        }
                        dialogCutProgress = DialogCutProgress.create();

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                        // The output name comes from the current local time, e.g.
                        // VID_20240101_093000.mp4, so two exports in the same second share a name.
                        String outputFileName = "VID_" + simpleDateFormat.format(System.currentTimeMillis()) + ".mp4";
                        startTask(startTimeMillis, durationTimeMillis, outputFileName);
                        dialogCutProgress.show(getSupportFragmentManager(), null);
                    }
                }
            });
        }


        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        rangeBar = (RangeBar) findViewById(R.id.rangebar);

        rangeBar.setBackgroundColor(Color.BLACK);

        // Range listeners get this activity so they can move the thumb indexes, seek the player
        // and refresh the time labels.
        rangeBar.setStateListener(new RangeStateListener(this));
        surfaceHolder = surfaceView.getHolder();
        // The player is built only once the surface exists, in surfaceCreated.
        surfaceHolder.addCallback(this);
        // 100 ticks make each thumb index map to a whole percentage of the duration.
        rangeBar.setTickCount(100);
        rangeBar.setOnRangeBarChangeListener(new RangeChangeListener(this));

        start_time = (TextView) findViewById(R.id.start_time);
        start_time.setText(VideoUtils.formatTime(0));
        end_time = (TextView) findViewById(R.id.end_time);
        setEndTime();

        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(video.getTitle());

        loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
        point1 = (ImageView) findViewById(R.id.point1);
        point2 = (ImageView) findViewById(R.id.point2);
        point3 = (ImageView) findViewById(R.id.point3);
        loadingHandler.post(loadingRunnable);
    }



    /**
     * Starts VideoSizeLoader with SizeLoadedCallback, then builds a player bound to the video path
     * and the surface. If setDataSource throws IOException, the player is released and set to
     * null, so later calls leave it alone.
     */
    private void initMediaPlayer() {
        try {
            new VideoSizeLoader(this, rangeBar, videoSize,video, new SizeLoadedCallback(this)).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(video.getPath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            ToastUtils.show(VideoCutActivity.this, R.string.load_error);
        }
    }

    /**
     * Starts the progress polling and prepares the player in the background; PreparedListener
     * receives this activity for the rest of the start-up.
     */
    private void playVideo() {
        if (mediaPlayer != null) {
            //handler 不间断 计算播放器进度
            mediaProgressHandler.post(mediaProgressRunnable);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
        }
    }

    /**
     * Runs the cut on its own cached thread pool, using the stored video size info and saveDir;
     * CutTaskCallback reports back to this activity.
     */
    private void startTask(long startTimeMillis, long durationTimeMillis, String fileName) {
        new VideoCutTask(this, video,
                videoSize.sizeInfo, startTimeMillis, durationTimeMillis,
                fileName, saveDir, new CutTaskCallback(this)).executeOnExecutor(Executors.newCachedThreadPool());

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Order matters: setSurfaceViewSize and playVideo both do nothing while mediaPlayer is
        // null.
        initMediaPlayer();

        setSurfaceViewSize();

        playVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Polling stops first so MediaProgressRunnable does not touch a released player.
        mediaProgressHandler.removeCallbacks(mediaProgressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Fits the video into the frame and keeps its aspect ratio. Wide videos (ratio above 1) fill
     * the width: a 1080×1500 frame with ratio 1.778 gives 1080×607. Others fill the height and
     * shrink to the width if too wide: ratio 1 gives 1500×1500, which is clamped to 1080×1080.
     */
    public int[] getBestViewSize(float videoRatio) {
        float viewRatio, viewWidth, viewHeight;
        viewWidth = surfaceFrameLayout.getWidth();
        viewHeight = surfaceFrameLayout.getHeight();
        int width;
        int height;
        viewRatio = videoRatio;
        if (videoRatio > 1) {
            width = (int) viewWidth;
            height = (int) (width / viewRatio);
        } else {
            height = (int) viewHeight;
            width = (int) (height * viewRatio);
            if (width > viewWidth) {
                width = (int) viewWidth;
                height = (int) (width / viewRatio);
            }
        }

        return new int[]{width, height};
    }

    public int[] getSurfaceViewSize(int width, int height) {
        //获取视频的宽高比
        float videoRatio = (float) width / height;

        return getBestViewSize(videoRatio);
    }

    /**
     * Called when playback reaches the right thumb; isEnd makes the next tap seek back to the left
     * thumb.
     */
    public void pauseVideo() {
        mediaPlayer.pause();
        isEnd = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            // The completion listener is cleared first so release does not trigger the
            // end-of-playback handling.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Stops the loading-dot animation from reposting itself after the screen is gone.
        loadingHandler.removeCallbacks(loadingRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // The play icon is shown again so the paused state is visible when the user returns.
            mediaPlayer.pause();
        }
        if (surfaceFrameLayout != null) {
            surfaceFrameLayout.setForeground(ContextCompat.getDrawable(VideoCutActivity.this, R.drawable.video_cut_ic_play));
        }
    }

    public void setEndTime() {
        // Shows the selected length in seconds. With an 80000 ms video and thumbs at 25 and 74:
        // 75×80000/100/1000 = 60 and 25×80000/100/1000 = 20, so 40 is shown. The +1 counts the
        // right thumb's own tick.
        end_time.setText(VideoUtils.formatTime(((oldRightThumbIndex + 1) * video.getDuration() / 100 / 1000) - (oldLeftThumbIndex * video.getDuration() / 100 / 1000)));
    }

    /**
     * Sizes the SurfaceView from the probed video size and the current frame size, so it needs
     * both mediaPlayer and surfaceView to be set.
     */
    public void setSurfaceViewSize() {
        if (mediaPlayer == null || surfaceView == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        int[] videoSizes = getSurfaceViewSize(videoSize.width, videoSize.height);
        params.width = videoSizes[0];
        params.height = videoSizes[1];
        surfaceView.setLayoutParams(params);
    }


    /**
     * Enlarges the dot numbered 1 to 3 and shrinks the other two; any other value leaves the dots
     * unchanged.
     */
    public void setPointGone(int point) {
        switch (point) {

            case 1:
                point1.setImageDrawable(getResources().getDrawable(R.drawable.large_p));
                point2.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                point3.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                break;
            case 2:
                point1.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                point2.setImageDrawable(getResources().getDrawable(R.drawable.large_p));
                point3.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                break;
            case 3:
                point1.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                point2.setImageDrawable(getResources().getDrawable(R.drawable.small_p));
                point3.setImageDrawable(getResources().getDrawable(R.drawable.large_p));
                break;
        }
    }


    public void setStartTime() {
        // Shows the time played inside the selection: the current position in seconds minus the
        // left thumb's start in seconds, e.g. 30 s played with the left thumb at 20 s shows 10 s.
        start_time.setText(VideoUtils.formatTime((mediaPlayer.getCurrentPosition() / 1000) - (video.getDuration() * oldLeftThumbIndex / 100 / 1000)));
    }
}
