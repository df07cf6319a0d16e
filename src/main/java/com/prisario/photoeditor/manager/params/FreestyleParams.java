/*
 * Freestyle params add no fields to BaseParams; the parcel constructor and CREATOR exist so the
 * parcel rebuilds this class.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Starts {@link com.prisario.photoeditor.activity.FreestyleActivity}: photos placed freely on a background.
 */
public class FreestyleParams extends BaseParams<FreestyleParams> {

    /**
     * The intent extra name for the params, called EXTRA_KEY here rather than KEY.
     */
    public static final String EXTRA_KEY = "key_freestyle_params";

    public FreestyleParams() {
    }

    protected FreestyleParams(Parcel in) {
        super(in);
    }

    public static final Creator<FreestyleParams> CREATOR = new Creator<FreestyleParams>() {
        @Override
        public FreestyleParams createFromParcel(Parcel in) {
            return new FreestyleParams(in);
        }

        @Override
        public FreestyleParams[] newArray(int size) {
            return new FreestyleParams[size];
        }
    };
}
