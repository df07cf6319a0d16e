/*
 * Provides a playback speed panel with a seek bar, preset buttons, plus and minus steps, and a
 * reset. Speed is held as an integer percent in mSpeed, where 100 is normal speed. The controller
 * receives it divided by 100, and the seek bar shows it offset by 25. Buttons go through
 * mSpeedChanged, which updates the controller, the seek bar and the label together. Seek bar drags
 * update the controller and label directly. Three marker images are hidden when the speed is near
 * their presets. A tap outside the panel closes it, and its margins depend on orientation.
 */
package com.prisario.photoeditor.gallery.module.video.play.overlay;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import app.camera.ScreenUtils;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayController;
import com.prisario.photoeditor.gallery.module.video.play.view.SeekBar;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;

import photo.selfie.beauty.candy.camera.R;

public class SpeedOverlay extends BaseOverlay implements View.OnClickListener, SeekBar.SeekBarChangeListener {
    private ImageView bar1;
    private ImageView bar2;
    private ImageView bar3;
    /**
     * The speed percent. The step buttons keep it within 25..400.
     */
    private int mSpeed = 100;
    private LinearLayout bottomLayout;
    private SeekBar mSeekbar;
    private TextView mTextViewSpeed;

    public SpeedOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createRootView() {
        View root = this.mActivity.getLayoutInflater().inflate(R.layout.layout_video_overlay_speed, null);
        this.mSeekbar = root.findViewById(R.id.speed_seekbar);
        this.bar1 = root.findViewById(R.id.image_bar1);
        this.bar2 = root.findViewById(R.id.image_bar2);
        this.bar3 = root.findViewById(R.id.image_bar3);
        this.mSeekbar.setOnSeekBarChangeListener(this);
        // The panel starts from the controller's current speed. For example, 1.5f gives 150, which
        // is progress 125 and the label " 1.5". The cast truncates, so 1.257f becomes 125.
        this.mSpeed = (int) (VideoPlayController.getInstance().getSpeed() * 100.0f);
        this.mSeekbar.setProgress(getSeekbarProgressBySpeed(this.mSpeed));
        this.mTextViewSpeed = root.findViewById(R.id.tv_curr_sp);
        this.mTextViewSpeed.setText(getSpeedText(this.mSpeed));
        root.findViewById(R.id.tv_speed1).setOnClickListener(this);
        root.findViewById(R.id.tv_speed2).setOnClickListener(this);
        root.findViewById(R.id.tv_speed3).setOnClickListener(this);
        root.findViewById(R.id.tv_speed4).setOnClickListener(this);
        root.findViewById(R.id.tv_speed5).setOnClickListener(this);
        root.findViewById(R.id.image_speed_add).setOnClickListener(this);
        root.findViewById(R.id.image_speed_sub).setOnClickListener(this);
        root.findViewById(R.id.image_speed_reset).setOnClickListener(this);
        bottomLayout = root.findViewById(R.id.layout_speed_overlay);
        root.findViewById(R.id.speed_overlay_outside).setOnClickListener(this);
        setBottomLayout(bottomLayout);
        return root;
    }

    /**
     * Progress 0 stands for 25%, so the lowest speed sits at the start of the bar.
     */
    public int getSeekbarProgressBySpeed(int speed) {
        return speed - 25;
    }

    /**
     * For example, 250 gives " 2.5".
     */
    public String getSpeedText(int speed) {
        return " " + (speed / 100.0f);
    }

    @Override
    protected boolean interceptTouchEvent() {
        return true;
    }

    /**
     * This is the single path used by the buttons. It sends the speed to the controller, moves the
     * seek bar and refreshes the label.
     */
    public void mSpeedChanged(int speed) {
        this.mSpeed = speed;
        VideoPlayController.getInstance().setSpeed(speed / 100.0f);
        this.mSeekbar.setProgress(getSeekbarProgressBySpeed(this.mSpeed));
        this.mTextViewSpeed.setText(getSpeedText(this.mSpeed));
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.image_speed_add) {
            // Steps are 5 percent, capped at 400. For example, 398 plus 5 gives 400.
            this.mSpeed = Math.min(this.mSpeed + 5, 400);
        } else if (id == R.id.image_speed_sub) {
            this.mSpeed = Math.max(this.mSpeed - 5, 25);
        } else if (id == R.id.tv_speed1) {
            this.mSpeed = 25;
        } else if (id == R.id.image_speed_reset || id == R.id.tv_speed2) {
            this.mSpeed = 100;
        } else if (id == R.id.tv_speed3) {
            this.mSpeed = 200;
        } else if (id == R.id.tv_speed4) {
            this.mSpeed = 300;
        } else if (id == R.id.tv_speed5) {
            this.mSpeed = 400;
        } else if (id == R.id.speed_overlay_outside) {
            detachFromWindow();
            return;
        } else {
            return;
        }
        mSpeedChanged(this.mSpeed);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.bottomLayout != null) {
            setBottomLayout(this.bottomLayout);
        }
    }

    @Override // com.prisario.photoeditor.gallery.module.video.play.view.SeekBar.SeekBarChangeListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags set the speed here. Changes made from code go through mSpeedChanged,
        // which already applies the speed. A progress of 75, for example, gives 100%.
        if (fromUser) {
            this.mSpeed = progress + 25;
            VideoPlayController.getInstance().setSpeed(this.mSpeed / 100.0f);
            this.mTextViewSpeed.setText(getSpeedText(this.mSpeed));
        }
        // speed is the speed percent. Each marker hides near its preset: bar1 for 91..114, bar2 for
        // 191..214 and bar3 for 287..309.
        int speed = progress + 25;
        if (speed > 190 && speed < 215) {
            this.bar2.setImageAlpha(0);
        } else {
            this.bar2.setImageAlpha(255);
        }
        if (speed <= 286 || speed >= 310) {
            this.bar3.setImageAlpha(255);
        } else {
            this.bar3.setImageAlpha(0);
        }
        if (speed <= 90 || speed >= 115) {
            this.bar1.setImageAlpha(255);
        } else {
            this.bar1.setImageAlpha(0);
        }
    }

    @Override // com.prisario.photoeditor.gallery.module.video.play.view.SeekBar.SeekBarChangeListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // com.prisario.photoeditor.gallery.module.video.play.view.SeekBar.SeekBarChangeListener
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The cast requires the panel's parent in the layout to be a LinearLayout. In portrait the
     * bottom margin is the navigation bar height and each side margin is 10dp. Otherwise the
     * bottom margin is 8dp and each side margin is one sixth of the screen width, for example 320
     * of 1920, which narrows the panel.
     */
    public void setBottomLayout(LinearLayout bottomLayout) {

        boolean isHor = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
        LinearLayout.LayoutParams layoutmentParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        layoutmentParams.bottomMargin = isHor ? ScreenUtils.getNavigationBarHeight(mActivity) : DensityUtils.dp2px(mActivity, 8.0f);
        layoutmentParams.leftMargin = isHor ? DensityUtils.dp2px(mActivity, 10.0f) : ScreenUtil.getScreenWidth(this.mActivity) / 6;
        layoutmentParams.rightMargin = isHor ? DensityUtils.dp2px(mActivity, 10.0f) : ScreenUtil.getScreenWidth(this.mActivity) / 6;
        bottomLayout.setLayoutParams(layoutmentParams);
    }
}
