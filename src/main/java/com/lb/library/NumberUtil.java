/*
 * Parses text to an int and falls back to a default.
 */
package com.lb.library;

/**
 * Number parsing.
 */
public class NumberUtil {

    /**
     * The int value of the text, or {@code defaultValue} when it is not a number.
     */
    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
