/*
 * Supplies the names of the free-mode backgrounds and reads each photo's starting placement from
 * an XML asset. getStickers splits the seven indices into a bundled group and a downloaded group,
 * and names each one through getFilterName. loadLayouts streams the asset with a pull parser and
 * collects the sticker entries of the one layout whose name matches, as built by getLayoutName. It
 * returns them as StickerLayout objects, and number fills in a default for any missing attribute.
 */
package com.prisario.photoeditor.puzzle.editor.free;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Names and layouts of the free mode. The backgrounds ("stickers" of the free mode) are named
 * free_0 to free_6: the first two are bundled, the others are downloaded; every one has a
 * bundled picture in assets/puzzle/free/. The first places of the photos, per photo count, are
 * read from assets/puzzle/free_layouts.xml.
 */
public class FreeStickerLoader {
    /**
     * Backgrounds use indices 0 to 6; this is the end of group 1's range.
     */
    private static final int BACKGROUND_COUNT = 7;
    private static final int BUNDLED_COUNT = 2;

    public static String getFilterName(int index) {
        return "free_" + index;
    }

    /**
     * The background names of a group: 0 the bundled ones, 1 the downloaded ones.
     */
    public static List<String> getStickers(int group) {
        List<String> names = new ArrayList<>();
        // Group 0 runs from 0 to BUNDLED_COUNT - 1, and any other group value runs from
        // BUNDLED_COUNT to BACKGROUND_COUNT - 1. So getStickers(0) gives free_0 and free_1, and
        // getStickers(1) gives free_2 to free_6.
        for (int i = group == 0 ? 0 : BUNDLED_COUNT; i < (group == 0 ? BUNDLED_COUNT : BACKGROUND_COUNT); i++) {
            names.add(getFilterName(i));
        }
        return names;
    }

    public static String getLayoutName(int photoCount) {
        return "free_" + photoCount;
    }

    /**
     * The layouts of the named entry, one per photo; empty when the entry is missing.
     */
    public static List<StickerLayout> loadLayouts(Context context, String name) {
        List<StickerLayout> layouts = new ArrayList<>();
        try (InputStream in = context.getAssets().open("puzzle/free_layouts.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // True only between the start and end tags of the layout whose name attribute equals
            // name. Each new layout start tag resets it, so sticker tags of other layouts are
            // skipped.
            boolean inside = false;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "layout".equals(parser.getName())) {
                    inside = name.equals(parser.getAttributeValue(null, "name"));
                } else if (type == XmlPullParser.START_TAG && inside && "sticker".equals(parser.getName())) {
                    layouts.add(new StickerLayout(number(parser, "x", 0.5f), number(parser, "y", 0.5f),
                            number(parser, "size", 0.5f), number(parser, "rotation", 0f)));
                } else if (type == XmlPullParser.END_TAG && inside && "layout".equals(parser.getName())) {
                    // Stops at the end of the matching layout, so a later layout with the same
                    // name is never read.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return layouts;
    }

    private static float number(XmlPullParser parser, String attribute, float defaultValue) {
        String value = parser.getAttributeValue(null, attribute);
        // A missing attribute takes the default; for example, a sticker with only x="0.2" becomes
        // (0.2, 0.5, 0.5, 0).
        return value == null ? defaultValue : Float.parseFloat(value);
    }
}
