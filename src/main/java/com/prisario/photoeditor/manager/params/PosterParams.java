/*
 * Poster params add no fields; the parcel constructor passes everything to BaseParams, and CREATOR
 * rebuilds this class from the parcel.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * Starts {@link com.prisario.photoeditor.activity.TemplateActivity}: a poster template filled with photos.
 */
public class PosterParams extends BaseParams<PosterParams> {

    /**
     * The intent extra name under which the params travel.
     */
    public static final String KEY = "key_poster_params";

    public PosterParams() {
    }

    protected PosterParams(Parcel in) {
        super(in);
    }

    public static final Creator<PosterParams> CREATOR = new Creator<PosterParams>() {
        @Override
        public PosterParams createFromParcel(Parcel in) {
            return new PosterParams(in);
        }

        @Override
        public PosterParams[] newArray(int size) {
            return new PosterParams[size];
        }
    };
}
