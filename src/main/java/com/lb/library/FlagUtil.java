/*
 * Bit-flag test that is true only when every bit of flag is set in flags, so 0b0110 has 0b0100 but
 * not 0b0101.
 */
package com.lb.library;

/**
 * Bit flags.
 */
public class FlagUtil {

    /**
     * Whether every bit of {@code flag} is set in {@code flags}.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
