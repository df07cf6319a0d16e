/*
 * Wraps Glide calls with fixed options: plain loads into image views, a bitmap load of a puzzle
 * photo through an edit transformation, and loads of free-mode backgrounds from the app's assets
 * or from a file. Each call starts its own Glide request.
 */
package lib.editor.core.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.view.sticker.StickerView;

import lib.puzzle.core.util.image.ImageTransformation;

/**
 * Loads pictures into image views through Glide.
 */
public class ImageDisplayHelper {
    /**
     * Folder of the free-mode backgrounds in the app's bundled assets; a name plus ".png"
     * completes the path.
     */
    private static final String FREE_ASSETS = "file:///android_asset/puzzle/free/";

    /**
     * Shows {@code model} (a path, uri, bitmap or resource id) in {@code imageView}.
     */
    public static void display(ImageView imageView, Object model) {
        // Glide picks the loader from the model's type.
        Glide.with(imageView.getContext()).load(model).into(imageView);
    }

    /**
     * Loads a puzzle photo with its edits into the target; nothing happens without a target. The
     * edits change in place, so no edited result is cached.
     */
    public static void load(Context context, Target<Bitmap> target, String path, ImageTransformation transformation) {
        if (target == null) {
            return;
        }
        // The memory cache is skipped and only the source data goes to disk, so each load reruns
        // the transformation on the current edits.
        Glide.with(context).asBitmap().load(path).transform(transformation)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA).into(target);
    }

    public static void loadTemplateThumb(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public static void loadDrawable(ImageView imageView, int resId) {
        Glide.with(imageView.getContext()).load(resId).into(imageView);
    }

    /**
     * The bundled picture of a free-mode background, by name.
     */
    public static void loadBackgroundThumb(ImageView imageView, String name) {
        // Crops the picture to fill the view while keeping its aspect ratio.
        Glide.with(imageView.getContext()).load(FREE_ASSETS + name + ".png").centerCrop().into(imageView);
    }

    /**
     * Sets the free-mode background: a bundled one by name, or a file by its absolute path.
     */
    public static void loadStickerBackground(StickerView stickerView, String name, RequestListener<Drawable> listener) {
        // A name starting with "/" is taken as an absolute file path. The name must not be null.
        String model = name.startsWith("/") ? name : FREE_ASSETS + name + ".png";
        Glide.with(stickerView).load(model).centerCrop().listener(listener)
                .into(new CustomViewTarget<StickerView, Drawable>(stickerView) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // The drawable becomes the sticker view's background rather than its
                        // image.
                        view.setBackground(resource);
                    }

                    // A failed load leaves the current background in place; the listener still
                    // hears of the failure.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        // When Glide clears the request, the view drops the drawable so it is not
                        // drawn after being reused. The placeholder is null when none is set.
                        view.setBackground(placeholder);
                    }
                });
    }
}
