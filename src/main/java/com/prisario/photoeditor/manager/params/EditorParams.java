/*
 * Plain, non-parcelable holder for the single-photo editor's picture path and save path, with
 * chained setters returning this.
 */
package com.prisario.photoeditor.manager.params;

/**
 * Opens the single-photo editor on one picture file.
 */
public class EditorParams {

    private String photoPath;
    private String savePath;

    public String getPhotoPath() {
        return photoPath;
    }

    public EditorParams setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
        return this;
    }

    public String getSavePath() {
        return savePath;
    }

    public EditorParams setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }
}
