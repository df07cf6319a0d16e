/*
 * Static helpers for the video screen: they set system bar colour and visibility, request the
 * orientation stored in VideoPlayerPreferences and pick its icon, size the ad box, and size the
 * video view. All video sizes come from computeSize. It reads the current video of
 * VideoPlayController, turns it upright by its rotation and fits it into a box according to the
 * scale type. layoutVideoView applies that size with a zoom, and getVideoSize reuses it for
 * captured frames.
 */
package com.prisario.photoeditor.gallery.module.video.control;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lb.library.ScreenUtil;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import photo.selfie.beauty.candy.camera.R;

/**
 * Screen work of the video player: system bars, orientation, the ad box and the size of the
 * video view for each scale type.
 */
public class VideoScreenHelper {

    public static void setSystemBarColor(Activity activity, int color) {
        // Bar colours can only be set from Lollipop on; earlier versions keep their own bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    public static void setSystemBarsVisible(Activity activity, boolean visible) {
        View decor = activity.getWindow().getDecorView();
        int hideFlags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        // Other visibility flags are kept; only the three hide flags are switched.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(visible ? flags & ~hideFlags : flags | hideFlags);
    }

    /** Requests the orientation the stored orientation mode asks for. */
    public static void applyOrientation(Activity activity) {
        // Any stored value other than 1 or 2 falls back to following the sensor.
        switch (VideoPlayerPreferences.getInstance().getScreenOrientation()) {
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
        }
    }

    public static void setRotateIcon(ImageView view) {
        switch (VideoPlayerPreferences.getInstance().getScreenOrientation()) {
            case 1:
                view.setImageResource(R.drawable.video_ic_player_screen_portrait);
                break;
            case 2:
                view.setImageResource(R.drawable.video_ic_player_screen_landscape);
                break;
            default:
                view.setImageResource(R.drawable.video_ic_player_screen_rotate);
                break;
        }
    }

    /** The ad box takes 4/5 of the shorter screen side, at 16:9 (plus its close button row). */
    public static void adjustAdsContainerSize(Activity activity, View container) {
        // On a 1080x2340 screen the box is 864x486.
        int width = Math.min(ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity)) * 4 / 5;
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.width = width;
        lp.height = width * 9 / 16;
        container.setLayoutParams(lp);
    }

    /** Width and height of the current video as shown, with its rotation applied. */
    private static int[] getVideoDimensions() {
        ImageEntity entity = VideoPlayController.getInstance().getCurrentEntity();
        if (entity == null) {
            return new int[]{0, 0};
        }
        // A 1920x1080 video rotated by 90 or 270 is reported as 1080x1920.
        boolean rotated = entity.getOrientation() == 90 || entity.getOrientation() == 270;
        return rotated ? new int[]{entity.getHeight(), entity.getWidth()} : new int[]{entity.getWidth(), entity.getHeight()};
    }

    /**
     * The size of the video view in a box for a scale type: 0 best fit, 1 fill, 2 original size,
     * 3 18:9, 4 16:9, 5 4:3, 6 fit the width, 7 fit the height.
     */
    private static int[] computeSize(int boxWidth, int boxHeight, int scaleType) {
        int[] video = getVideoDimensions();
        // Unknown sizes fall back to filling the box, which also avoids dividing by zero below.
        if (video[0] == 0 || video[1] == 0 || boxWidth == 0 || boxHeight == 0) {
            return new int[]{boxWidth, boxHeight};
        }
        float ratio = (float) video[0] / video[1];
        // The fixed ratios follow the box's shape: in a portrait box, 16:9 becomes 9:16.
        boolean landscape = boxWidth > boxHeight;
        switch (scaleType) {
            case 1:
                return new int[]{boxWidth, boxHeight};
            case 2:
                return new int[]{video[0], video[1]};
            case 3:
                ratio = landscape ? 18f / 9 : 9f / 18;
                break;
            case 4:
                ratio = landscape ? 16f / 9 : 9f / 16;
                break;
            case 5:
                ratio = landscape ? 4f / 3 : 3f / 4;
                break;
            case 6:
                // Fitting the width keeps the video's own ratio and may overflow the box height.
                return new int[]{boxWidth, (int) (boxWidth / ratio)};
            case 7:
                return new int[]{(int) (boxHeight * ratio), boxHeight};
            default:
                break;
        }
        // Best fit and the fixed ratios end here and fit the whole shape inside the box. A
        // 1920x1080 video in a 1080x2340 box gives 1080x607. With 16:9 in the same box the ratio
        // is 9/16, which gives 1080x1920.
        if (boxWidth / ratio <= boxHeight) {
            return new int[]{boxWidth, (int) (boxWidth / ratio)};
        }
        return new int[]{(int) (boxHeight * ratio), boxHeight};
    }

    /** Sizes and centres the video view and its cover for the scale type, times the zoom. */
    public static void layoutVideoView(Activity activity, View videoView, View coverView, int scaleType, float zoom) {
        View parent = (View) videoView.getParent();
        // Before the first layout the parent is 0 wide, so the screen size is used as the box
        // instead.
        int boxWidth = parent.getWidth() > 0 ? parent.getWidth() : ScreenUtil.getScreenWidth(activity, true);
        int boxHeight = parent.getHeight() > 0 ? parent.getHeight() : ScreenUtil.getScreenHeight(activity, true);
        int[] size = computeSize(boxWidth, boxHeight, scaleType);
        for (View view : new View[]{videoView, coverView}) {
            // This cast requires both views to sit in a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            // Zoom scales the size after fitting: 1080x607 at zoom 1.5 becomes 1620x910.
            lp.width = (int) (size[0] * zoom);
            lp.height = (int) (size[1] * zoom);
            lp.gravity = Gravity.CENTER;
            view.setLayoutParams(lp);
        }
    }

    /**
     * The size a captured frame gets: the video's width with the shape it is shown in for the
     * scale type; 0 when the video's size is unknown.
     */
    public static float[] getVideoSize(Activity activity, int scaleType) {
        int[] video = getVideoDimensions();
        int[] shown = computeSize(ScreenUtil.getScreenWidth(activity, true), ScreenUtil.getScreenHeight(activity, true), scaleType);
        if (video[0] == 0 || video[1] == 0 || shown[0] == 0) {
            return new float[]{0f, 0f};
        }
        // Keeps the video's width and takes the height from the shown shape: a 1920x1080 video
        // shown at 1080x607 gives 1920x1079.1.
        return new float[]{video[0], (float) video[0] * shown[1] / shown[0]};
    }
}
