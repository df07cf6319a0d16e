/*
 * Starts one shared HandlerThread named "PanoramaRealtimeRenderer" on first creation and hands out
 * its Looper; getInstance(false) never creates and returns null until some getInstance(true) call
 * has.
 */
package app.camera;

import android.os.HandlerThread;
import android.os.Looper;

public class PanoramaRenderThread {
    private static volatile PanoramaRenderThread INSTANCE = null;
    private static HandlerThread renderThread;

    private PanoramaRenderThread() {
        renderThread = new HandlerThread("PanoramaRealtimeRenderer");
        // Started here, before any caller can ask for its looper.
        renderThread.start();
    }

    public static PanoramaRenderThread getInstance(boolean create) {
        if (INSTANCE == null && create) {
            synchronized (PanoramaRenderThread.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PanoramaRenderThread();
                }
            }
        }
        return INSTANCE;
    }

    public Looper getLooper() {
        return renderThread.getLooper();
    }
}
