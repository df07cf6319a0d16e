/*
 * Glide-based image loading for the editor, in several forms: into ImageViews, into bitmap or
 * drawable targets, as blocking bitmap fetches, and as stickers or freestyle photos. Most
 * ImageView loaders check that the activity is not destroyed, then hand a placeholder, a corner
 * radius in pixels, a memory-cache flag and a disk strategy to applyRequest or applyUrlRequest.
 * Those two build one RequestOptions and apply it. applyUrlRequest also wraps http(s) strings in
 * t5.UrlModel and loads the image again as a thumbnail. The only shared state is the lazily
 * computed thumbnailSize.
 */
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import app.res.ResourceIds;

import java.util.concurrent.ExecutionException;

public class GlideImageLoader {

    /**
     * Zero means not yet computed. The first loadThumbnail call sets it from that activity's
     * screen width, and every later call keeps that value.
     */
    private static int thumbnailSize;

    /**
     * Glide refuses to start or clear work for a destroyed activity, so the call is skipped in
     * that case.
     */
    public static void clearImage(Activity activity, ImageView imageView) {
        if (!activity.isDestroyed()) {
            Glide.with(activity).clear(imageView);
        }
    }

    /**
     * Blocks the calling thread until the bitmap is decoded, through submit().get(). Glide rejects
     * this on the main thread, so call it from a background thread. The bitmap is bounded to a
     * square whose side comes from getThumbnailSize; for example, request 11 gives 540 by 540.
     */
    public static Bitmap loadBitmapSync(Context context, int request, String path, Transformation<Bitmap> transformation) throws InterruptedException, ExecutionException {
        int size = getThumbnailSize(request);
        return Glide.with(context)
                .asBitmap()
                .load(path)
                .transform(transformation)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(size, size).submit().get();
    }

    /**
     * Larger request values give smaller squares: up to 9 gives 720, 10 to 12 gives 540, 13 to 15
     * gives 432, and anything above gives 360. Zero and negative values also get 720.
     */
    private static int getThumbnailSize(int request) {
        if (request <= 9) return 720;
        if (request <= 12) return 540;
        if (request <= 15) return 432;
        return 360;
    }

    /**
     * This is only a prefix test. Any string beginning with "http", which includes "https", counts
     * as a network URL, and a null url throws NullPointerException.
     */
    private static boolean isNetworkUrl(String url) {
        return url.startsWith("https") || url.startsWith("http");
    }

    public static void loadBitmap(Activity activity, String path, Target<Bitmap> request) {
        // dontAnimate stops a cross-fade from being applied when the bitmap is delivered to the
        // caller's target.
        Glide.with(activity).asBitmap().dontAnimate().load(path).into(request);
    }

    /**
     * radiusDp goes to the transformation as given, without a dp-to-pixel conversion here. The
     * bitmap is bounded to 560 by 560.
     */
    public static void loadRoundedBitmap(Activity activity, int radiusDp, String path, Target<Bitmap> request) {
        Glide.with(activity)
                .asBitmap()
                .dontAnimate()
                .load(path)
                .transform(new t5.RadiusTransformation(radiusDp))
                .override(560, 560)
                .into(request);
    }

    /**
     * The drawable is bounded to 300 by 300 and skips the memory cache. When it is ready, a new
     * StickerItem holding it and the source string is added to the view. The target keeps no
     * reference, so onLoadCleared has nothing to release.
     */
    public static void addStickerFromUrl(Context context, String str, final StickerView sticker) {
        Glide.with(context)
                .asDrawable()
                .load(str)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(300, 300)
                .into(new CustomTarget<Drawable>() {

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        sticker.addSticker(new StickerItem(drawable, str));
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });
    }

    public static void loadResource(Activity activity, int resId, ImageView imageView) {
        if (!activity.isDestroyed()) {
            applyRequest(Glide.with(activity).load(resId),
                    ResourceIds.imagePlaceholder, imageView, 0, false, DiskCacheStrategy.DATA);
        }
    }

    /**
     * The radius is converted from dp to pixels here, because applyRequest expects pixels. A
     * radius of 0 or less adds no corner transform.
     */
    public static void loadResourceRounded(Activity activity, int resId, ImageView imageView,
                                           int radiusDp) {
        if (!activity.isDestroyed()) {
            applyRequest(Glide.with(activity).load(resId),
                    ResourceIds.imagePlaceholder, imageView, DensityUtils.dp2px(activity, radiusDp), false,
                    DiskCacheStrategy.DATA);
        }
    }

    public static void loadUrlWithPlaceholder(Activity activity, String url, int placeholderRes,
                             ImageView imageView) {
        if (!activity.isDestroyed()) {
            applyRequest(Glide.with(activity).load(url),
                    placeholderRes, imageView, 0, false, DiskCacheStrategy.DATA);
        }
    }

    public static void loadUrl(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            applyRequest(Glide.with(activity).load(url),
                    ResourceIds.imagePlaceholder, imageView, 0, false, DiskCacheStrategy.DATA);
        }
    }

    public static void loadUrlRounded(Activity activity, String url, ImageView imageView, int radiusDp) {
        if (!activity.isDestroyed()) {
            applyRequest(Glide.with(activity).load(url),
                    ResourceIds.imagePlaceholder, imageView, DensityUtils.dp2px(activity, radiusDp), false,
                    DiskCacheStrategy.DATA);
        }
    }

    /**
     * The options variable is typed as BaseRequestOptions, so each added step casts it back to
     * RequestOptions. The placeholder is skipped only for the value -1. A corner transform is
     * added only when radiusPx is above zero.
     */
    private static void applyRequest(RequestBuilder<Drawable> requestBuilder,
                                     int placeholder, ImageView imageView, int radiusPx,
                                     boolean skipCache, DiskCacheStrategy cacheStrategy) {
        BaseRequestOptions<?> options = new RequestOptions()
                .skipMemoryCache(skipCache)
                .diskCacheStrategy(cacheStrategy);
        // -1 means no placeholder
        if (placeholder != -1) {
            options = ((RequestOptions) options).placeholder(placeholder);
        }
        if (radiusPx > 0) {
            options = ((RequestOptions) options).transform(new t5.CornerTransformation(radiusPx));
        }
        requestBuilder.apply((RequestOptions) options).into(imageView);
    }

    /**
     * The load skips the memory cache but still writes both the source and the transformed result
     * to disk, through the ALL strategy.
     */
    public static void loadUrlNoCache(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            applyRequest(Glide.with(activity).load(url),
                    ResourceIds.imagePlaceholder, imageView, 0, true, DiskCacheStrategy.ALL);
        }
    }

    public static void loadUrlDefault(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            applyRequest(Glide.with(activity).load(url),
                    ResourceIds.imagePlaceholder, imageView, 0, false, DiskCacheStrategy.ALL);
        }
    }

    /**
     * This is the only caller that passes -1, so the view shows no placeholder while loading. It
     * also skips the memory cache.
     */
    public static void loadUrlWithoutPlaceholder(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            applyRequest(Glide.with(activity).load(url),
                    -1, imageView, 0, true, DiskCacheStrategy.ALL);
        }
    }

    /**
     * The destroyed-activity check and the UrlModel wrapping happen inside applyUrlRequest, not
     * here.
     */
    public static void loadUrlSimple(Activity activity, String url, ImageView imageView) {
        applyUrlRequest(activity, url, imageView, ResourceIds.imagePlaceholder, 0, false, DiskCacheStrategy.DATA);
    }

    public static void loadUrlWithRadius(Activity activity, String url, ImageView imageView, int radiusDp) {
        applyUrlRequest(activity, url, imageView, ResourceIds.imagePlaceholder,
                DensityUtils.dp2px(activity, radiusDp), false, DiskCacheStrategy.DATA);
    }

    /**
     * The thumbnail request and the main request both get the same options: a thumbPx square, the
     * placeholder, DATA disk caching, and a blur with rounded corners. The radius is converted to
     * pixels first; at density 2, for example, radiusDp 8 becomes 16.
     */
    public static void loadUrlWithTransform(Activity activity, String url, ImageView imageView,
                                            int radiusDp, float blur, int thumbPx) {
        if (activity.isDestroyed()) return;
        RequestBuilder<Drawable> sized = Glide.with(activity)
                .load(isNetworkUrl(url) ? new t5.UrlModel(url) : url);
        RequestBuilder<Drawable> full = Glide.with(activity)
                .load(isNetworkUrl(url) ? new t5.UrlModel(url) : url);
        RequestOptions opts = new RequestOptions()
                .placeholder(ResourceIds.imagePlaceholder)
                .override(thumbPx, thumbPx)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(new t5.CornerBlurTransformation(blur, DensityUtils.dp2px(activity, radiusDp)));
        // The options are applied to full before it becomes the thumbnail, so the thumbnail is
        // also blurred, rounded and sized.
        sized.thumbnail(full.apply(opts)).apply(opts).into(imageView);
    }

    /**
     * Unlike applyRequest, the placeholder is always set here, and the same options go to both the
     * thumbnail request and the main request.
     */
    private static void applyUrlRequest(Activity activity, String url, ImageView imageView,
                                        int placeholder, int radiusPx, boolean skipCache,
                                        DiskCacheStrategy cacheStrategy) {
        if (activity.isDestroyed()) return;
        RequestBuilder<Drawable> sized = Glide.with(activity)
                .load(isNetworkUrl(url) ? new t5.UrlModel(url) : url);
        RequestBuilder<Drawable> full = Glide.with(activity)
                .load(isNetworkUrl(url) ? new t5.UrlModel(url) : url);
        BaseRequestOptions<?> opts = new RequestOptions()
                .placeholder(placeholder)
                .skipMemoryCache(skipCache)
                .diskCacheStrategy(cacheStrategy);
        if (radiusPx > 0) {
            opts = ((RequestOptions) opts).transform(new t5.CornerTransformation(radiusPx));
        }
        // The thumbnail gets opts before sized does, so both requests decode with the same corner
        // transform and cache settings.
        sized.thumbnail(full.apply(opts)).apply((RequestOptions) opts).into(imageView);
    }

    public static void loadThumbnail(Activity activity, String path, ImageView imageView) {
        if (activity.isDestroyed()) return;
        // The side is screen width divided by the number of columns: 9 on large screens, 6
        // otherwise. For example, a 1080 px wide phone gives 180.
        if (thumbnailSize == 0) {
            int columns = ScreenUtil.isLargeScreen(activity) ? 9 : 6;
            thumbnailSize = ScreenUtil.getScreenWidth(activity) / columns;
        }
        Glide.with(activity)
                .asBitmap()
                .load(path)
                .override(thumbnailSize, thumbnailSize)
                .error(ResourceIds.thumbnailError)
                .into(imageView);
    }

    public static void addStickerResized(Activity activity, final StickerView sticker, final String url, boolean thumb) {
        RequestBuilder<Drawable> builder = Glide.with(activity)
                .load(url)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Without thumb, no override is set, so the no-argument CustomTarget asks Glide for the
        // image at its original size.
        if (thumb) {
            builder = builder.override(300, 300);
        }
        builder.into(new CustomTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                sticker.addSticker(new StickerItem(drawable, url));
            }

            @Override
            public void onLoadCleared(Drawable drawable) {
            }
        });
    }


    /**
     * The image is loaded bounded to 640 by 640. When keepEffect is set and a photo is selected,
     * that photo's effect config is applied as the transformation. The result becomes a new
     * FreestyleItem that replaces the current photo in the view.
     */
    public static void replaceFreestylePhoto(final FreestyleActivity activity, final Photo photo, final String str, final FreeStyleView freeStyleView, final boolean keepEffect) {
        RequestBuilder<Bitmap> full = Glide.with(activity)
                .asBitmap()
                .load(str)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(640, 640);
        if (keepEffect) {
            FreestyleItem current = freeStyleView.getCurrentPhoto();
            // With no current photo, the image loads without any effect, even when keepEffect is
            // set.
            if (current != null) {
                full = full.transform(current.getEffectConfig());
            }
        }
        full.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                FreestyleItem newItem = new FreestyleItem(activity, resource, photo);
                // The new item stores the source string as its path, and keepEffect is passed on
                // to replacePhoto.
                newItem.setPath(str);
                freeStyleView.replacePhoto(newItem, true, keepEffect);
            }

            @Override
            public void onLoadCleared(Drawable drawable) {
            }
        });
    }
}
