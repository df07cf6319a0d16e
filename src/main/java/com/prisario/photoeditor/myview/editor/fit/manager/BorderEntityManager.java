/*
 * Builds the fixed list of twelve border styles once in a process-wide singleton. Every caller
 * gets the same list object.
 */
package com.prisario.photoeditor.myview.editor.fit.manager;

import android.content.Context;

import com.prisario.photoeditor.myview.editor.fit.entity.BorderEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The border styles offered by the fit tool, named border_1 to border_12 on the resource server.
 */
public class BorderEntityManager {
    private static final int COUNT = 12;
    private static BorderEntityManager sInstance;
    private final List<BorderEntity> borderEntityList = new ArrayList<>();

    private BorderEntityManager() {
        // Counts from 1, so the names run border_1 to border_12, matching the server files.
        for (int i = 1; i <= COUNT; i++) {
            borderEntityList.add(new BorderEntity("border_" + i));
        }
    }

    public static synchronized BorderEntityManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BorderEntityManager();
        }
        return sInstance;
    }

    public List<BorderEntity> getBorderEntityList() {
        // Returns the shared list itself, so any change a caller makes is seen by every other
        // caller.
        return borderEntityList;
    }
}
