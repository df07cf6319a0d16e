/*
 * Gson fills both lists by field name. A template's type string links it to one of the types.
 * Template is Parcelable: its location list is written as a count followed by one float array per
 * photo, and equality uses only the template field.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The poster templates of the downloadable resource list (list_4.json), read with Gson: the
 * template types (tabs) and the templates, each with its type, preview, download file and the
 * places of its photos.
 */
public class TemplateBean {

    private List<Type> types;
    private List<Template> templates;

    public List<Type> getTypes() {
        return types;
    }

    public List<Template> getTemplates() {
        return templates;
    }

    /** One template type (a tab of the poster menus). */
    public static class Type {
        private String type;

        public String getType() {
            return type;
        }
    }

    /**
     * One template. Its zip holds "frame" (the picture laid over the photos) and "preview". Each
     * location is the place of one photo in the frame: left, top, right and bottom as fractions of
     * the frame's width and height. The download, save and unzip paths are filled in when it is
     * shown.
     */
    public static class Template implements Parcelable {
        private String type;
        private String preview;
        private String template;
        private boolean hot;
        /**
         * For example, {0.1, 0.2, 0.6, 0.8} on a 1000 by 500 frame places the photo from x 100 to
         * 600 and from y 100 to 400.
         */
        private List<float[]> location;
        private String downloadPath;
        private String savePath;
        private String unzipPath;

        public static final Creator<Template> CREATOR = new Creator<Template>() {
            @Override
            public Template createFromParcel(Parcel in) {
                Template t = new Template();
                t.type = in.readString();
                t.preview = in.readString();
                t.template = in.readString();
                // The boolean was written as the int 1 or 0.
                t.hot = in.readInt() == 1;
                // The count written before the arrays tells the reader how many arrays follow. A
                // null list was written as 0, so it comes back as an empty list, not null.
                int size = in.readInt();
                t.location = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    // Reads each array that writeFloatArray wrote; a null array comes back null.
                    t.location.add(in.createFloatArray());
                }
                // The remaining strings follow the arrays in the same order they were written.
                t.downloadPath = in.readString();
                t.savePath = in.readString();
                t.unzipPath = in.readString();
                return t;
            }

            @Override
            public Template[] newArray(int size) {
                return new Template[size];
            }
        };

        public String getType() {
            return type;
        }

        public String getPreview() {
            return preview;
        }

        public String getTemplate() {
            return template;
        }

        public boolean isHot() {
            return hot;
        }

        public List<float[]> getLocation() {
            return location;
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
            // Templates with a null template field equal nothing. Paths and locations are ignored,
            // so a copy returned from a parcel matches its original.
            return o instanceof Template && template != null && template.equals(((Template) o).template);
        }

        @Override
        public int hashCode() {
            return template == null ? 0 : template.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(preview);
            dest.writeString(template);
            dest.writeInt(hot ? 1 : 0);
            // Writes 0 for a null list so that createFromParcel reads no arrays.
            dest.writeInt(location == null ? 0 : location.size());
            if (location != null) {
                for (float[] rect : location) {
                    dest.writeFloatArray(rect);
                }
            }
            dest.writeString(downloadPath);
            dest.writeString(savePath);
            dest.writeString(unzipPath);
        }
    }
}
