/*
 * Carries a set of boolean flags through an Android Parcel, one byte per flag, where any nonzero
 * byte reads back as true. The parcel constructor and writeToParcel must handle the fields in the
 * same order. Adding a flag therefore means inserting it at the same position in both, and
 * clearing it in the default constructor, or every later flag is read shifted. CREATOR lets the
 * platform rebuild an instance from a parcel or allocate a typed array of them.
 */
package com.prisario.camerapro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable set of flags marking which settings were changed.
 */
public class SettingChangedValues implements Parcelable {

    /**
     * Each flag takes one byte in the parcel, 21 in total, in declaration order. The names are the
     * ones the settings screens set and the modules read.
     */
    public boolean aspectRatioChanged;
    public boolean autoLevelChanged;
    public boolean blurChanged;
    public boolean collageChanged;

    public boolean faceDetectChanged;

    public boolean filterChanged;
    public boolean floatingShutterChanged;
    public boolean gridLineChanged;
    public boolean languageChanged;
    public boolean overlayChanged;
    public boolean pictureSizeChanged;

    public boolean resolutionChanged;
    public boolean shutterFunctionChanged;
    public boolean straightenChanged;
    public boolean timerChanged;
    public boolean vibrationChanged;
    public boolean vignetteChanged;
    public boolean savePathChanged;
    public boolean timeBurstChanged;
    public boolean timeLapseChanged;
    public boolean reviewPictureChanged;

    /**
     * A fresh instance reports that nothing changed. Setting each flag to false repeats Java's
     * default but keeps the full list in one place.
     */
    public SettingChangedValues() {
        aspectRatioChanged = false;
        autoLevelChanged = false;
        blurChanged = false;
        collageChanged = false;
        faceDetectChanged = false;
        filterChanged = false;
        floatingShutterChanged = false;
        gridLineChanged = false;
        languageChanged = false;
        overlayChanged = false;
        pictureSizeChanged = false;
        resolutionChanged = false;
        shutterFunctionChanged = false;
        straightenChanged = false;
        timerChanged = false;
        vibrationChanged = false;
        vignetteChanged = false;
        savePathChanged = false;
        timeBurstChanged = false;
        timeLapseChanged = false;
        reviewPictureChanged = false;
    }

    /**
     * Reads the 21 bytes in exactly the order writeToParcel writes them. A parcel written with a
     * different field order would assign the flags to the wrong fields.
     */
    protected SettingChangedValues(Parcel in) {
        aspectRatioChanged = in.readByte() != 0;
        autoLevelChanged = in.readByte() != 0;
        blurChanged = in.readByte() != 0;
        collageChanged = in.readByte() != 0;
        faceDetectChanged = in.readByte() != 0;
        filterChanged = in.readByte() != 0;
        floatingShutterChanged = in.readByte() != 0;
        gridLineChanged = in.readByte() != 0;
        languageChanged = in.readByte() != 0;
        overlayChanged = in.readByte() != 0;
        pictureSizeChanged = in.readByte() != 0;
        resolutionChanged = in.readByte() != 0;
        shutterFunctionChanged = in.readByte() != 0;
        straightenChanged = in.readByte() != 0;
        timerChanged = in.readByte() != 0;
        vibrationChanged = in.readByte() != 0;
        vignetteChanged = in.readByte() != 0;
        savePathChanged = in.readByte() != 0;
        timeBurstChanged = in.readByte() != 0;
        timeLapseChanged = in.readByte() != 0;
        reviewPictureChanged = in.readByte() != 0;
    }


    /**
     * Android looks up this static field by name to unparcel the type. newArray only allocates;
     * its slots stay null.
     */
    public static final Creator<SettingChangedValues> CREATOR = new Creator<SettingChangedValues>() {
        @Override
        public SettingChangedValues createFromParcel(Parcel in) {
            return new SettingChangedValues(in);
        }

        @Override
        public SettingChangedValues[] newArray(int size) {
            return new SettingChangedValues[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only plain bytes and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the parcel constructor, one byte per flag: 1
     * for true and 0 for false.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeByte((byte) (aspectRatioChanged ? 1 : 0));
        dest.writeByte((byte) (autoLevelChanged ? 1 : 0));
        dest.writeByte((byte) (blurChanged ? 1 : 0));
        dest.writeByte((byte) (collageChanged ? 1 : 0));
        dest.writeByte((byte) (faceDetectChanged ? 1 : 0));
        dest.writeByte((byte) (filterChanged ? 1 : 0));
        dest.writeByte((byte) (floatingShutterChanged ? 1 : 0));
        dest.writeByte((byte) (gridLineChanged ? 1 : 0));
        dest.writeByte((byte) (languageChanged ? 1 : 0));
        dest.writeByte((byte) (overlayChanged ? 1 : 0));
        dest.writeByte((byte) (pictureSizeChanged ? 1 : 0));
        dest.writeByte((byte) (resolutionChanged ? 1 : 0));
        dest.writeByte((byte) (shutterFunctionChanged ? 1 : 0));
        dest.writeByte((byte) (straightenChanged ? 1 : 0));
        dest.writeByte((byte) (timerChanged ? 1 : 0));
        dest.writeByte((byte) (vibrationChanged ? 1 : 0));
        dest.writeByte((byte) (vignetteChanged ? 1 : 0));
        dest.writeByte((byte) (savePathChanged ? 1 : 0));
        dest.writeByte((byte) (timeBurstChanged ? 1 : 0));
        dest.writeByte((byte) (timeLapseChanged ? 1 : 0));
        dest.writeByte((byte) (reviewPictureChanged ? 1 : 0));
    }
}
