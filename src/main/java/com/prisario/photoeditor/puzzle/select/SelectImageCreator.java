/*
 * Rebuilds SelectImage objects from a parcel through SelectImage's parcel constructor, as
 * Android's Parcelable contract requires.
 */
package com.prisario.photoeditor.puzzle.select;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator of {@link SelectImage}.
 */
class SelectImageCreator implements Parcelable.Creator<SelectImage> {

    @Override
    public SelectImage createFromParcel(Parcel in) {
        return new SelectImage(in);
    }

    @Override
    public SelectImage[] newArray(int size) {
        // Gives an empty array of the requested length for the framework to fill.
        return new SelectImage[size];
    }
}
