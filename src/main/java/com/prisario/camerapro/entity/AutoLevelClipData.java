/*
 * Parcelable holder of an auto-level crop, passed between components as three public fields with
 * no checks on their ranges.
 */
package com.prisario.camerapro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How an auto-levelled picture is cut: the roll angle in degrees and the kept part of the width
 * and height as fractions of the frame.
 */
public class AutoLevelClipData implements Parcelable {
    public int angle;
    public double widthRatio;
    public double heightRatio;

    public AutoLevelClipData() {
    }

    protected AutoLevelClipData(Parcel in) {
        // Fields are read in the exact order writeToParcel writes them, an int then two doubles;
        // changing one side alone would shift every value.
        angle = in.readInt();
        widthRatio = in.readDouble();
        heightRatio = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(angle);
        dest.writeDouble(widthRatio);
        dest.writeDouble(heightRatio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable to rebuild instances and arrays on the receiving side.
     */
    public static final Creator<AutoLevelClipData> CREATOR = new Creator<AutoLevelClipData>() {
        @Override
        public AutoLevelClipData createFromParcel(Parcel in) {
            return new AutoLevelClipData(in);
        }

        @Override
        public AutoLevelClipData[] newArray(int size) {
            return new AutoLevelClipData[size];
        }
    };
}
