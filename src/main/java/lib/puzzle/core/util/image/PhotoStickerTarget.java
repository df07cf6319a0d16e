package lib.puzzle.core.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.view.sticker.StickerView2;

/**
 * Loads a puzzle photo into its free-mode sticker, at most as large as the screen's shorter side.
 */
public class PhotoStickerTarget extends CustomTarget<Bitmap> {
    private final StickerView2 mSticker;

    public PhotoStickerTarget(Context context, StickerView2 sticker) {
        super(maxSize(context), maxSize(context));
        mSticker = sticker;
    }

    private static int maxSize(Context context) {
        return Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
    }

    public StickerView2 getSticker() {
        return mSticker;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        mSticker.setBitmap(resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // Glide may reuse the old bitmap from now on.
        mSticker.setBitmap(null);
    }
}
