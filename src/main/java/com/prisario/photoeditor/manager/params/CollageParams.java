/*
 * Collage params: the base fields plus the resource the collage screen opens with, namely a font,
 * a resource type, a group name, a frame and a layout template. Parcelling is left to BaseParams,
 * since the parcel constructor only passes the parcel on to it.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;

/**
 * Starts {@link com.prisario.photoeditor.activity.CollageActivity}: photos in a grid template. The resource\n * fields say which downloaded resource the screen opens with; they are unset unless a resource is used.
 */
public class CollageParams extends BaseParams<CollageParams> {

    /**
     * The intent extra name under which the params travel.
     */
    public static final String KEY = "key_collage_params";

    private FontEntity fontEntity;
    private int resourceType;
    private String useGroupName;
    private FrameBean.Frame frame;
    private LayoutItem template;

    public FontEntity getFontEntity() {
        return fontEntity;
    }

    public int getResourceType() {
        // 0 when no resource type was set, the int default.
        return resourceType;
    }

    public String getUseGroupName() {
        return useGroupName;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public LayoutItem getTemplate() {
        return template;
    }

    public CollageParams() {
    }

    protected CollageParams(Parcel in) {
        super(in);
    }

    public static final Creator<CollageParams> CREATOR = new Creator<CollageParams>() {
        @Override
        public CollageParams createFromParcel(Parcel in) {
            return new CollageParams(in);
        }

        @Override
        public CollageParams[] newArray(int size) {
            return new CollageParams[size];
        }
    };
}
