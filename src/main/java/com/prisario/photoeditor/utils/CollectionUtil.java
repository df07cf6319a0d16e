/*
 * Null-tolerant emptiness check: a null collection counts as empty, so callers need no separate
 * null test.
 */
package com.prisario.photoeditor.utils;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
