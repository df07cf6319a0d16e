/*
 * Single callback through which background loaders pass the loaded bitmap to an editor view.
 */
package background;

import android.graphics.Bitmap;

/**
 * An editor view whose background can be a picture; the background loaders hand it the loaded
 * bitmap.
 */
public interface ImageBackground {

    void setImageBg(Bitmap bitmap);
}
