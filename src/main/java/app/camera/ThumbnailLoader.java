package app.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import b2.j_2;

import com.bumptech.glide.b_2;
import com.bumptech.glide.request.target.g_2;
import com.prisario.camerapro.views.CircleImageView;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

public class ThumbnailLoader {
    public static String lastPhotoPath;
    /**
     * The path is recorded even when there is no view to update.
     */
    public static void loadThumbnail(Context context, final CircleImageView imageView, String photoPath) {
        lastPhotoPath = photoPath;

        if (imageView == null) {
            return;
        }
        // An empty path or a missing file disables the view and shows the default image.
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
        b_2.u(context).r(file)
                .k(R.drawable.ic_gallery_default)
                .g(j_2.c)
                .f0(new LongKey(file.lastModified()))
                .W(100, 100)
                .y0(new g_2<Drawable>() {
                    @Override
                    public void d(Drawable resource, r2.b_2<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void c(Drawable errorDrawable) {
                        imageView.setImageDrawable(errorDrawable);
                    }
                });
    }

}
