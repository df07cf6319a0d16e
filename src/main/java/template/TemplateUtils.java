/*
 * Classifies collage templates: a template is treated as a border template exactly when it is
 * non-null and its description is non-empty.
 */
package template;

import android.text.TextUtils;

import com.prisario.photoeditor.myview.layout.bean.LayoutItem;

/**
 * Questions about collage templates.
 */
public class TemplateUtils {

    /**
     * A border template is a grid of cells described by their rectangles, so padding, spacing and
     * corner radius apply between its cells.
     */
    public static boolean isBorderTemplate(LayoutItem template) {
        return template != null && !TextUtils.isEmpty(template.getDescription());
    }
}
