/*
 * Lists sizes for one camera id, labelled by CameraUtils.describeSize. In video mode these are the
 * video sizes; otherwise they are the capabilities' picture sizes. The row matching the stored
 * video size is preselected. A tap saves the chosen width and height as that camera's video size
 * in either mode, then sends the label to the listener.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Size;

import java.util.List;

import app.camera2.CameraCapabilities;
import app.camera2.CameraUtils;
import app.camera.CameraPreferences;
import photo.selfie.beauty.candy.camera.R;

/**
 * Constructs a dialog to allow the user to select the
 * video resolution to record to.
 */
public class VideoSizeDialog extends SingleChoiceDialog {

    private String cameraId;
    private List<Size> videoSizes;

    public VideoSizeDialog(final Context context, final CameraCapabilities caps, final String cameraId, final OnValueSelectedListener listener, final boolean videoMode) {
        super(context);
        this.listener = listener;
        this.cameraId = cameraId;

        Size currentSize = CameraPreferences.getInstance().getVideoSize(cameraId);

        // In video mode, a stored size absent from the list falls back to the first entry, so the
        // list must be non-empty. contains relies on Size equality, which compares width and
        // height.
        if (videoMode) {
            videoSizes = caps.getVideoSizes(cameraId);
            if (!videoSizes.contains(currentSize)) {
                currentSize = videoSizes.get(0);
            }
        } else {
            // No fallback here, so if no picture size matches, checkedItem keeps its inherited
            // value.
            videoSizes = caps.getPictureSizes(cameraId);
        }

        items = new CharSequence[videoSizes.size()];

        for (int i = 0; i < items.length; ++i) {
            final Size size = videoSizes.get(i);
            items[i] = CameraUtils.describeSize(size);
            // No break, so the last size with matching dimensions is checked.
            if (size.getWidth() == currentSize.getWidth() && size.getHeight() == currentSize.getHeight()) {
                checkedItem = i;
            }
        }

        setTitle(R.string.setting_video_size).show();

    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which >= items.length) {
            return;
        }

        final Size size = videoSizes.get(which);
        // Saved through setVideoSize even when the list held picture sizes.
        CameraPreferences.getInstance().setVideoSize(size.getWidth(), size.getHeight(), cameraId);

        if (listener != null) {
            listener.onValueSelected(items[which].toString());
        }

        dialog.dismiss();
    }
}
