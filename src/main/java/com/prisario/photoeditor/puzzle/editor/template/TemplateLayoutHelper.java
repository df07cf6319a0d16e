/*
 * Maps a photo count to its available grid templates and builds the chosen one from an XML asset.
 * getTemplateCount and getTemplateName give the names to offer, and getPreviewPath points at each
 * preview image. loadTemplate parses the asset and turns the named entry into a TemplateLayout
 * with one cell per item tag.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * The grid templates, named "count_index" (1 to 9 photos), read from
 * assets/puzzle/templates.xml; each has a preview picture in assets/puzzle/template/.
 */
public class TemplateLayoutHelper {
    /**
     * The number of templates for 1 to 9 photos; it must match templates.xml.
     */
    private static final int[] TEMPLATE_COUNTS = {1, 2, 2, 2, 1, 2, 1, 1, 1};

    public static int getTemplateCount(int photoCount) {
        // Counts outside 1 to 9 give 0 templates; for example, 3 photos read TEMPLATE_COUNTS[2],
        // which is 2.
        return photoCount < 1 || photoCount > TEMPLATE_COUNTS.length ? 0 : TEMPLATE_COUNTS[photoCount - 1];
    }

    public static String getTemplateName(int photoCount, int index) {
        // For example, (3, 1) gives "3_1".
        return photoCount + "_" + index;
    }

    public static String getPreviewPath(int photoCount, int index) {
        // An android_asset URL, so the preview loads directly from the app's assets.
        return "file:///android_asset/puzzle/template/" + getTemplateName(photoCount, index) + ".png";
    }

    /**
     * The named template, or null when there is none.
     */
    public static TemplateLayout loadTemplate(Context context, String name) {
        try (InputStream in = context.getAssets().open("puzzle/templates.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Stays null until the matching template tag is seen, so item tags of earlier
            // templates are ignored.
            TemplateLayout layout = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "template".equals(parser.getName())
                        && name.equals(parser.getAttributeValue(null, "name"))) {
                    // A missing or non-numeric rowCount or columnCount throws, and the catch turns
                    // that into a null result.
                    layout = new TemplateLayout(Integer.parseInt(parser.getAttributeValue(null, "rowCount")),
                            Integer.parseInt(parser.getAttributeValue(null, "columnCount")));
                } else if (type == XmlPullParser.START_TAG && layout != null && "item".equals(parser.getName())) {
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, 0);
                    // The four cell attributes are passed on as the raw attribute strings.
                    params.setRow(parser.getAttributeValue(null, "row"));
                    params.setColumn(parser.getAttributeValue(null, "column"));
                    params.setRowSpan(parser.getAttributeValue(null, "rowSpan"));
                    params.setColumnSpan(parser.getAttributeValue(null, "columnSpan"));
                    layout.getLayoutParams().add(params);
                } else if (type == XmlPullParser.END_TAG && layout != null && "template".equals(parser.getName())) {
                    // Returns at the first closing template tag after the match, so only that
                    // entry's items are kept.
                    return layout;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no template has the name, the asset can't be read, or parsing fails.
        return null;
    }
}
