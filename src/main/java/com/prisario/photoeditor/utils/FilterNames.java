/*
 * Turns a group name into a string resource key and looks it up by name at run time, so no table
 * of groups is needed.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Shown names of the resource groups (sticker, background and filter groups). A group's name, as
 * the server or the asset list gives it, is looked up as the string "group_" + the name in lower
 * case with other characters as '_'; without such a string the name is shown as it is.
 */
public class FilterNames {

    public static String getLocalizedFilterName(Context context, String name) {
        // The pattern "[^a-z0-9]+" folds each run of other characters into one '_', so "Love &
        // Heart" becomes group_love_heart.
        String key = "group_" + name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "_");
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier returns 0 when no string of that name exists, so the raw name is the
        // fallback.
        return id == 0 ? name : context.getString(id);
    }
}
