/*
 * Stitch params add no fields; the parcel constructor passes everything to BaseParams, and CREATOR
 * rebuilds this class from the parcel.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Starts {@link com.prisario.photoeditor.activity.StitchActivity}: photos stitched one under another.
 */
public class StitchParams extends BaseParams<StitchParams> {

    /**
     * The intent extra name, called KEY_PARAMS here rather than KEY.
     */
    public static final String KEY_PARAMS = "key_stitch_params";

    public StitchParams() {
    }

    protected StitchParams(Parcel in) {
        super(in);
    }

    public static final Creator<StitchParams> CREATOR = new Creator<StitchParams>() {
        @Override
        public StitchParams createFromParcel(Parcel in) {
            return new StitchParams(in);
        }

        @Override
        public StitchParams[] newArray(int size) {
            return new StitchParams[size];
        }
    };
}
