/*
 * Shows a preview while the user seeks. The preview has a frame thumbnail, a progress bar over the
 * video's duration, and the target time with a signed offset from where seeking started. Attaching
 * records the player's position as that start point. Each seek update then refreshes the bar and
 * text. Thumbnails arrive separately through setFrameBitmap. Both updates are ignored while the
 * panel is detached. Detaching resets the start point and shows the loading animation again for
 * the next seek.
 */
package com.prisario.photoeditor.gallery.module.video.play.overlay;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.activity.VideoPlayActivity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.module.video.control.VideoPlayController;
import com.prisario.photoeditor.gallery.module.video.util.TimeFormatter;

import photo.selfie.beauty.candy.camera.R;

public class FrameOverlay extends BaseOverlay {
    private ImageView frameImage;
    private TextView timeText;
    private ProgressBar progressBar;
    /**
     * This is the playback position in milliseconds captured at attach. The shown offset is
     * measured from it.
     */
    private int startPosition;


    public FrameOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    /**
     * The time text shows the target time, then the distance from the start position in brackets.
     * For example, a start of 60000 and a position of 45000 gives a minus sign with 15000, and a
     * position of 70000 gives a plus sign with 10000. The bar's max is reset on every call from
     * the entity's duration.
     */
    public void showSeekPosition(ImageEntity imageEntity, int position) {
        if (this.mRootView != null && this.mRootView.getParent() != null) {
            this.progressBar.setMax((int) imageEntity.getDuration());
            this.progressBar.setProgress(position);
            StringBuilder textBuilder = new StringBuilder();
            textBuilder.append(TimeFormatter.format(position));
            textBuilder.append("[");
            long updatePosition;
            if (position >= this.startPosition) {
                textBuilder.append("+");
                updatePosition = position - this.startPosition;
            } else {
                textBuilder.append("-");
                updatePosition = this.startPosition - position;
            }
            textBuilder.append(TimeFormatter.format(updatePosition));
            textBuilder.append("]");
            this.timeText.setText(textBuilder.toString());
        }
    }


    @Override
    public void attachToWindow() {
        super.attachToWindow();
        // The start point is taken from the controller each time the panel is shown.
        this.startPosition = VideoPlayController.getInstance().getCurrentPosition();
    }


    /**
     * Frames that arrive late, after the panel has closed, or null frames are dropped.
     */
    public void setFrameBitmap(Bitmap bitmap) {
        if (bitmap != null && this.mRootView != null && this.mRootView.getParent() != null) {
            this.frameImage.setImageBitmap(bitmap);
        }
    }

    @Override
    protected View createRootView() {
        View inflate = this.mActivity.getLayoutInflater().inflate(R.layout.layout_video_overlay_seek, null);
        this.frameImage = (ImageView) inflate.findViewById(R.id.video_frame_image);
        this.timeText = (TextView) inflate.findViewById(R.id.video_frame_text);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.video_frame_progress);
        return inflate;
    }


    @Override
    public void detachFromWindow() {
        // The image is reset to the loading drawable so the next seek does not briefly show the
        // previous frame.
        super.detachFromWindow();
        this.startPosition = 0;
        if (this.frameImage != null) {
            this.frameImage.setImageResource(R.drawable.anim_player_frame_loading);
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
}
