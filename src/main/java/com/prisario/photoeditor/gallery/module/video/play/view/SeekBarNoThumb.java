/*
 * Turns an AppCompatSeekBar into a display-only level bar by removing the thumb and refusing
 * touches.
 */
package com.prisario.photoeditor.gallery.module.video.play.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A level bar of the video player (e.g. brightness): a seek bar with no thumb that touches
 * don't move.
 */
public class SeekBarNoThumb extends AppCompatSeekBar {

    public SeekBarNoThumb(Context context) {
        this(context, null);
    }

    public SeekBarNoThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThumb(null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so it goes to the parent and the progress
        // changes only through code.
        return false;
    }
}
