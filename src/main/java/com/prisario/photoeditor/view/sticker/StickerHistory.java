/*
 * Updates the recently used stickers kept as JSON in CameraPrefs: add parses the stored list,
 * moves the given path to the front, trims the list and writes it back.
 */
package com.prisario.photoeditor.view.sticker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisario.photoeditor.entity.DefaultSticker;
import com.prisario.photoeditor.utils.CameraPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently used stickers the sticker picker lists under "Recent": the newest first, seven at
 * most, kept in {@link CameraPrefs} as JSON.
 */
public class StickerHistory {

    private static final int MAX_COUNT = 7;

    public static void add(String path) {
        List<DefaultSticker> recent = new ArrayList<>();
        String json = CameraPrefs.getInstance().getRecentlyStickerJson();
        // The stored value "0" means no list has been saved yet, so the list starts empty.
        if (!json.equals("0")) {
            recent.addAll(new Gson().<List<DefaultSticker>>fromJson(json, new TypeToken<ArrayList<DefaultSticker>>() {
            }.getType()));
        }
        DefaultSticker sticker = new DefaultSticker();
        sticker.setType(1);
        sticker.setPath(path);
        // Removing an equal entry first keeps a path from appearing twice, with equality as
        // DefaultSticker defines it. Example: a list of seven other paths grows to eight here and
        // then loses its last entry.
        recent.remove(sticker);
        recent.add(0, sticker);
        if (recent.size() > MAX_COUNT) {
            recent.remove(MAX_COUNT);
        }
        CameraPrefs.getInstance().setRecentlyStickerJson(new Gson().toJson(recent));
    }
}
