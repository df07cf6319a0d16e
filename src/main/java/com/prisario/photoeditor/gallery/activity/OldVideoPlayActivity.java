/*
 * Plays one video from an ImageEntity passed under the IMAGE extra, with a title bar that follows
 * the player controller. interceptBeforeSetContentView finishes at once when the intent or entity
 * is missing, and applies a requested screen orientation. bindView shows the file name and builds
 * a VideoController on the root layout that finishes the activity when playback ends, and the
 * controller's hide and show callbacks toggle the title bar. Pause and resume pass the lifecycle
 * on to the controller.
 */
package com.prisario.photoeditor.gallery.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.video.MyController;
import com.prisario.photoeditor.gallery.module.video.VideoController;
import com.lb.library.FileUtil;

import photo.selfie.beauty.candy.camera.R;

public class OldVideoPlayActivity extends BaseActivity implements View.OnClickListener, MyController.HideOrShowListener {
    /**
     * Extra key shared by openVideo and interceptBeforeSetContentView.
     */
    public static String    IMAGE = "imageEntity";
    private ImageEntity     mImageEntity;
    private LinearLayout    mTitleLayout;
    private VideoController mVideoController;

    protected int getLayoutId() {
        return R.layout.activity_video_play_old;
    }

    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return true;
        }
        this.mImageEntity = (ImageEntity) intent.getParcelableExtra(IMAGE);
        if (this.mImageEntity == null) {
            finish();
            return true;
        }
        // The orientation is set only when the extra exists and differs from the current request;
        // -1 is the fallback when it is absent.
        if (intent.hasExtra("android.intent.extra.screenOrientation")) {
            int intExtra = intent.getIntExtra("android.intent.extra.screenOrientation", -1);
            if (intExtra != getRequestedOrientation()) {
                setRequestedOrientation(intExtra);
            }
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    protected void bindView(View root, Bundle savedInstanceState) {
        super.bindView(root, savedInstanceState);
        View findViewById = findViewById(R.id.root_layout);
        ((TextView) findViewById(R.id.title_play)).setText(FileUtil.getFileName(this.mImageEntity.getPath()));
        findViewById(R.id.surface_layout).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // The controller is built on the root layout and plays the entity's path parsed as a Uri;
        // its error handler just defers to the base behavior.
        this.mVideoController = new VideoController(findViewById, this, Uri.parse(this.mImageEntity.getPath())) {
            @Override
            public void onFinish() {
                OldVideoPlayActivity.this.finish();
            }

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return super.onError(mediaPlayer, what, extra);
            }
        };
        this.mVideoController.getController().setHideOrShowListener(this);
        this.mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
        // The title starts hidden and appears only through the controller's show callback.
        this.mTitleLayout.setVisibility(View.INVISIBLE);
    }

    public void hide() {
        this.mTitleLayout.setVisibility(View.INVISIBLE);
    }

    public void show() {
        this.mTitleLayout.setVisibility(View.VISIBLE);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    public void onPause() {
        // The controller pauses before the base onPause runs, and in onResume it resumes before
        // the base call.
        this.mVideoController.pause();
        super.onPause();
    }

    public void onResume() {
        this.mVideoController.resume();
        super.onResume();
    }

    /**
     * The entity is stored as a Parcelable under IMAGE, which interceptBeforeSetContentView reads
     * back.
     */
    public static void openVideo(BaseActivity baseActivity, ImageEntity imageEntity) {
        Intent intent = new Intent(baseActivity, OldVideoPlayActivity.class);
        intent.putExtra(IMAGE, imageEntity);
        baseActivity.startActivity(intent);
    }
}
