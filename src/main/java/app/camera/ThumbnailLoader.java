/*
 * Shows the newest photo as a small round thumbnail, or a disabled default gallery icon when there
 * is no photo. The path is stored in lastPhotoPath on every call, even when no view is given.
 */
package app.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.prisario.camerapro.views.CircleImageView;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

public class ThumbnailLoader {
    public static String lastPhotoPath;
    public static void loadThumbnail(Context context, final CircleImageView imageView, String photoPath) {
        lastPhotoPath = photoPath;

        if (imageView == null) {
            return;
        }
        // An empty path here, or a missing file below, leaves the view disabled with the default
        // icon.
        if (TextUtils.isEmpty(photoPath)) {
            imageView.setEnabled(false);
            imageView.setImageResource(R.drawable.ic_gallery_default);
            return;
        }
        // Get the thumbnail
        final File file = new File(photoPath);
        if (!file.exists()) {
            imageView.setEnabled(false);
            imageView.setImageResource(R.drawable.ic_gallery_default);
            return;
        }

        imageView.setEnabled(true);
        // The last-modified time in the signature makes a rewritten file at the same path miss the
        // old cache entry. DATA caches the source file, and the image is loaded at 100 by 100.
        Glide.with(context).load(file)
                .error(R.drawable.ic_gallery_default)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .signature(new LongKey(file.lastModified()))
                .override(100, 100)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        imageView.setImageDrawable(errorDrawable);
                    }
                });
    }

}
