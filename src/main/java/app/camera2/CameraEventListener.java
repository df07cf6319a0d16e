/*
 * Callbacks from the camera for finished captures, detected faces, flash state, focus changes and
 * raw preview frames.
 */
package app.camera2;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;

public interface CameraEventListener {
    void onCaptureComplete();

    void onFacesDetected(Face[] faces);

    void onFlashStateChanged(boolean flashOn);

    void onFocusChanged(boolean focused, Rect focusRect, int state);

    void onPreviewFrame(byte[] data, int width, int height);
}
