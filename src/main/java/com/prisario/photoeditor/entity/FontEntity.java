/*
 * Implements Parcelable so a font can travel in an Intent or Bundle. writeToParcel and CREATOR
 * handle the five fields in the same fixed order. Identity is the download path when there is one,
 * otherwise the thumbnail path. sort is the only field that can change after construction.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text-sticker font: built in ("Local", with a thumbnail) or downloaded (a zip unpacked to
 * unzipPath, holding the font and its preview). sort is its place in the font list.
 */
public class FontEntity implements Parcelable {

    private String language;
    private String thumbPath;
    private String downloadPath;
    private String unzipPath;
    private int sort;

    /**
     * Used by CREATOR; it leaves every field null or 0 until the fields are read back from the
     * parcel.
     */
    public FontEntity() {
    }

    public FontEntity(String language, String thumbPath, String downloadPath, String unzipPath, int sort) {
        this.language = language;
        this.thumbPath = thumbPath;
        this.downloadPath = downloadPath;
        this.unzipPath = unzipPath;
        this.sort = sort;
    }

    public static final Creator<FontEntity> CREATOR = new Creator<FontEntity>() {
        @Override
        public FontEntity createFromParcel(Parcel in) {
            // Must read in exactly the order writeToParcel writes: language, thumbPath,
            // downloadPath, unzipPath, sort. Changing one side alone shifts every later field.
            FontEntity f = new FontEntity();
            f.language = in.readString();
            f.thumbPath = in.readString();
            f.downloadPath = in.readString();
            f.unzipPath = in.readString();
            f.sort = in.readInt();
            return f;
        }

        @Override
        public FontEntity[] newArray(int size) {
            return new FontEntity[size];
        }
    };

    public String getLanguage() {
        return language;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public int getSort() {
        return sort;
    }

    /**
     * sort takes no part in equals or hashCode, so reordering fonts does not change how they
     * match.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FontEntity)) {
            return false;
        }
        FontEntity f = (FontEntity) o;
        // A downloaded font compares by its download path; otherwise the thumbnail paths are
        // compared. For example, two built-in fonts with null download paths and the same
        // thumbPath are equal.
        return downloadPath != null ? downloadPath.equals(f.downloadPath) : thumbPath != null && thumbPath.equals(f.thumbPath);
    }

    @Override
    public int hashCode() {
        // Makes the same download-path-then-thumbnail choice as equals, so equal fonts hash alike.
        return downloadPath != null ? downloadPath.hashCode() : thumbPath != null ? thumbPath.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(language);
        dest.writeString(thumbPath);
        dest.writeString(downloadPath);
        dest.writeString(unzipPath);
        dest.writeInt(sort);
    }
}
