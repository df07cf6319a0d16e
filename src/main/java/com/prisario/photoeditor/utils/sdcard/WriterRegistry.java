/*
 * A single process-wide list of WriteListener objects. An add skips an entry that is already
 * present, so a listener appears at most once. Every access locks the single instance. The
 * interface declares no methods, so the registry only records who is registered.
 */
package com.prisario.photoeditor.utils.sdcard;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the screens that want to hear about the SD card write state (the camera and
 * the settings). A screen adds its listener when it is built and removes it when it goes.
 */
public class WriterRegistry {

    /** Marks a listener of the SD card write state. */
    public interface WriteListener {
    }

    private static final WriterRegistry sInstance = new WriterRegistry();
    private final List<WriteListener> mListeners = new ArrayList<>();

    public static WriterRegistry getInstance() {
        return sInstance;
    }

    public synchronized void addListener(WriteListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeListener(WriteListener listener) {
        // Removing a listener that is not present leaves the list unchanged.
        mListeners.remove(listener);
    }

    public synchronized void clearListeners() {
        mListeners.clear();
    }
}
