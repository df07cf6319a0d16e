package com.prisario.photoeditor.utils;

import adjust.BrightnessFilter;
import adjust.ColorTemperatureFilter;
import adjust.ContrastFilter;
import adjust.HueFilter;
import adjust.SaturationFilter;
import core.image.effect.gpu.filter.ExposureFilter;
import core.image.effect.gpu.filter.ShadowFilter;
import filter.GpuFilter;

import java.util.ArrayList;

import photo.selfie.beauty.candy.camera.R;

/**
 * Built-in lists shared by the editor panels: the adjust filters, the gradient backgrounds and the
 * doodle type icons.
 */
public class ResourceLists {

    public static final int[] gradientBackgroundIds = {R.drawable.graduient_background0, R.drawable.graduient_background1,
            R.drawable.graduient_background2, R.drawable.graduient_background3, R.drawable.graduient_background4,
            R.drawable.graduient_background5, R.drawable.graduient_background6, R.drawable.graduient_background7,
            R.drawable.graduient_background8, R.drawable.graduient_background9, R.drawable.graduient_background10,
            R.drawable.graduient_background11, R.drawable.graduient_background12, R.drawable.graduient_background13};

    /**
     * A fresh set of adjust filters at their defaults, indexed like the adjust buttons:
     * brightness 0, contrast 1, hue 2, saturation 3, exposure 4, shadow 5, temperature 6.
     */
    public static ArrayList<GpuFilter> createFilterList() {
        ArrayList<GpuFilter> list = new ArrayList<>();
        list.add(new BrightnessFilter());
        list.add(new ContrastFilter());
        list.add(new HueFilter());
        list.add(new SaturationFilter());
        list.add(new ExposureFilter());
        list.add(new ShadowFilter());
        list.add(new ColorTemperatureFilter());
        return list;
    }

    /**
     * Icons of the doodle pen styles, in the order pen, dash, blur, line, rect, oval, arrow.
     */
    public static int[] getDoodleIcons() {
        return new int[]{R.drawable.doodle_icon_pen, R.drawable.doodle_icon_dash, R.drawable.doodle_icon_blur,
                R.drawable.doodle_icon_line, R.drawable.doodle_icon_rect, R.drawable.doodle_icon_oval,
                R.drawable.doodle_icon_arrow};
    }
}
