/*
 * Each method starts a Glide request bound to the given context or activity, so the load ends with
 * that component's lifecycle. Results go straight into an ImageView, except for the blurred
 * background, which goes to a BackgroundBitmapTarget. Freestyle photos go to a CustomTarget that
 * wraps the decoded bitmap in a FreestyleItem and hands it to FreeStyleView. Corner radii are
 * given in dp and turned into pixels with DensityUtils, and freestyle decodes are sized by the
 * export resolution in CameraPrefs.
 */
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.lb.library.DensityUtils;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.model.download.DownloadUrls;
import com.prisario.photoeditor.utils.image.BackgroundBitmapTarget;
import com.prisario.photoeditor.utils.image.BlurParams;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

/**
 * Glide loads used across the editors: thumbnails, rounded previews of downloadable resources,
 * blurred backgrounds, and photos added to the freestyle view. The loads that
 * take a tag id and a position record the position on the view under that id, so a recycled
 * list item can tell which row it shows.
 */
public class ImageLoadUtils {

    /** The cover shown for a downloadable resource group before its list was fetched. */
    public static String getGroupImageUrl(int type, int index) {
        // Type 0 selects the background covers, and any other value the sticker covers: e.g. type
        // 1 with index 3 gives resourceBaseUrl + "sticker/cover/3.png".
        return DownloadUrls.resourceBaseUrl + (type == 0 ? "background" : "sticker") + "/cover/" + index + ".png";
    }

    public static void loadImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String path) {
        // The same load with the arguments in the other order, for callers that pass the view
        // before the path.
        loadImage(context, path, imageView);
    }

    public static void loadImage(Context context, String url, int errorRes, ImageView imageView, int tagId, int position) {
        // The tag is set before the load starts, so it names the row even while the image is still
        // loading. errorRes serves as both placeholder and error image.
        imageView.setTag(tagId, position);
        Glide.with(context).load(url).placeholder(errorRes).error(errorRes).into(imageView);
    }

    public static void loadImageWithError(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).error(R.drawable.loading_fail).into(imageView);
    }

    /** A picture file, cached until the file changes ({@code lastModified}). */
    public static void loadThumbnail(Context context, File file, ImageView imageView, long lastModified) {
        // ObjectKey(lastModified) becomes part of the cache key, so a file rewritten at the same
        // path with a new time is decoded again instead of being served from the cache.
        Glide.with(context).load(file).signature(new ObjectKey(lastModified)).centerCrop().into(imageView);
    }

    public static void loadEntityImage(Context context, ImageView imageView, ImageEntity entity) {
        Glide.with(context).load(entity.getPath()).into(imageView);
    }

    /** @param radiusDp corner radius in dp */
    public static void loadCircleImage(Context context, String url, int errorRes, int radiusDp, ImageView imageView) {
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image that
        // fills the view.
        Glide.with(context).load(url).placeholder(errorRes).error(errorRes)
                .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(context, radiusDp))).into(imageView);
    }

    public static void loadCircleImageWithTag(Context context, String url, int errorRes, int radiusDp, ImageView imageView, int tagId, int position) {
        imageView.setTag(tagId, position);
        loadCircleImage(context, url, errorRes, radiusDp, imageView);
    }

    /**
     * A preview of {@code ratio} (width / height) and the given height, with rounded corners.
     */
    public static void loadRoundedImage(Context context, String url, int errorRes, float ratio, int radiusDp, int height,
                                        ImageView imageView, int tagId, int position) {
        imageView.setTag(tagId, position);
        // override fixes the decoded size at a width of height * ratio, cut to an int: e.g. height
        // 200 and ratio 0.75 give 150 by 200.
        Glide.with(context).load(url).placeholder(errorRes).error(errorRes).override((int) (height * ratio), height)
                .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(context, radiusDp))).into(imageView);
    }

    public static void loadResource(Context context, int resId, ImageView imageView, int tagId, int position) {
        imageView.setTag(tagId, position);
        Glide.with(context).load(resId).into(imageView);
    }

    public static void loadRoundedResource(Context context, int resId, int radiusDp, ImageView imageView, int tagId, int position) {
        imageView.setTag(tagId, position);
        Glide.with(context).load(resId)
                .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(context, radiusDp))).into(imageView);
    }

    /** Loads a background picture, blurred as {@code params} says, into the collage's background. */
    public static void loadIntoTarget(Context context, BlurParams params, String path, BackgroundBitmapTarget target) {
        // params is passed as a Glide transformation, so the blur runs as part of Glide's bitmap
        // load, and the result goes to the target instead of a view.
        Glide.with(context).asBitmap().load(path).transform(params).into(target);
    }

    /** Shows a bitmap unless it was already recycled. */
    public static void setBitmapSafely(ImageView imageView, Bitmap bitmap) {
        // Drawing a recycled bitmap fails, so a null or recycled bitmap leaves the view showing
        // its current image.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** Adds a photo to the freestyle view. */
    public static void loadFreeStyleSticker(final Activity activity, String bitmapPath, final String photoPath, final FreeStyleView view) {
        loadFreestyleItem(activity, bitmapPath, photoPath, view, false, false);
    }

    /** Puts a photo in place of the freestyle view's current one, keeping its filter. */
    public static void replaceFreeStyleSticker(Activity activity, String bitmapPath, String photoPath, FreeStyleView view, boolean fixedScale) {
        loadFreestyleItem(activity, bitmapPath, photoPath, view, true, fixedScale);
    }

    private static void loadFreestyleItem(final Activity activity, String bitmapPath, final String photoPath, final FreeStyleView view,
                                          final boolean replace, final boolean fixedScale) {
        // The export resolution is passed as both the requested width and height, so Glide decodes
        // at a size derived from it rather than at the file's full size.
        int size = CameraPrefs.getInstance().getExportResolution();
        Glide.with(activity).asBitmap().load(bitmapPath).into(new CustomTarget<Bitmap>(size, size) {
            @Override
            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // The Photo records the decoded bitmap's size, not the file's size; bitmapPath is
                // what gets decoded, while photoPath is only stored.
                FreestyleItem item = new FreestyleItem(activity, resource, new Photo(photoPath, resource.getWidth(), resource.getHeight()));
                // Glide delivers the bitmap on the main thread once decoding ends, so the view
                // changes only when the bitmap is ready; a load cleared before then adds nothing.
                if (replace) {
                    view.replacePhoto(item, fixedScale, true);
                } else {
                    view.addPhoto(item);
                }
            }

            // Nothing needs releasing here: the bitmap has already been handed to the
            // FreestyleItem, and this target keeps no reference to it.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
