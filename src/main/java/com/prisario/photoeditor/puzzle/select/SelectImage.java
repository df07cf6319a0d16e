/*
 * Parcelable pair of an image path and its position in the selection, sent as a list to the puzzle
 * editor. The parcel constructor reads the int and then the string, the same order writeToParcel
 * writes them, so the two must change together.
 */
package com.prisario.photoeditor.puzzle.select;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectImage implements Parcelable {

    public static final Creator<SelectImage> CREATOR = new SelectImageCreator();
    public String path;
    public int position;

    protected SelectImage(Parcel in) {
        this.position = in.readInt();
        this.path = in.readString();
    }

    public SelectImage(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so a subclass instance is never equal to a SelectImage.
        if (o == null || SelectImage.class != o.getClass()) {
            return false;
        }
        SelectImage selectImage = (SelectImage) o;
        // Equality and hashCode both use position as well as path, so the same path at two
        // positions counts as two distinct images.
        if (this.position != selectImage.position) {
            return false;
        }
        if (this.path == null) {
            if (selectImage.path != null) {
                return false;
            }
        } else if (!this.path.equals(selectImage.path)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (this.position * 31) + (this.path != null ? this.path.hashCode() : 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeString(this.path);
    }
}
