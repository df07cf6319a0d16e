/*
 * Holds named bitmaps in one static map. release empties the map under the class lock, which drops
 * only the map's references.
 */
package core.lib.common;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps shared by the editor's tools while the editor is open; released when it closes.
 */
public class SharedResources {
    private static final Map<String, Bitmap> BITMAPS = new HashMap<>();

    public static synchronized void release() {
        BITMAPS.clear();
    }
}
