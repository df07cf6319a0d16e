/*
 * Resolves the path to show for an item. A trashed item looks up its old path in MediaDbManager,
 * and when no old path is recorded the trash path itself is returned.
 */
package c.a.e.b.b.c;

import app.gallery.db.MediaDbManager;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

/**
 * The path a gallery item is shown under. A trashed item's file lies in the trash folder under a
 * changed name; it is shown under the path it had before it was deleted.
 */
public class ImageEntityPaths {

    public static String getDisplayPath(ImageEntity entity) {
        if (entity.isInTrash()) {
            String original = MediaDbManager.getInstance().getOriginalPath(entity.getPath());
            if (original != null) {
                return original;
            }
        }
        return entity.getPath();
    }
}
