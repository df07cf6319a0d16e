/*
 * Generates grid templates for a photo count instead of reading them from resources. describe
 * builds the cell strings, parseCells turns a string into rectangles, and drawIcon renders and
 * caches a preview image for each. getLayoutItems ties these together and keeps each count's list
 * for the life of the singleton. An item's index and title come from its position in describe's
 * ordered output, so that order must stay stable for stored indexes to keep meaning.
 */
package com.prisario.photoeditor.myview.layout.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.prisario.photoeditor.myview.layout.bean.LayoutCount;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;
import com.prisario.photoeditor.utils.BitmapSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The grid collage templates for each photo count. A template's description holds its cells as
 * "left,top,right,bottom;..." fractions of the collage ({@link #parseCells}); its icon is a small
 * drawing of the cells, written once to the cache folder. The lists are kept, so the same
 * LayoutItem objects come back for a count.
 */
public class LayoutProvider {

    /**
     * No row or column of a template holds more than this many photos.
     */
    private static final int MAX_IN_LINE = 6;
    private static LayoutProvider sInstance;

    private final Context context;
    private final Map<LayoutCount, List<LayoutItem>> cache = new EnumMap<>(LayoutCount.class);

    private LayoutProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LayoutProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LayoutProvider(context);
        }
        return sInstance;
    }

    public synchronized List<LayoutItem> getLayoutItems(LayoutCount layoutCount) {
        List<LayoutItem> list = cache.get(layoutCount);
        if (list == null) {
            // The enum's constant order gives the photo count: its first constant means one photo.
            int count = layoutCount.ordinal() + 1;
            list = new ArrayList<>();
            int index = 0;
            for (String description : describe(count)) {
                LayoutItem item = new LayoutItem();
                item.setIndex(index);
                item.setTitle(count + "_" + index);
                item.setDescription(description);
                item.setIcon(drawIcon(count + "_" + index, parseCells(description)));
                list.add(item);
                index++;
            }
            cache.put(layoutCount, list);
        }
        return list;
    }

    /** The cells of a template, as fractions (0 to 1) of the collage. */
    public static List<RectF> parseCells(String description) {
        List<RectF> cells = new ArrayList<>();
        // Each cell needs four comma-separated numbers; a malformed cell throws while parsing.
        for (String cell : description.split(";")) {
            String[] v = cell.split(",");
            cells.add(new RectF(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]), Float.parseFloat(v[3])));
        }
        return cells;
    }

    /**
     * Rows of photos (rows holding as even a number of photos as can be, the extra photos first
     * in the upper or in the lower rows), the same as columns, and for three or more photos one
     * large photo over (or beside) a row of the others.
     */
    private static Set<String> describe(int count) {
        Set<String> set = new LinkedHashSet<>();
        for (int rows = 1; rows <= Math.min(count, MAX_IN_LINE); rows++) {
            // The rounded-up quotient is the fullest row's size. For example, 13 photos in 2 rows
            // would need a row of 7, so that row count is skipped.
            if ((count + rows - 1) / rows > MAX_IN_LINE) {
                continue;
            }
            for (int extraFirst = 0; extraFirst < 2; extraFirst++) {
                int[] perRow = new int[rows];
                for (int r = 0; r < rows; r++) {
                    // count % rows rows get one extra photo, placed either in the first rows or in
                    // the last ones. For 3 photos in 2 rows this gives [1,2] or [2,1].
                    boolean extra = extraFirst == 1 ? r < count % rows : r >= rows - count % rows;
                    perRow[r] = count / rows + (extra ? 1 : 0);
                }
                // The same split is added both as rows and as columns. LinkedHashSet drops repeats
                // while keeping the first order. For 3 photos, one column of three and three rows
                // of one produce identical strings, so only one is kept.
                set.add(lines(perRow, false));
                set.add(lines(perRow, true));
            }
        }
        if (count >= 3 && count - 1 <= MAX_IN_LINE) {
            // The large-photo layout is one line holding one photo over a line of the rest. It is
            // added only when those photos fit on one line.
            set.add(lines(new int[]{1, count - 1}, false));
            set.add(lines(new int[]{1, count - 1}, true));
        }
        return set;
    }

    private static String lines(int[] perLine, boolean columns) {
        StringBuilder sb = new StringBuilder();
        for (int l = 0; l < perLine.length; l++) {
            for (int i = 0; i < perLine[l]; i++) {
                // a runs across lines and b across the photos in a line, both as fractions of 1.
                // With columns false, a is vertical and b horizontal; columns true swaps them.
                float a0 = (float) l / perLine.length;
                float a1 = (float) (l + 1) / perLine.length;
                float b0 = (float) i / perLine[l];
                float b1 = (float) (i + 1) / perLine[l];
                if (sb.length() > 0) {
                    sb.append(';');
                }
                if (columns) {
                    sb.append(a0).append(',').append(b0).append(',').append(a1).append(',').append(b1);
                } else {
                    sb.append(b0).append(',').append(a0).append(',').append(b1).append(',').append(a1);
                }
            }
        }
        return sb.toString();
    }

    private String drawIcon(String name, List<RectF> cells) {
        File file = new File(context.getCacheDir(), "collage_layout/" + name + ".png");
        // An existing file is reused as it is, so icons are drawn only once per cache folder.
        if (!file.exists()) {
            int size = 96;
            int gap = 4;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.GRAY);
            for (RectF c : cells) {
                // Each cell shrinks by 2px on every side, leaving a 4px gap between neighbours on
                // the 96px icon.
                canvas.drawRect(c.left * size + gap / 2f, c.top * size + gap / 2f, c.right * size - gap / 2f, c.bottom * size - gap / 2f, paint);
            }
            file.getParentFile().mkdirs();
            BitmapSaver.saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG, true);
        }
        return file.getAbsolutePath();
    }
}
