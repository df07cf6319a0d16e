/*
 * Static helpers that turn gallery items and albums into Glide requests on a file path. Grid cells
 * and album covers share one centre-crop option set, the preview fits the whole picture, and the
 * rotated preview adds a cache signature. Each request follows the given context's Glide lifecycle
 * and replaces any earlier request on the same view.
 */
package app.media.gallery.core.data.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.io.File;
/**
 * Loads the gallery's photos, video frames and album covers into image views through Glide:
 * cropped thumbnails for grids, whole pictures for the preview.
 */
public class ImageLoader {

    /**
     * One shared option set, so every grid and cover load crops its picture to fill the view.
     */
    private static final RequestOptions THUMB = new RequestOptions().centerCrop();

    /** A grid cell: the item cropped to fill the view. */
    public static void loadImage(Context context, ImageEntity image, ImageView view) {
        Glide.with(context).load(new File(image.getPath())).apply(THUMB).into(view);
    }

    /** An album row: its cover picture. */
    public static void loadAlbumCover(Context context, GroupEntity group, ImageView view) {
        if (group.getCoverPath() == null) {
            // With no cover, clearing cancels any pending load and empties the view, so a reused
            // row doesn't keep showing a previous album's picture.
            Glide.with(context).clear(view);
        } else {
            Glide.with(context).load(new File(group.getCoverPath())).apply(THUMB).into(view);
        }
    }

    /** The preview page: the whole picture, fitted into the view. */
    public static void loadPreview(Context context, ImageEntity image, ImageView view) {
        Glide.with(context).load(new File(image.getPath())).apply(new RequestOptions().fitCenter()).into(view);
    }

    /**
     * The preview page of a picture stored turned: Glide reads the file's EXIF orientation and
     * decodes it upright; the signature keeps the cache apart from the unturned decode.
     */
    public static void loadRotatedPreview(Context context, ImageEntity image, ImageView view) {
        Glide.with(context).load(new File(image.getPath()))
                .apply(new RequestOptions().fitCenter().signature(new com.bumptech.glide.signature.ObjectKey(image.getPath() + image.getOrientation())))
                .into(view);
    }
}
