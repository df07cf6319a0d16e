/*
 * Holds the data for one frame: its numeric type, a download URL, a preview icon URL and the local
 * file path. FrameManager fills in these values while parsing. Two items are equal when their type
 * and previewIcon match, and previewIcon must be set before equals or hashCode is used.
 */
package com.prisario.photoeditor.myview.editor.frame.model;

public class FrameItem {

    private int type;
    private String downloadPath;
    private String previewIcon;
    private String localPath;

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getPreviewIcon() {
        return previewIcon;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getType() {
        return type;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (FrameItem.class == obj.getClass()) {
            FrameItem other = (FrameItem) obj;
            // This equality is what FrameManager's indexOf lookup relies on.
            return type == other.type && previewIcon.equals(other.previewIcon);
        }
        return false;
    }

    public void setPreviewIcon(String previewIcon) {
        this.previewIcon = previewIcon;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        // Uses previewIcon alone, which stays consistent with equals because equal items share
        // previewIcon.
        return previewIcon.hashCode();
    }
}
