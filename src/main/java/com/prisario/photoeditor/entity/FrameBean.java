/*
 * Gson fills the private fields by name through reflection, so the types and frames need no
 * setters. Each frame's type string points to one of the types. Frame is Parcelable so it can be
 * passed between screens, and frames compare by their frame field alone.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The frame catalogue read with Gson from the "frame.json" asset: the frame types (tabs) and the
 * frames, each with its type, preview and download file.
 */
public class FrameBean {

    /**
     * Stays null if the JSON has no matching key, because Gson leaves missing fields unset.
     */
    private List<Type> types;
    private List<Frame> frames;

    public List<Type> getTypes() {
        return types;
    }

    public List<Frame> getFrames() {
        return frames;
    }

    /** One frame type (a tab of the frame menus). */
    public static class Type {
        /**
         * The string that each Frame carries in its own type field.
         */
        private String type;

        public String getType() {
            return type;
        }
    }

    /** One frame; the download, save and unzip paths are filled in when it is shown. */
    public static class Frame implements Parcelable {
        private String type;
        private String preview;
        /**
         * The only value that equals and hashCode use.
         */
        private String frame;
        private String downloadPath;
        private String savePath;
        private String unzipPath;

        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                // Reads in the order writeToParcel writes: type, preview, frame, downloadPath,
                // savePath, unzipPath.
                Frame f = new Frame();
                f.type = in.readString();
                f.preview = in.readString();
                f.frame = in.readString();
                f.downloadPath = in.readString();
                f.savePath = in.readString();
                f.unzipPath = in.readString();
                return f;
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };

        public String getType() {
            return type;
        }

        public String getPreview() {
            return preview;
        }

        public String getFrame() {
            return frame;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public void setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
        }

        public String getSavePath() {
            return savePath;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public String getUnzipPath() {
            return unzipPath;
        }

        public void setUnzipPath(String unzipPath) {
            this.unzipPath = unzipPath;
        }

        @Override
        public boolean equals(Object o) {
            // A frame with a null frame field equals nothing. Two frames with the same frame
            // string are equal even when their paths differ, so a copy returned from a parcel
            // still matches the original in a list.
            return o instanceof Frame && frame != null && frame.equals(((Frame) o).frame);
        }

        @Override
        public int hashCode() {
            // Consistent with equals: only the frame field counts.
            return frame == null ? 0 : frame.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(preview);
            dest.writeString(frame);
            dest.writeString(downloadPath);
            dest.writeString(savePath);
            dest.writeString(unzipPath);
        }
    }
}
