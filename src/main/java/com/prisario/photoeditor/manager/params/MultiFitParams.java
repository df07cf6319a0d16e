/*
 * Multi-fit params add no fields; the parcel constructor passes everything to BaseParams, and
 * CREATOR rebuilds this class from the parcel.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Starts {@link com.prisario.photoeditor.activity.MultiFitActivity}: each photo fitted on its own background.
 */
public class MultiFitParams extends BaseParams<MultiFitParams> {

    /**
     * The intent extra name under which the params travel.
     */
    public static final String KEY = "key_multifit_params";

    public MultiFitParams() {
    }

    protected MultiFitParams(Parcel in) {
        super(in);
    }

    public static final Creator<MultiFitParams> CREATOR = new Creator<MultiFitParams>() {
        @Override
        public MultiFitParams createFromParcel(Parcel in) {
            return new MultiFitParams(in);
        }

        @Override
        public MultiFitParams[] newArray(int size) {
            return new MultiFitParams[size];
        }
    };
}
