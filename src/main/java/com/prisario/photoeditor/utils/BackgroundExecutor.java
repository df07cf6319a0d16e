/*
 * Hands out three lazily created, process-wide executors and offers loadGallery as a ready-made
 * task on the general pool. Each getter creates its pool on first use under the class lock, so
 * concurrent first calls share one instance. The pools are never shut down and live for the whole
 * process.
 */
package com.prisario.photoeditor.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread: a shared pool for general tasks, one worker for tasks that must run
 * in submission order, and a pool of its own for downloads so they do not hold up other work.
 * Subclasses add pools of their own (see {@link SyncExecutor}).
 */
public class BackgroundExecutor {

    /**
     * Told on the UI thread when {@link #loadGallery} has finished loading the gallery.
     */
    public interface BackgroundCallback {
        void onLoadEnd();
    }

    private static ExecutorService sExecutor;
    private static ExecutorService sSerialExecutor;
    private static ExecutorService sDownloadExecutor;

    public static void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    /**
     * execute goes through this getter, so the first execute call also creates the pool.
     */
    public static Executor getExecutor() {
        synchronized (BackgroundExecutor.class) {
            if (sExecutor == null) {
                // The pool gets at least two threads, otherwise one per core: 1 core gives 2
                // threads and 8 cores give 8.
                sExecutor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
            }
            return sExecutor;
        }
    }

    public static Executor getSerialExecutor() {
        synchronized (BackgroundExecutor.class) {
            if (sSerialExecutor == null) {
                sSerialExecutor = Executors.newSingleThreadExecutor();
            }
            return sSerialExecutor;
        }
    }

    public static Executor getDownloadExecutor() {
        synchronized (BackgroundExecutor.class) {
            if (sDownloadExecutor == null) {
                // At most three downloads run at once; further ones wait in the pool's queue.
                sDownloadExecutor = Executors.newFixedThreadPool(3);
            }
            return sDownloadExecutor;
        }
    }

    /**
     * Loads the device's images into the gallery database off the UI thread, then calls
     * {@code callback.onLoadEnd()} on the UI thread, where the callback reads them.
     */
    public static void loadGallery(final BackgroundCallback callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                media.MediaLoader.getInstance().syncNow();
                // The callback is posted only after syncNow returns. If syncNow throws, onLoadEnd
                // is never called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadEnd();
                    }
                });
            }
        });
    }
}
