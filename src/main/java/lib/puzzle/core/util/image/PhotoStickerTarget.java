/*
 * A Glide target that hands each loaded bitmap to one PhotoSticker and takes it away again when
 * Glide clears the load.
 */
package lib.puzzle.core.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.view.sticker.PhotoSticker;

/**
 * Loads a puzzle photo into its free-mode sticker, at most as large as the screen's shorter side.
 */
public class PhotoStickerTarget extends CustomTarget<Bitmap> {
    private final PhotoSticker mSticker;

    public PhotoStickerTarget(Context context, PhotoSticker sticker) {
        // The width and height asked of Glide are both the screen's shorter side, e.g. 1080 on a
        // 1080 by 2340 screen.
        super(maxSize(context), maxSize(context));
        mSticker = sticker;
    }

    /**
     * Read from the display metrics on each call, so the current orientation's width and height
     * are compared.
     */
    private static int maxSize(Context context) {
        return Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    }

    public PhotoSticker getSticker() {
        return mSticker;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // The sticker holds Glide's own bitmap, not a copy made here, which is why onLoadCleared
        // must take it back.
        mSticker.setBitmap(resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // Glide may reuse the old bitmap from now on.
        mSticker.setBitmap(null);
    }
}
