/*
 * Builds the fixed list of six downloadable brush styles once and shares it through a lazily
 * created singleton. For style N the folder is the download directory plus "Brush/brush_N", the
 * zip is saved beside it as that path plus ".zip", and both the zip url and the thumbnail are
 * named relative to the resource server.
 */
package com.prisario.photoeditor.view.draw;

import android.content.Context;

import com.prisario.photoeditor.model.download.DownloadUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * The brush styles the bitmap pen offers. They are downloaded from the resource server as
 * "brush/brush_N.zip" (thumbnail "brush/brush_N.png") and unpacked under the download folder.
 */
public class DrawBitmapManager {

    private static final int STYLE_COUNT = 6;
    private static DrawBitmapManager instance;

    private final List<BitmapPenStyle> bitmapStyles = new ArrayList<>();

    private DrawBitmapManager() {
        for (int i = 1; i <= STYLE_COUNT; i++) {
            String name = "brush_" + i;
            String path = DownloadUrls.downloadDir + "Brush/" + name;
            bitmapStyles.add(new BitmapPenStyle(path, DownloadUrls.resourceBaseUrl + "brush/" + name + ".zip",
                    path + ".zip", "brush/" + name + ".png"));
        }
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot create two
     * instances. The Context is not used.
     */
    public static synchronized DrawBitmapManager getInstance(Context context) {
        if (instance == null) {
            instance = new DrawBitmapManager();
        }
        return instance;
    }

    /**
     * This is the shared list itself, so a change made by one caller is seen by all of them.
     */
    public List<BitmapPenStyle> getBitmapStyles() {
        return bitmapStyles;
    }
}
