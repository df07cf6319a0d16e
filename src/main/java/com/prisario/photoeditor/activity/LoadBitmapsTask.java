/*
 * Background half of the initial load: decodes each passed-in photo into a bitmap through Glide,
 * wraps it in a freestyle item and adds it to the shared list, then hands off to the UI thread.
 */
package com.prisario.photoeditor.activity;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;

import java.util.List;
import java.util.concurrent.ExecutionException;

class LoadBitmapsTask implements Runnable {
    final FreestyleActivity activity;
    final List loadedItems;

    LoadBitmapsTask(FreestyleActivity activity, List loadedItems) {
        this.activity = activity;
        this.loadedItems = loadedItems;
    }

    @Override
    public void run() {
        for(int i = 0; i < this.activity.photos.size(); ++i) {
            final String path = this.activity.photos.get(i).getPath();

            try {
                // submit().get() blocks this worker until decoding ends; the size target is 640 x
                // 640, the memory cache is skipped and the disk cache stores both source and
                // result.
                Bitmap bitmap = Glide.with(this.activity).asBitmap().load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(640, 640).submit().get();
                this.loadedItems.add(new FreestyleItem(this.activity, bitmap, this.activity.photos.get(i)));
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }

        // This runs even if every load failed, so the view still gets the list and processing is
        // ended.
        this.activity.runOnUiThread(new PostToUiRunnable(this));
    }
}
