/*
 * All network work runs on one single-thread executor, so the catalogue fetch and each pack
 * download run one after another in submission order, and a pack stays in state 1 until the tasks
 * ahead of it finish. The state and listener maps are guarded by the class lock. Listener calls
 * are posted to the main thread and look the listener up at delivery time, so a listener
 * registered later for the same location receives the remaining events.
 */
package com.prisario.camera.watermark;

import com.lb.library.ActivityMonitor;
import com.lb.library.MainHandler;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadUrls;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import network.HttpRequestHandler;

/**
 * Downloads the watermark catalogue (config.json) and the watermark packs (name.zip) into the app's
 * watermark folder, and keeps each pack's state: 0 not downloaded, 1 waiting, 2 downloading,
 * 3 downloaded. Download events reach the listener registered for the pack's name on the main
 * thread, with the location "type/name".
 */
public class WatermarkManager {
    private static final String BASE_URL = "https://content.example/watermark/";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Map<String, Integer> STATES = new HashMap<>();
    private static final Map<String, DownloadListener> LISTENERS = new HashMap<>();
    private static final Map<String, Integer> UNZIP_POSITIONS = new HashMap<>();

    public static String getWatermarkDir() {
        // Created on every call if absent; the app's files folder is reached through
        // ActivityMonitor.
        File dir = new File(ActivityMonitor.getInstance().getApplication().getFilesDir(), "watermark");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getConfigPath() {
        return getWatermarkDir() + "/config.json";
    }

    public static String getZipPath(WaterMarkInfo info) {
        return info == null ? null : getWatermarkDir() + "/" + info.getName() + ".zip";
    }

    /** Fetches the catalogue again; StickerConfigEvent tells whether it worked. */
    public static void init() {
        EXECUTOR.execute(() -> {
            Boolean ok = execute(new FileDownloadTask(DownloadUrls.resolve(BASE_URL + "config.json"), getConfigPath(), "config.json"));
            EventBus.getDefault().post(new StickerConfigEvent(ok != null && ok));
        });
    }

    public static synchronized int getDownloadState(String name, String type) {
        // A zip on disk counts as downloaded whatever the stored state says; unknown locations
        // read as 0.
        if (new File(getWatermarkDir() + "/" + name + ".zip").exists()) {
            return 3;
        }
        Integer state = STATES.get(type + "/" + name);
        return state == null ? 0 : state;
    }

    public static synchronized void registerDownloadListener(String name, String type, DownloadListener listener) {
        LISTENERS.put(type + "/" + name, listener);
    }

    public static synchronized void saveUnzipPosition(String name, int position) {
        UNZIP_POSITIONS.put(name, position);
    }

    public static synchronized int getUnzipPosition(String name) {
        Integer position = UNZIP_POSITIONS.get(name);
        // -1 when no position was saved for that name; this map is keyed by name alone, unlike the
        // type/name keys of the other maps.
        return position == null ? -1 : position;
    }

    public static void startDownload(final String name, final String type, DownloadListener listener) {
        final String location = type + "/" + name;
        synchronized (WatermarkManager.class) {
            // Listener and waiting state are set under the lock before the task is queued, so
            // getDownloadState already reports 1 when this returns.
            LISTENERS.put(location, listener);
            STATES.put(location, 1);
        }
        EXECUTOR.execute(() -> {
            setState(location, 2);
            notifyListener(location, true, 0);
            Boolean ok = execute(new FileDownloadTask(DownloadUrls.resolve(BASE_URL + name + ".zip"),
                    getWatermarkDir() + "/" + name + ".zip", name + ".zip"));
            // A null result from the task counts as failure; the pack goes back to 0 and the
            // listener gets result 1.
            final boolean done = ok != null && ok;
            setState(location, done ? 3 : 0);
            notifyListener(location, false, done ? 0 : 1);
        });
    }

    private static synchronized void setState(String location, int state) {
        STATES.put(location, state);
    }

    private static synchronized DownloadListener listener(String location) {
        return LISTENERS.get(location);
    }

    /** On the main thread: the start, or the end with its result (0 success). */
    private static void notifyListener(final String location, final boolean start, final int result) {
        MainHandler.getInstance().post(() -> {
            // Looked up on the main thread at delivery, not when posted; with no listener the
            // event is dropped.
            DownloadListener listener = listener(location);
            if (listener == null) return;
            if (start) {
                listener.onDownloadStart(location);
            } else {
                listener.onDownloadEnd(location, result);
            }
        });
    }

    /** Runs one request on the calling thread. */
    private static <T> T execute(HttpRequestHandler<T> handler) {
        handler.onStart();
        HttpURLConnection connection = null;
        try {
            // A task cancelled before start never opens a connection, though onFinish still runs
            // in the finally block.
            if (handler.isCanceled()) return handler.onCanceled();
            connection = (HttpURLConnection) new URL(handler.getUrl()).openConnection();
            handler.configureConnection(connection);
            return handler.handleResponse(handler.getUrl(), connection);
        } catch (Exception e) {
            // Any exception, including a failed cast or a malformed URL, is handed to the handler,
            // whose onError decides the returned value.
            return handler.onError(e);
        } finally {
            if (connection != null) connection.disconnect();
            handler.onFinish();
        }
    }
}
