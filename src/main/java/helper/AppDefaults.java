/*
 * Holds two folder paths as static fields plus three helpers: one turns a gallery image row into
 * an editor Photo, the others read folder albums and their images from MediaDbManager. savePath is
 * read from CameraPreferences once, when the class loads, so a later change there is not seen
 * unless the field is reassigned.
 */
package helper;

import android.content.Context;
import android.os.Environment;

import app.camera.CameraPreferences;
import app.gallery.db.MediaDbManager;

import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.io.File;
import java.util.List;

/**
 * The camera's default folders and the glue between its gallery rows and the editor's photos.
 */
public class AppDefaults {
    /** The folder the camera saves into unless the settings name another. */
    public static String cameraFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
    /** Where the editors opened from the camera save their results: the camera's save folder. */
    public static String savePath = CameraPreferences.getInstance().getSavePath();

    public static Photo toPhoto(ImageEntity entity) {
        Photo photo = new Photo(entity.getPath(), entity.getWidth(), entity.getHeight());
        // The row's orientation becomes the photo's rotation in degrees; the path, width and
        // height go into the constructor.
        photo.setRotationDegrees(entity.getOrientation());
        return photo;
    }

    /** The folder albums holding pictures, hidden ones left out. */
    public static List<GroupEntity> getAlbums(Context context) {
        return MediaDbManager.getInstance().getFolderAlbums(false, 1);
    }

    /** The pictures of an album, newest first (the gallery's sort type orders albums, not the pictures in one). */
    public static List<ImageEntity> getAlbumImages(GroupEntity album, int sortType) {
        return MediaDbManager.getInstance().getImages(album, 1);
    }
}
