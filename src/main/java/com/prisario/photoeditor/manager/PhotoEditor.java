/*
 * Holds the host Application and photo provider given to init in one eagerly created singleton. It
 * answers the editors' photo and album queries from that provider or, when init never ran, from
 * the gallery database through MediaDbManager. The static open methods only hand their params to
 * the matching activity's openActivity or, for the single-photo editor, to IntentUtils; none of
 * them checks that init has run.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.PosterParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.utils.IntentUtils;
import com.lb.library.ActivityMonitor;
import com.lb.library.CollectionUtils;

import java.io.File;
import java.util.List;

import app.gallery.db.MediaDbManager;
import helper.AppDefaults;
import photo.selfie.beauty.candy.camera.R;

/**
 * Entry to the editor library for the host app: set up once with the host's photo library, then
 * open the picker or one of the editor screens. The editor screens read the photo and album lists
 * through {@link #getInstance()}.
 */
public class PhotoEditor {

    /** Whether a resource download also shows its progress dialog. */
    public static boolean downloadDialogEnabled = true;

    /**
     * Created when the class loads, so getInstance never returns null, even before init.
     */
    private static final PhotoEditor INSTANCE = new PhotoEditor();

    private Application application;
    private PhotoDataProvider dataProvider;

    public static PhotoEditor getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the host's photo library for the editors and tells the callback when set up.
     */
    public static void init(Application application, InitCallback callback, PhotoDataProvider dataProvider) {
        // A second call replaces both the application and the provider.
        INSTANCE.application = application;
        INSTANCE.dataProvider = dataProvider;
        if (callback != null) {
            // Called before init returns; nothing here runs in the background.
            callback.onInitialized();
        }
    }

    public Application getApplication() {
        // Before init, falls back to the application that ActivityMonitor tracks.
        return application != null ? application : ActivityMonitor.getInstance().getApplication();
    }

    /** Without a host's library (no {@link #init}) the lists come from the gallery's database. */
    public List<Photo> getAllPhotos() {
        // Each database image becomes a Photo through AppDefaults.toPhoto, keeping the order of
        // the by-time query.
        return dataProvider != null ? dataProvider.getAllPhotos() : CollectionUtils.map(MediaDbManager.getInstance().getAllImagesByTime(), AppDefaults::toPhoto);
    }

    /** The folder albums, headed by all photos (bucket -100, which the editors' menus fill from {@link #getAllPhotos()}). */
    public List<Album> getAlbums() {
        if (dataProvider != null) {
            return dataProvider.getAlbums();
        }
        // The database's list is changed in place: the all-photos entry goes in at index 0, so the
        // folder albums follow from index 1.
        List<Album> albums = MediaDbManager.getInstance().getAlbums(1);
        // The database fills the all-photos group with its name, cover and count, which are then
        // copied into the album.
        GroupEntity all = MediaDbManager.getInstance().fillGroup(new GroupEntity(14, getApplication().getString(R.string.all_photos)));
        albums.add(0, new Album(-100, all.getName(), all.getCoverPath(), all.getCount()));
        return albums;
    }

    public List<Photo> getAlbumPhotos(Album album) {
        if (dataProvider != null) {
            return dataProvider.getAlbumPhotos(album);
        }
        // On the database path, an album's photos are found by using its bucket id as the group
        // key.
        GroupEntity group = new GroupEntity();
        group.setKey(album.getBucketId());
        return CollectionUtils.map(MediaDbManager.getInstance().getImages(group, 1), AppDefaults::toPhoto);
    }

    public static void openPhotoSelect(Activity activity, int requestCode, PhotoSelectParams params) {
        PictureSelectActivity.openActivity(activity, requestCode, params);
    }

    public static void openCollage(Activity activity, int requestCode, CollageParams params) {
        CollageActivity.openActivity(activity, requestCode, params);
    }

    public static void openFreestyle(Activity activity, int requestCode, FreestyleParams params) {
        FreestyleActivity.openActivity(activity, requestCode, params);
    }

    public static void openStitch(Activity activity, int requestCode, StitchParams params) {
        StitchActivity.openActivity(activity, requestCode, params);
    }

    public static void openMultiFit(Activity activity, int requestCode, MultiFitParams params) {
        MultiFitActivity.openActivity(activity, requestCode, params);
    }

    public static void openPoster(Activity activity, int requestCode, PosterParams params) {
        TemplateActivity.openActivity(activity, requestCode, params);
    }

    /** The single-photo editor is the app's own {@code PhotoEditorActivity}. */
    public static void openEditor(Activity activity, int requestCode, EditorParams params) {
        // Only the photo path is passed on, turned into a file Uri, so it has to be set, since new
        // File(null) throws.
        IntentUtils.startPhotoEditor(activity, Uri.fromFile(new File(params.getPhotoPath())), requestCode);
    }
}
