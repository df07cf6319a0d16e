/*
 * A single method, so it can be written as a lambda at each saveBitmap call.
 */
package com.prisario.photoeditor.manager.save;

/**
 * Result of {@link com.prisario.photoeditor.utils.ImageSaver#saveBitmap}: whether the picture was
 * written and, if so, its path.
 */
public interface SaveCallback {

    void onSaveResult(boolean success, String path);
}
