/*
 * Holds a grid size plus one cell position per photo; TemplateLayoutHelper fills it in while it
 * parses the template asset.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import java.util.ArrayList;
import java.util.List;

/**
 * One grid template: its rows and columns and the cell of each photo, in photo order.
 */
public class TemplateLayout {
    private final int mRowCount;
    private final int mColumnCount;
    /**
     * Entry i is the cell of photo i. getLayoutParams returns this live list, and the loader adds
     * to it directly.
     */
    private final List<TableLayout.LayoutParams> mLayoutParams = new ArrayList<>();

    TemplateLayout(int rowCount, int columnCount) {
        mRowCount = rowCount;
        mColumnCount = columnCount;
    }

    public int getRowCount() {
        return mRowCount;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public List<TableLayout.LayoutParams> getLayoutParams() {
        return mLayoutParams;
    }
}
