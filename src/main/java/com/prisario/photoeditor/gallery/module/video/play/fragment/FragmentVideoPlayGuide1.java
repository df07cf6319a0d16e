/*
 * Shows the one-time gesture guide over the video player and hands its closing back to
 * VideoPlayActivity, which must host it because mActivity is cast to that type.
 */
package com.prisario.photoeditor.gallery.module.video.play.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.prisario.photoeditor.gallery.base.BaseFragment;
import com.prisario.photoeditor.gallery.module.video.control.event.DisplayChangedEvent;

import org.greenrobot.eventbus.Subscribe;

import photo.selfie.beauty.candy.camera.R;

/**
 * The gesture guide shown over the video player the first time it opens. A tap anywhere closes
 * it, and so does the video leaving the full-screen player.
 */
public class FragmentVideoPlayGuide1 extends BaseFragment implements View.OnClickListener {

    public static FragmentVideoPlayGuide1 create() {
        return new FragmentVideoPlayGuide1();
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_video_play_guide1;
    }

    @Override
    protected void onBindView(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        // The whole root catches taps, so a touch anywhere on the guide closes it.
        root.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ((VideoPlayActivity) mActivity).closePlayGuide();
    }

    /**
     * An EventBus subscriber that receives each DisplayChangedEvent posted while this fragment is
     * registered on the bus.
     */
    @Subscribe
    public void onMediaDisplayChanged(DisplayChangedEvent event) {
        if (event.getTarget().getMode() != 1) {
            ((VideoPlayActivity) mActivity).closePlayGuide();
        }
    }
}
