/*
 * Picker params, parcelled as three values in fixed order: type, max count, listener. When nothing
 * is set, the type is 0, at most 9 photos may be picked, and a base PhotoSelectListener sends the
 * picks back to the caller.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.manager.PhotoSelectListener;

/**
 * Opens the photo picker: what the picks are for (the type: 0 edit, 1 collage, 2 freestyle, 3
 * stitch, 4 multi-fit, 6 one photo back to the caller), how many may be picked (1 picks a single
 * photo at once), and the listener for types the picker does not open itself.
 */
public class PhotoSelectParams implements Parcelable {

    public static final String KEY = "key_photo_select_params";

    private int type;
    /**
     * Stays 9 unless setMaxCount changes it.
     */
    private int maxCount = 9;
    /**
     * Set by default, so the picker has somewhere to send the picks unless null is set explicitly.
     */
    private PhotoSelectListener photoSelectListener = new PhotoSelectListener();

    public PhotoSelectParams() {
    }

    protected PhotoSelectParams(Parcel in) {
        // The read order must match writeToParcel.
        type = in.readInt();
        maxCount = in.readInt();
        // Comes back as whatever PhotoSelectListener type was written, through that type's
        // CREATOR.
        photoSelectListener = in.readParcelable(PhotoSelectListener.class.getClassLoader());
    }

    public int getType() {
        return type;
    }

    public PhotoSelectParams setType(int type) {
        this.type = type;
        return this;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public PhotoSelectParams setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public PhotoSelectListener getPhotoSelectListener() {
        return photoSelectListener;
    }

    public PhotoSelectParams setPhotoSelectListener(PhotoSelectListener photoSelectListener) {
        // Replaces the default; a subclass set here decides what happens after picking.
        this.photoSelectListener = photoSelectListener;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(maxCount);
        dest.writeParcelable(photoSelectListener, flags);
    }

    public static final Creator<PhotoSelectParams> CREATOR = new Creator<PhotoSelectParams>() {
        @Override
        public PhotoSelectParams createFromParcel(Parcel in) {
            return new PhotoSelectParams(in);
        }

        @Override
        public PhotoSelectParams[] newArray(int size) {
            return new PhotoSelectParams[size];
        }
    };
}
