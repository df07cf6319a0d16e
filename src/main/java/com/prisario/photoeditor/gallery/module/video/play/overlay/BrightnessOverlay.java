/*
 * Shows the brightness tip while the user adjusts screen brightness. changeBrightnessBy is the
 * entry point. It attaches the panel and shifts the seek bar by a fraction. It then applies the
 * result as the window's brightness override and saves it to VideoPlayerPreferences. Finally it
 * updates the label and icon. Brightness is a 0..1 fraction throughout, scaled against the seek
 * bar's max. When the window has no override, the system setting (0..255) is read instead. Each
 * time the panel is re-added, the seek bar is reset from the current brightness, so it follows
 * changes made elsewhere.
 */
package com.prisario.photoeditor.gallery.module.video.play.overlay;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayerPreferences;
import com.prisario.photoeditor.gallery.module.video.play.view.SeekBarNoThumb;
import com.prisario.photoeditor.gallery.util.ActivityUtils;
import com.lb.library.LogUtil;

import photo.selfie.beauty.candy.camera.R;

public class BrightnessOverlay extends BaseOverlay {
    private SeekBarNoThumb brightnessSeekBar;
    private ImageView brightnessIcon;
    private TextView brightnessText;

    public BrightnessOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * The window's screenBrightness is -1 when it sets no override. In that case the system
     * setting is read (0..255) and divided by 255, so a setting of 51 gives 0.2. If the brightness
     * is still -1 after this, for example because the window or its attributes are null, 0 is
     * returned.
     */
    public static float getScreenBrightness(Activity activity) {
        Window window = activity.getWindow();
        float brightness = -1;
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                brightness = attributes.screenBrightness;
            }
        }
        if (brightness == -1) {
            try {
                brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1) / 255f;
            } catch (Exception e) {
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        return brightness == -1 ? 0 : brightness;
    }

    /**
     * This applies the value to the window and also saves it through VideoPlayerPreferences.
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.screenBrightness = brightness;
                window.setAttributes(attributes);
                VideoPlayerPreferences.getInstance().saveBrightness(brightness);
            }
        }
    }

    /**
     * Values below 0.5 use the low icon; 0.5 and above use the high icon.
     */
    protected int getBrightnessIcon(float progress) {
        return progress < 0.5f ? R.drawable.video_ic_player_brightness_low : R.drawable.video_ic_player_brightness_high;
    }

    @Override
    protected void addRootViewToParent() {
        super.addRootViewToParent();
        brightnessSeekBar.setProgress((int) (getCurrentBrightness() * brightnessSeekBar.getMax()));
    }

    @Override
    public void attachToWindow() {
        super.attachToWindow();
    }

    /**
     * The method works on the 0..255 scale. A -1 override becomes -255, which triggers a read of
     * the system setting. The result is divided back down to 0..1.
     */
    protected float getCurrentBrightness() {
        float brightness = -1;
        Window window = mActivity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                brightness = attributes.screenBrightness * 255f;
            }
        }
        if (brightness == -255) {
            try {
                brightness = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1);
            } catch (Exception e) {
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        return brightness == -1 ? 0 : brightness / 255f;
    }

    @Override
    protected View createRootView() {
        View inflate = mActivity.getLayoutInflater().inflate(R.layout.layout_video_player_brightness_tip, null);
        brightnessIcon = (ImageView) inflate.findViewById(R.id.video_play_tip_image);
        brightnessText = (TextView) inflate.findViewById(R.id.video_play_tip_text);
        brightnessSeekBar = (SeekBarNoThumb) inflate.findViewById(R.id.video_play_tip_progress);
        brightnessSeekBar.setProgressDrawable(ActivityUtils.createProgressDrawable(mActivity));
        return inflate;
    }

    /**
     * Changes to the attributes take effect only once they are passed back through setAttributes.
     * The new value is then saved in the preferences.
     */
    protected void updateWindowBrightness(float currentBrightness, float brightness) {
        Window window = mActivity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                attributes.screenBrightness = brightness;
                window.setAttributes(attributes);
                VideoPlayerPreferences.getInstance().saveBrightness(brightness);
            }
        }
    }

    @Override
    public void detachFromWindow() {
        super.detachFromWindow();
    }

    /**
     * A brightness of -1 is replaced with the current brightness before it is applied and saved.
     */
    public void setScreenBrightnessOrDefault(Activity activity, float brightness) {
        if (brightness == -1) {
            brightness = getScreenBrightness(activity);
        }
        setScreenBrightness(activity, brightness);
    }

    /**
     * The panel must be attached first, because that step creates the seek bar read below. The
     * argument is a signed delta in the 0..1 range. For example, progress 60 of max 100 plus 0.15
     * gives 0.75, which sets progress 75 and shows 75%. A delta of 0.5 from 0.8 clamps to 1.
     */
    public void changeBrightnessBy(float brightnessPercent) {
        attachToWindow();
        float progressPercent = (float) brightnessSeekBar.getProgress() / brightnessSeekBar.getMax();
        float brightness = androidx.core.math.MathUtils.clamp(progressPercent + brightnessPercent, 0, 1);
        brightnessSeekBar.setProgress((int) (brightnessSeekBar.getMax() * brightness));
        // Truncation means anything below 0.01 reads as 0, and 0 shows the off label instead of a
        // percentage.
        int progress = (int) (brightness * 100);
        String tip = progress == 0 ? mActivity.getString(R.string.cl_brightness) + ":" + mActivity.getString(R.string.off) :
                mActivity.getString(R.string.cl_brightness) + ":" + progress + "%";
        updateWindowBrightness(brightnessPercent, brightness);
        brightnessText.setText(tip);
        int res = getBrightnessIcon(brightness);
        // A subclass may return 0 from getBrightnessIcon to hide the icon instead.
        if (res != 0) {
            brightnessIcon.setImageResource(res);
        } else {
            brightnessIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getHeight() {
        return -2;
    }

    @Override
    protected int getWidth() {
        return -2;
    }

    @Override
    protected boolean needBackground() {
        return false;
    }
}
