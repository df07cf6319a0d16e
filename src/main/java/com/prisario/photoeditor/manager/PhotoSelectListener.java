/*
 * Parcelable with no state of its own: writeToParcel writes nothing and the parcel constructor
 * reads nothing, so the base class comes back as a fresh instance. A subclass that carries fields
 * writes and reads them itself, and needs its own CREATOR to come back as the subclass rather than
 * as this class.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.entity.Photo;

import java.util.ArrayList;

/**
 * What the photo picker does with the photos picked for a type it does not open itself. It travels
 * in the picker's {@link com.prisario.photoeditor.manager.params.PhotoSelectParams}. By default the
 * picks go back to the caller as the result, under "key_selected_photo"; subclasses open an editor.
 */
public class PhotoSelectListener implements Parcelable {

    public PhotoSelectListener() {
    }

    protected PhotoSelectListener(Parcel in) {
    }

    /**
     * Puts the picks into the result intent and then finishes the picker, so the caller's
     * onActivityResult gets them together with RESULT_OK.
     */
    public void onPhotoSelected(Activity picker, int type, ArrayList<Photo> photos) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("key_selected_photo", photos);
        picker.setResult(Activity.RESULT_OK, data);
        picker.finish();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PhotoSelectListener> CREATOR = new Creator<PhotoSelectListener>() {
        @Override
        public PhotoSelectListener createFromParcel(Parcel in) {
            return new PhotoSelectListener(in);
        }

        @Override
        public PhotoSelectListener[] newArray(int size) {
            return new PhotoSelectListener[size];
        }
    };
}
