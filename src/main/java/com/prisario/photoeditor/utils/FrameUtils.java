/*
 * Loads frame definitions from the bundled frame.json asset with Gson, then finds frames, and the
 * position of a frame's type, by type string.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.prisario.photoeditor.entity.FrameBean;
import com.lb.library.StreamUtil;

import java.io.IOException;
import java.util.ArrayList;

public class FrameUtils {

    /**
     * Returns null when the asset cannot be read, after printing the stack trace, so callers have
     * to handle a missing bean.
     */
    public static FrameBean loadFrameBean(Context context) {
        FrameBean bean = null;
        try {
            String json = StreamUtil.readString(context.getResources().getAssets().open("frame.json"));
            bean = new Gson().fromJson(json, FrameBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Keeps the frames whose type equals the given string exactly, case included, in the bean's
     * order; a type that no frame has gives an empty list.
     */
    public static ArrayList<FrameBean.Frame> getFramesByType(FrameBean frameBean, String type) {
        ArrayList<FrameBean.Frame> list = new ArrayList<>();
        for (FrameBean.Frame frame : frameBean.getFrames()) {
            if (frame.getType().equals(type)) {
                list.add(frame);
            }
        }
        return list;
    }

    /**
     * Finds the first declared type whose name equals the frame's type and returns its position in
     * getTypes(), or -1 when no type matches.
     */
    public static int getTypeIndex(FrameBean frameBean, FrameBean.Frame frame) {
        for (FrameBean.Type type : frameBean.getTypes()) {
            if (frame.getType().equals(type.getType())) {
                return frameBean.getTypes().indexOf(type);
            }
        }
        return -1;
    }
}
