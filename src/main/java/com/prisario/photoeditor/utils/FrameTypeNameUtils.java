/*
 * Resolves a frame type to its shown name by building a string resource name and looking it up at
 * run time, falling back to the given text.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Display names of frame types and resource groups: the string resource "type_name_" plus the
 * lower-case type (non-letters as '_'), or the type itself when there is no such string.
 */
public class FrameTypeNameUtils {

    public static String getTypeName(Context context, String type) {
        // This pattern has no '+', so each character is replaced on its own: "Love & Heart" gives
        // type_name_love___heart, with three underscores.
        String key = "type_name_" + type.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]", "_");
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? type : context.getString(id);
    }
}
