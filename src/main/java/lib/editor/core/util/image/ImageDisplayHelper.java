package lib.editor.core.util.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads pictures into image views through Glide.
 */
public class ImageDisplayHelper {

    /**
     * Shows {@code model} (a path, uri, bitmap or resource id) in {@code imageView}.
     */
    public static void display(ImageView imageView, Object model) {
        Glide.with(imageView.getContext()).load(model).into(imageView);
    }
}
