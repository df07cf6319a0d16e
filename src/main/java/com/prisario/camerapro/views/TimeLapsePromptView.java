/*
 * Shows two lines of white shadowed text: the chosen duration or speed, and a prompt for the speed
 * tier plus the length of the finished video. That length is the stored duration in minutes, times
 * 60, divided by the speed multiplier. Results over 60 seconds are shown in minutes to one
 * decimal; shorter results are shown in whole seconds, never below 1.
 */
package com.prisario.camerapro.views;

import app.camera.CameraPreferences;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import photo.selfie.beauty.candy.camera.R;

public class TimeLapsePromptView extends LinearLayout {

    private final TextView valueView;
    private final TextView promptView;

    public TimeLapsePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams linearParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        valueView = new TextView(context);
        valueView.setTextSize(24);
        valueView.setTextColor(Color.WHITE);
        valueView.setShadowLayer(1, 0, 0, 0x90000000);
        addView(valueView, linearParams);

        promptView = new TextView(context);
        promptView.setTextSize(14);
        promptView.setTextColor(Color.WHITE);
        promptView.setGravity(Gravity.CENTER);
        promptView.setShadowLayer(1, 0, 0, 0x90000000);
        addView(promptView, linearParams);
    }

    private void setPrompt(String timeLapseSpeed) {
        int srcSpeed;
        String prompt;
        int index = timeLapseSpeed.indexOf('X');
        // Reads the number before the first 'X', so "120X" parses as 120. A string without 'X' is
        // parsed whole.
        srcSpeed = Integer.parseInt((index >= 0) ? timeLapseSpeed.substring(0, index) : timeLapseSpeed);
        // Speed tiers: up to 45, up to 90, up to 180, up to 720, then anything higher.
        if (srcSpeed <= 45) {
            prompt = getResources().getString(R.string.setting_time_lapse_prompt1);
        } else if (srcSpeed <= 90) {
            prompt = getResources().getString(R.string.setting_time_lapse_prompt2);
        } else if (srcSpeed <= 180) {
            prompt = getResources().getString(R.string.setting_time_lapse_prompt3);
        } else if (srcSpeed <= 720) {
            prompt = getResources().getString(R.string.setting_time_lapse_prompt4);
        } else {
            prompt = getResources().getString(R.string.setting_time_lapse_prompt5);
        }
        String content = prompt;
        String remaining = getResources().getString(R.string.time_lapse_final_duration).concat(" ");
        String duration = CameraPreferences.getInstance().getTimeLapseDuration();
        try {
            int srcDuration = Integer.parseInt(duration);
            // For example, a 30 minute duration at 120X gives 1800 / 120 = 15 s. A non-numeric
            // stored duration, or a speed of 0, throws here and falls to the unlimited text in the
            // catch.
            int remainingS = srcDuration * 60 / srcSpeed;
            if (remainingS > 60) {
                // Tenths of a minute, truncated: 80 s (60 min at 45X) gives 13, shown as 1.3; 120
                // s gives 20, shown as a whole "2". Exactly 60 s stays in the seconds branch.
                int remainingM = remainingS * 10 / 60;
                float remainingMinutes = remainingM / 10.0f;
                if (remainingM % 10 == 0) {
                    // A count of 10 tenths (61–65 s) is the only case that uses the singular
                    // minute string.
                    promptView.setText(content + "\n" + remaining + remainingM / 10 + " " + getResources().getString(remainingM == 10 ? R.string.setting_time_lapse_min : R.string.setting_time_lapse_mins));
                } else {
                    promptView.setText(content + "\n" + remaining + remainingMinutes + " " + getResources().getString(remainingS == 1 ? R.string.setting_time_lapse_min : R.string.setting_time_lapse_mins));
                }
            } else {
                // Very fast speeds can truncate to 0 seconds; this is raised to 1 so the prompt
                // never shows a zero length.
                remainingS = remainingS == 0 ? 1 : remainingS;
                promptView.setText(content + "\n" + remaining + remainingS + " " + getResources().getString(remainingS == 1 ? R.string.setting_time_lapse_sec : R.string.setting_time_lapse_secs));
            }
        } catch (Exception e) {
            promptView.setText(content + "\n" + getResources().getString(R.string.setting_time_lapse_unlimited_duration));
        }
    }

    public void onDurationChanged(String timeLapseDuration, String timeLapseSpeed) {
        // The infinity marker selects the unlimited label; any other value is shown as a number
        // followed by the minutes unit.
        if (timeLapseDuration.equals("\u221e")) {
            valueView.setText(R.string.setting_time_lapse_duration_unlimited);
        } else {
            valueView.setText(timeLapseDuration.concat(" ").concat(getResources().getString(R.string.setting_time_lapse_mins)));
        }
        setPrompt(timeLapseSpeed);
    }

    public void onSpeedChanged(String timeLapseSpeed) {
        int index = timeLapseSpeed.indexOf(' ');
        // Shows only the text before the first space, while setPrompt still gets the full string.
        String speed = index < 0 ? timeLapseSpeed : timeLapseSpeed.substring(0, index);
        valueView.setText(speed);
        setPrompt(timeLapseSpeed);
    }
}
