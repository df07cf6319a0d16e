package app.camera2;

public interface CameraCallback {
    /**
     * Hooks between the camera and the current module: name resource, preview start, and the
     * set-up of the module's controls for the camera whose preview started (setFocusMode gets
     * its id).
     */
    int getModuleNameRes();

    void onPreviewStarted();

    void setFocusMode(String mode);
}
