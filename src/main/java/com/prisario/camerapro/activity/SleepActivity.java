package com.prisario.camerapro.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import photo.selfie.beauty.candy.camera.R;

/**
 * Shows a full-screen black page with centered white tip text and keeps the screen on. It closes
 * without a transition as soon as the user touches or presses anything.
 */
public class SleepActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        // No layout resource is used; bindView builds the view in code.
        return 0;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        TextView textView = new TextView(this);
        textView.setText(R.string.sleep_tip_text);
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(0xff000000);
        textView.setKeepScreenOn(true);
        textView.setTextSize(18);
        setContentView(textView);
    }

    @Override public void onUserInteraction() {
        super.onUserInteraction();
        finish();
    }

    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
