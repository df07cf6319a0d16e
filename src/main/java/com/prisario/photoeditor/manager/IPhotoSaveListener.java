/*
 * Gets a list, so one call may carry every file a single save produced.
 */
package com.prisario.photoeditor.manager;

import android.os.Parcelable;

import java.util.List;

/**
 * Told the paths an editor screen saved. Travels inside the editor's params, so it is parcelable.
 */
public interface IPhotoSaveListener extends Parcelable {

    void onPhotoSaved(List<String> paths);
}
