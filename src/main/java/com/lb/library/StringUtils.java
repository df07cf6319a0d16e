/*
 * Compares strings without failing on null; when a is non-null, String.equals decides, so a null b
 * gives false.
 */
package com.lb.library;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
