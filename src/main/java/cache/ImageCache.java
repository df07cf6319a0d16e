/*
 * Drops Glide's in-memory bitmaps through the application context from ActivityMonitor; when no
 * application is available yet, clear does nothing.
 */
package cache;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.lb.library.ActivityMonitor;

/**
 * The memory the editors hold for decoded pictures (Glide's memory cache). An editor clears it
 * when it closes.
 */
public class ImageCache {

    /** Frees the decoded pictures; call on the main thread. */
    public static void clear() {
        Context context = ActivityMonitor.getInstance().getApplication();
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }
}
