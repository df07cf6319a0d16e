/*
 * Lazily creates one shared instance whose release clears Glide's memory cache.
 */
package lib.base.core;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Frees the memory held for decoded pictures once a picture-heavy screen closes.
 */
public class ResourceManager {

    private static ResourceManager sInstance;
    private final Context mContext;

    private ResourceManager(Context context) {
        // Keeps only the application context, so the singleton never holds on to the activity that
        // created it.
        mContext = context.getApplicationContext();
    }

    public static ResourceManager get(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceManager(context);
        }
        return sInstance;
    }

    public void release() {
        Glide.get(mContext).clearMemory();
    }
}
