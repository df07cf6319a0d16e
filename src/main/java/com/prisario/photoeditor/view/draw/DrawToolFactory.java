/*
 * Builds a new list of eight drawing pens, each created with the given context, in a fixed order
 * from the basic pen to the eraser, which is last; every call returns fresh instances, so lists
 * never share pens.
 */
package com.prisario.photoeditor.view.draw;

import android.content.Context;

import pen.BasicPen;
import pen.DashedPen;
import pen.DrawPen;
import pen.EraserPen;
import pen.GlowPen;
import pen.HighlighterPen;
import pen.MarkerPen;
import pen.MosaicPen;
import pen.ShadowPen;

import java.util.ArrayList;
import java.util.List;

public class DrawToolFactory {
    public static List<DrawPen> createTools(Context context) {
        List<DrawPen> list = new ArrayList<>();
        list.add(new BasicPen(context));
        list.add(new MarkerPen(context));
        list.add(new HighlighterPen(context));
        list.add(new DashedPen(context));
        list.add(new GlowPen(context));
        list.add(new MosaicPen(context));
        list.add(new ShadowPen(context));
        list.add(new EraserPen(context));
        return list;
    }
}
