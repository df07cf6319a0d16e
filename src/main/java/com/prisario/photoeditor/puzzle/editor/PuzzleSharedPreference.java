/*
 * Reads and writes the puzzle editor's choices in a private preferences file named
 * "puzzle_preference". Every setter writes with apply(), which updates memory at once and writes
 * to disk in the background, so a getter called right after a setter already sees the new value.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;

/**
 * The puzzle editor's remembered choices: template or free mode, the template per photo count,
 * the border width, the free-mode background and the bundled sticker names.
 */
public class PuzzleSharedPreference {

    private final SharedPreferences mPreferences;

    public PuzzleSharedPreference(Context context) {
        mPreferences = context.getSharedPreferences("puzzle_preference", Context.MODE_PRIVATE);
    }

    /**
     * 0 is the template controller, anything else the free controller.
     */
    public int getControllerType() {
        // Defaults to 0, so the template controller is used until another type is stored.
        return mPreferences.getInt("controller_type", 0);
    }

    public void setControllerType(int type) {
        mPreferences.edit().putInt("controller_type", type).apply();
    }

    /**
     * Null until a background has been chosen.
     */
    public String getFreeBackground() {
        return mPreferences.getString("free_background", null);
    }

    public void setFreeBackground(String background) {
        mPreferences.edit().putString("free_background", background).apply();
    }

    public int getTableStroke() {
        // Stores an index (0 by default), not a width in pixels.
        return mPreferences.getInt("table_stroke", 0);
    }

    public void setTableStroke(int index) {
        mPreferences.edit().putInt("table_stroke", index).apply();
    }

    public int getTemplateIndex(int photoCount) {
        // Each photo count has its own key; for example, 4 photos read "template_index_4", and
        // counts never stored default to template 0.
        return mPreferences.getInt("template_index_" + photoCount, 0);
    }

    public void setTemplateIndex(int photoCount, int index) {
        mPreferences.edit().putInt("template_index_" + photoCount, index).apply();
    }

    public void saveStickers(List<String> stickers) {
        // The names are stored as a single comma-separated string.
        mPreferences.edit().putString("stickers", TextUtils.join(",", stickers)).apply();
    }
}
