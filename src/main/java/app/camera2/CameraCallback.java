package app.camera2;

public interface CameraCallback {
    /**
     * Hooks between the camera and the current module: name resource, preview start, focus mode.
     */
    int getModuleNameRes();

    void onPreviewStarted();

    void setFocusMode(String mode);
}
