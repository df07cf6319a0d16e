package com.prisario.camerapro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable set of flags marking which settings were changed.
 */
public class SettingChangedValues implements Parcelable {

    /**
     * Each flag takes one byte in the parcel, 21 in total, in declaration order.
     */
    public boolean changedC;
    public boolean changedD;
    public boolean changedF;
    public boolean changedG;

    public boolean changedI;

    public boolean changedJ;
    public boolean changedK;
    public boolean changedL;
    public boolean changedM;
    public boolean changedN;
    public boolean changedO;

    public boolean changedP;
    public boolean changedQ;
    public boolean changedR;
    public boolean changedS;
    public boolean changedT;
    public boolean changedU;
    public boolean changedV;
    public boolean changedW;
    public boolean changedX;
    public boolean changedY;

    /**
     * All flags start false, the same as the Java default.
     */
    public SettingChangedValues() {
        changedC = false;
        changedD = false;
        changedF = false;
        changedG = false;
        changedI = false;
        changedJ = false;
        changedK = false;
        changedL = false;
        changedM = false;
        changedN = false;
        changedO = false;
        changedP = false;
        changedQ = false;
        changedR = false;
        changedS = false;
        changedT = false;
        changedU = false;
        changedV = false;
        changedW = false;
        changedX = false;
        changedY = false;
    }

    /**
     * Reads must follow exactly the order written in writeToParcel. Adding, removing or reordering
     * a flag in one place but not the other shifts every later value.
     */
    protected SettingChangedValues(Parcel in) {
        // Any nonzero byte reads as true.
        changedC = in.readByte() != 0;
        changedD = in.readByte() != 0;
        changedF = in.readByte() != 0;
        changedG = in.readByte() != 0;
        changedI = in.readByte() != 0;
        changedJ = in.readByte() != 0;
        changedK = in.readByte() != 0;
        changedL = in.readByte() != 0;
        changedM = in.readByte() != 0;
        changedN = in.readByte() != 0;
        changedO = in.readByte() != 0;
        changedP = in.readByte() != 0;
        changedQ = in.readByte() != 0;
        changedR = in.readByte() != 0;
        changedS = in.readByte() != 0;
        changedT = in.readByte() != 0;
        changedU = in.readByte() != 0;
        changedV = in.readByte() != 0;
        changedW = in.readByte() != 0;
        changedX = in.readByte() != 0;
        changedY = in.readByte() != 0;
    }


    /**
     * Parcelable needs this for the framework to rebuild instances from a parcel.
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

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeByte((byte) (changedC ? 1 : 0));
        dest.writeByte((byte) (changedD ? 1 : 0));
        dest.writeByte((byte) (changedF ? 1 : 0));
        dest.writeByte((byte) (changedG ? 1 : 0));
        dest.writeByte((byte) (changedI ? 1 : 0));
        dest.writeByte((byte) (changedJ ? 1 : 0));
        dest.writeByte((byte) (changedK ? 1 : 0));
        dest.writeByte((byte) (changedL ? 1 : 0));
        dest.writeByte((byte) (changedM ? 1 : 0));
        dest.writeByte((byte) (changedN ? 1 : 0));
        dest.writeByte((byte) (changedO ? 1 : 0));
        dest.writeByte((byte) (changedP ? 1 : 0));
        dest.writeByte((byte) (changedQ ? 1 : 0));
        dest.writeByte((byte) (changedR ? 1 : 0));
        dest.writeByte((byte) (changedS ? 1 : 0));
        dest.writeByte((byte) (changedT ? 1 : 0));
        dest.writeByte((byte) (changedU ? 1 : 0));
        dest.writeByte((byte) (changedV ? 1 : 0));
        dest.writeByte((byte) (changedW ? 1 : 0));
        dest.writeByte((byte) (changedX ? 1 : 0));
        dest.writeByte((byte) (changedY ? 1 : 0));
    }
}
