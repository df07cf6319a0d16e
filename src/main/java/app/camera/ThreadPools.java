/*
 * Holds three lazily built single-thread executors, plus helpers that submit background work. The
 * getters create their executor once under a lock on BackgroundExecutor.class, while the execute
 * methods hand tasks to BackgroundExecutor's own executors. loadLatestPhotoPath looks up the
 * newest image path in the storage folder on such a task and reports it to the listener.
 */
package app.camera;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import folder.FolderIdResolver;

import app.gallery.db.MediaDbManager;

import storage.AppContext;

import com.prisario.photoeditor.utils.BackgroundExecutor;
import concurrent.DiscardingExecutorQueue;
import concurrent.NamedThreadFactory;

public class ThreadPools {
    private static Executor ioExecutor;
    private static Executor serialExecutor;
    private static Executor defaultExecutor;
    public static Executor getIoExecutor() {
        if (ioExecutor == null) {
            synchronized (BackgroundExecutor.class) {
                if (ioExecutor == null) {
                    // One core thread and an unbounded queue, so tasks wait rather than being
                    // rejected, with threads from a factory named "l-io".
                    ioExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), new NamedThreadFactory("l-io"));
                }
            }
        }
        return ioExecutor;
    }

    public static void executeIo(Runnable runnable) {
        BackgroundExecutor.getExecutor().execute(runnable);
    }

    public static void loadLatestPhotoPath(LoadEndListener listener) {
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                int folderId = FolderIdResolver.getFolderId(AppContext.getStoragePath());
                String path = MediaDbManager.getInstance().getLatestImagePath(folderId);
                // The listener is called on the background thread; with a null listener the lookup
                // still runs and the result is dropped.
                if (listener != null) {
                    listener.onLoadEnd(path);
                }
            }
        });
    }

    public static void executeSerial(Runnable runnable) {
        BackgroundExecutor.getSerialExecutor().execute(runnable);
    }

    public static Executor getSerialExecutor() {
        if (serialExecutor == null) {
            synchronized (BackgroundExecutor.class) {
                if (serialExecutor == null) {
                    // One thread with no idle keep-alive, backed by a DiscardingExecutorQueue; the
                    // default executor below is built the same way.
                    serialExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new DiscardingExecutorQueue());
                }
            }
        }
        return serialExecutor;
    }

    public static void executeDefault(Runnable runnable) {
        BackgroundExecutor.getExecutor().execute(runnable);
    }

    public static Executor getDefaultExecutor() {
        if (defaultExecutor == null) {
            synchronized (BackgroundExecutor.class) {
                if (defaultExecutor == null) {
                    defaultExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new DiscardingExecutorQueue());
                }
            }
        }
        return defaultExecutor;
    }

    /** Builds the three executors up front, so the camera screen's first tasks do not wait for it. */
    public static void initExecutors(Context context) {
        getIoExecutor();
        getSerialExecutor();
        getDefaultExecutor();
    }

    public interface LoadEndListener {
        void onLoadEnd(String path);
    }
}
