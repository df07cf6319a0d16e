/*
 * Shows elapsed recording time as hh:mm:ss, refreshing once a second through a posted runnable.
 * startCount records the start time and posts the first tick; every tick computes wall-clock time
 * since start minus the total paused time, updates the text, and either posts the next tick or, at
 * maxTime, stops and notifies the count listener. pauseCount stops ticking and blinks the text;
 * continueCount adds the paused span to the total and resumes. With displayCentiSeconds set, the
 * text also shows the elapsed time divided by timeLapseSeconds after a slash.
 */
package com.prisario.camerapro.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VideoTimeView extends TextView {
    private StringBuilder timeStringBuilder;
    private int maxTime = 15000;
    private long startTime = 0;
    private long pauseTime = 0;
    /**
     * Sum of all finished pauses, subtracted from wall-clock time in getDuration.
     */
    private long pauseTotalTime = 0;
    private boolean displayCentiSeconds;
    private float timeLapseSeconds = 0;
    private CountListener onCountListener;
    private ObjectAnimator timeAlphaAnim;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            long duration = getDuration();
            // At or past maxTime ticking stops, yet the text below is still set, so the final
            // value is shown.
            if (duration >= maxTime) {
                cancelCount();
                if (onCountListener != null) {
                    onCountListener.onMaxTimeReached();
                }
            } else {
                postDelayed(runnable, 1000);
            }

            String text = millisecondToTimeString(duration);
            setText(text);
        }
    };

    public VideoTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    /**
     * Example: 3725000 ms gives 3725 s, 62 minutes, hour 1, min 2, sec 5, so "01:02:05"; hours of
     * 10 or more print unpadded and are not capped.
     */
    private String millisecondToTimeString(long millisecond) {
        long second = millisecond / 1000;
        long minutes = second / 60;
        long hour = minutes / 60;
        long min = minutes - hour * 60;
        long sec = second - minutes * 60;

        if (timeStringBuilder == null) {
            timeStringBuilder = new StringBuilder();
        } else {
            timeStringBuilder.delete(0, timeStringBuilder.length());
        }
        if (hour < 10) {
            timeStringBuilder.append('0');
        }
        timeStringBuilder.append(hour);
        timeStringBuilder.append(':');
        if (min < 10) {
            timeStringBuilder.append('0');
        }
        timeStringBuilder.append(min);
        timeStringBuilder.append(':');
        if (sec < 10) {
            timeStringBuilder.append('0');
        }
        timeStringBuilder.append(sec);

        if (displayCentiSeconds) {
            // The compound division truncates back to long: 3725000 ms with timeLapseSeconds 2
            // gives 1862500 ms, appended as "/00:31:02".
            millisecond /= timeLapseSeconds;
            second = millisecond / 1000;
            minutes = second / 60;
            hour = minutes / 60;
            min = minutes - hour * 60;
            sec = second - minutes * 60;

            timeStringBuilder.append("/");
            if (hour < 10) {
                timeStringBuilder.append('0');
            }
            timeStringBuilder.append(hour);
            timeStringBuilder.append(':');
            if (min < 10) {
                timeStringBuilder.append('0');
            }
            timeStringBuilder.append(min);
            timeStringBuilder.append(':');
            if (sec < 10) {
                timeStringBuilder.append('0');
            }
            timeStringBuilder.append(sec);
        }

        return timeStringBuilder.toString();
    }

    public void cancelCount() {
        removeCallbacks(runnable);
        if (timeAlphaAnim != null) {
            timeAlphaAnim.cancel();
            setAlpha(1);
        }
    }

    public void continueCount() {
        pauseTotalTime += System.currentTimeMillis() - pauseTime;
        // The delay is what remains of the wall-clock second in which the pause began: paused at
        // ...400 ms, the next tick comes after 600 ms.
        postDelayed(runnable, 1000 - pauseTime % 1000);
        if (timeAlphaAnim != null) {
            timeAlphaAnim.cancel();
            setAlpha(1);
        }
    }

    public long getDuration() {
        return System.currentTimeMillis() - startTime - pauseTotalTime;
    }

    public float getTimeLapseSeconds() {
        return timeLapseSeconds;
    }

    public boolean isMaxTime() {
        // Integer.MAX_VALUE as maxTime marks counting with no time limit.
        return maxTime == Integer.MAX_VALUE;
    }

    public void pauseCount() {
        pauseTime = System.currentTimeMillis();
        cancelCount();
        if (timeAlphaAnim == null) {
            // Created once and reused: each cycle fades from full alpha to 0.1 and back over one
            // second, repeating until cancelCount or continueCount stops it.
            timeAlphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1, 0.1f, 1);
            timeAlphaAnim.setDuration(1000);
            timeAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        }
        timeAlphaAnim.start();
    }

    public void setDisplayCentiSeconds(boolean displayCentiSeconds) {
        this.displayCentiSeconds = displayCentiSeconds;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setOnCountListener(CountListener onCountListener) {
        this.onCountListener = onCountListener;
    }

    public void setTimeLapseSeconds(float timeLapseSeconds) {
        this.timeLapseSeconds = timeLapseSeconds;
    }

    public void startCount() {
        // Cancelling first removes any pending tick, so restarting never leaves two runnables
        // posting.
        cancelCount();
        pauseTotalTime = 0;
        pauseTime = 0;
        startTime = System.currentTimeMillis();
        post(runnable);
    }

    public interface CountListener {

        void onMaxTimeReached();

    }

}
