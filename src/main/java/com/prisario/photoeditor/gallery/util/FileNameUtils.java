/*
 * Checks user-typed names against the characters that file names reject, and formats counts with
 * the default locale's grouping. Both methods are stateless.
 */
package com.prisario.photoeditor.gallery.util;

import java.text.NumberFormat;

/**
 * Helpers for names the user types (albums, searches) and for counts shown in lists.
 */
public class FileNameUtils {

    private static final String INVALID = "\\/:*?\"<>|";

    /** The characters of the text that a file name cannot hold, or "" when there are none. */
    public static String findInvalidChars(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each bad character is reported once, in the order it first appears, so "a:b:c?"
            // gives ":?". A null text would throw.
            if (INVALID.indexOf(c) >= 0 && sb.indexOf(String.valueOf(c)) < 0) sb.append(c);
        }
        return sb.toString();
    }

    /** The count with the locale's grouping, e.g. "1,234". */
    public static String formatCount(int count) {
        return NumberFormat.getInstance().format(count);
    }
}
