/*
 * A static key-value store shared across the process and guarded by the class lock. A value stays
 * until get(key, true) or clear removes it, and putting under an existing key replaces the old
 * value.
 */
package com.lb.library;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one screen to the next in memory, under a key, instead of through Intent
 * extras (bitmaps and long lists).
 */
public class DataHolder {

    private static final Map<String, Object> sData = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        sData.put(key, value);
    }

    /**
     * @param remove whether the entry is dropped as it is read
     */
    public static synchronized Object get(String key, boolean remove) {
        // Returns null both for a missing key and for a key stored with null.
        return remove ? sData.remove(key) : sData.get(key);
    }

    public static synchronized void clear() {
        sData.clear();
    }
}
