/*
 * Carries out gallery file operations as static methods, most of them handing work to one shared
 * single-thread executor. On that thread they move or copy files, update MediaDbManager and the
 * MediaStore, and rescan new paths. Each finished operation posts an ImageDataChangeEvent and then
 * calls its listener on the activity's UI thread. Because the executor has one thread, operations
 * run one after another in the order they were submitted, and the trash cleanup queues behind
 * them. Album renaming, favourites, collage and the intent helpers run directly on the calling
 * thread.
 */
package com.prisario.photoeditor.gallery.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.gallery.dialog.CollageDialog;
import com.prisario.photoeditor.gallery.dialog.DeleteInfoDialog;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.utils.PhotoUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gallery.db.MediaDbManager;
import app.gallery.event.ImageDataChangeEvent;
import media.MediaLoader;

/**
 * The file operations of the gallery: delete (to the trash or for good), restore, copy and
 * move into an album, rename an album, favourites, and handing photos to collage, "set as" or
 * a picking app. File work runs on a background thread; the listener hears on the UI thread.
 */
public class OperationUtils {

    /** Told when an operation has finished. */
    public interface OnOperationCompleteListener {
        void onComplete();
    }

    /**
     * Shared by every background operation here, which serialises them.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The data-change event is posted from the worker after the work has run, and the listener is
     * called last on the UI thread. A null listener only skips that last step.
     */
    private static void runInBackground(final Activity activity, final Runnable work, final OnOperationCompleteListener listener) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                work.run();
                EventBus.getDefault().post(ImageDataChangeEvent.create(0));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onComplete();
                    }
                });
            }
        });
    }

    private static File getTrashDir(Activity activity) {
        File dir = new File(activity.getFilesDir(), "trash");
        // Created on each call; mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        return dir;
    }

    /** Removes the file's MediaStore row. */
    private static void removeFromMediaStore(ContentResolver resolver, String path) {
        try {
            // Matched on the file path in the DATA column of the external files table, so it
            // covers images and videos alike.
            resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
        } catch (RuntimeException ignored) {
            // no row or no permission
        }
    }

    private static void scan(Activity activity, List<String> paths) {
        // An empty list never starts a scanner connection.
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(activity.getApplicationContext(), paths.toArray(new String[0]), null, null);
        }
    }

    /**
     * Asks first, then moves the items to the trash, or deletes them for good when they are
     * already in the trash or the trash cannot be used.
     */
    public static void deleteImages(final Activity activity, final List<ImageEntity> images, final OnOperationCompleteListener listener) {
        if (images == null || images.isEmpty()) return;
        // Copied so that later changes to the caller's list do not affect the queued work.
        final List<ImageEntity> list = new ArrayList<>(images);
        // The work is passed to the dialog as its callback, so nothing runs until the dialog
        // invokes it.
        new DeleteInfoDialog(activity, list, v -> runInBackground(activity, () -> {
            // The trash is used only when deleteMode is not 0, legacy storage is reported and the
            // trash is not disabled. Otherwise items outside the trash are deleted for good.
            boolean useTrash = GalleryConfig.deleteMode != 0 && PhotoUtils.isLegacyStorage()
                    && !GallerySettings.getInstance().isTrashDisabled();
            for (ImageEntity e : list) {
                if (e.isInTrash()) {
                    new File(e.getPath()).delete();
                    MediaDbManager.getInstance().deleteTrashRow(e.getPath());
                } else if (useTrash) {
                    // The current time prefixed to the file name keeps two trashed files of the
                    // same name from colliding in the trash folder.
                    File target = new File(getTrashDir(activity), System.currentTimeMillis() + "_" + new File(e.getPath()).getName());
                    // The database and MediaStore are updated only after the file has moved, so a
                    // failed move leaves the item where it was.
                    if (moveFile(new File(e.getPath()), target)) {
                        MediaDbManager.getInstance().moveToTrash(e, target.getAbsolutePath());
                        removeFromMediaStore(activity.getContentResolver(), e.getPath());
                    }
                } else if (new File(e.getPath()).delete() || !new File(e.getPath()).exists()) {
                    MediaDbManager.getInstance().deleteImage(e);
                    removeFromMediaStore(activity.getContentResolver(), e.getPath());
                }
            }
        }, listener)).show();
    }

    /** Puts trashed items back at their original paths. */
    public static void restoreImages(final Activity activity, final List<ImageEntity> images, final OnOperationCompleteListener listener) {
        final List<ImageEntity> list = new ArrayList<>(images);
        runInBackground(activity, () -> {
            List<String> restored = new ArrayList<>();
            for (ImageEntity e : list) {
                String original = MediaDbManager.getInstance().getOriginalPath(e.getPath());
                // Items with no recorded original path are skipped and stay in the trash.
                if (original == null) continue;
                File target = new File(original);
                // Recreates the original folder in case it was removed while the item sat in the
                // trash.
                if (target.getParentFile() != null) target.getParentFile().mkdirs();
                if (moveFile(new File(e.getPath()), target)) {
                    MediaDbManager.getInstance().restoreFromTrash(e.getPath());
                    restored.add(original);
                }
            }
            // Only paths that were actually restored are scanned.
            scan(activity, restored);
        }, listener);
    }

    /** Deletes, without asking, the trashed items older than the trash period. */
    public static void handleTrashList(final Activity activity, final List<ImageEntity> trash) {
        if (trash == null || trash.isEmpty()) return;
        final List<ImageEntity> list = new ArrayList<>(trash);
        sExecutor.execute(() -> {
            // The cut-off is now minus trashTime days. With trashTime 30, an item trashed 31 days
            // ago is deleted and one trashed 29 days ago is kept.
            long limit = System.currentTimeMillis() - GalleryConfig.trashTime * DAY;
            boolean changed = false;
            for (ImageEntity e : list) {
                if (e.getDeleteTime() < limit) {
                    new File(e.getPath()).delete();
                    MediaDbManager.getInstance().deleteTrashRow(e.getPath());
                    changed = true;
                }
            }
            // Fires an event only when something was removed. No listener is told, and nothing is
            // posted when nothing expired.
            if (changed) EventBus.getDefault().post(ImageDataChangeEvent.create(0));
        });
    }

    public static void copyToAlbum(Activity activity, List<ImageEntity> images, GroupEntity album, OnOperationCompleteListener listener) {
        transfer(activity, images, album, false, listener);
    }

    public static void moveToAlbum(Activity activity, List<ImageEntity> images, GroupEntity album, OnOperationCompleteListener listener) {
        transfer(activity, images, album, true, listener);
    }

    private static void transfer(final Activity activity, List<ImageEntity> images, final GroupEntity album, final boolean move,
                                 OnOperationCompleteListener listener) {
        final List<ImageEntity> list = new ArrayList<>(images);
        runInBackground(activity, () -> {
            File dir = new File(album.getPath());
            dir.mkdirs();
            List<String> paths = new ArrayList<>();
            for (ImageEntity e : list) {
                File source = new File(e.getPath());
                // Items already in the target album are skipped rather than duplicated.
                if (dir.equals(source.getParentFile())) continue;
                File target = uniqueFile(dir, source.getName());
                boolean done = move ? moveFile(source, target) : copyFile(source, target);
                if (!done) continue;
                // After a move, the old path's rows are removed. After a copy, the source keeps
                // its rows.
                if (move) {
                    MediaDbManager.getInstance().deleteImage(e);
                    removeFromMediaStore(activity.getContentResolver(), e.getPath());
                }
                paths.add(target.getAbsolutePath());
            }
            scan(activity, paths);
            // The new paths are rescanned first, and then the media loader resyncs.
            MediaLoader.getInstance().sync();
        }, listener);
    }

    private static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        // Appends (1), (2) and so on before the extension until the name is free, so "a.jpg"
        // becomes "a(1).jpg" and "a" becomes "a(1)".
        for (int i = 1; file.exists(); i++) file = new File(dir, base + "(" + i + ")" + ext);
        return file;
    }

    private static boolean moveFile(File source, File target) {
        // Renaming is tried first. When it fails, for example across storage volumes, the file is
        // copied and the source deleted, and this returns true only if both steps succeed.
        if (source.renameTo(target)) return true;
        return copyFile(source, target) && source.delete();
    }

    private static boolean copyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            // Removes a partly written target so that a failed copy leaves no truncated file.
            target.delete();
            return false;
        }
    }

    /** Renames the album's folder; false when the name is taken or the rename fails. */
    public static boolean renameAlbum(GroupEntity album, String newName) {
        File dir = new File(album.getPath());
        // The new folder sits next to the old one, and the name is trimmed first. An existing
        // folder of that name makes this return false without touching anything.
        File target = new File(dir.getParentFile(), newName.trim());
        if (target.exists() || !dir.renameTo(target)) return false;
        List<String> paths = new ArrayList<>();
        String[] names = target.list();
        if (names != null) for (String name : names) paths.add(new File(target, name).getAbsolutePath());
        Activity activity = com.lb.library.ActivityMonitor.getInstance().getTopActivity();
        if (activity != null) {
            for (String name : names == null ? new String[0] : names) {
                // MediaStore rows still point at the old folder's paths, so they are deleted by
                // the old path and the same names are scanned under the new folder.
                removeFromMediaStore(activity.getContentResolver(), new File(dir, name).getAbsolutePath());
            }
            scan(activity, paths);
        }
        // Runs on the caller's thread, even when no activity is on top and the MediaStore step was
        // skipped.
        MediaLoader.getInstance().sync();
        return true;
    }

    /** Marks or unmarks the items as favourites; true when it was done. */
    public static boolean setFavorite(Activity activity, List<ImageEntity> images, boolean favorite) {
        if (images == null || images.isEmpty()) return false;
        MediaDbManager.getInstance().setFavorite(images, favorite);
        // Runs on the caller's thread and posts the data-change event right away.
        EventBus.getDefault().post(ImageDataChangeEvent.create(0));
        return true;
    }

    /**
     * Offers a grid or freestyle collage of the photos (at most 9); false when the selection
     * holds a video or too many photos.
     */
    public static boolean openCollage(final Activity activity, List<ImageEntity> images) {
        // An empty selection or more than nine items returns false before any dialog is shown.
        if (images == null || images.isEmpty() || images.size() > 9) return false;
        final ArrayList<Photo> photos = new ArrayList<>();
        for (ImageEntity e : images) {
            // One video anywhere in the selection returns false and no dialog is shown.
            if (!e.isImage()) return false;
            photos.add(new Photo(e.getPath(), e.getWidth(), e.getHeight()));
        }
        new CollageDialog(activity, new CollageDialog.ActionListener() {
            @Override
            public boolean onGridClicked() {
                // Both choices send the same photo list under PictureSelectActivity.PHOTO_DATUM,
                // differing only in the activity they open.
                activity.startActivity(new Intent(activity, GridCollageActivity.class).putParcelableArrayListExtra(PictureSelectActivity.PHOTO_DATUM, photos));
                return true;
            }

            @Override
            public boolean onFreestyleClicked() {
                activity.startActivity(new Intent(activity, FreestyleActivity.class).putParcelableArrayListExtra(PictureSelectActivity.PHOTO_DATUM, photos));
                return true;
            }
        }).show();
        return true;
    }

    /** Lets the user set the photo as wallpaper or contact picture through another app. */
    public static void setAsPhoto(Activity activity, ImageEntity image) {
        // Builds the content URI from a one-item list and takes its only element.
        Uri uri = MediaUriUtils.getMediaUris(activity, java.util.Collections.singletonList(image)).get(0);
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(uri, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra("mimeType", "image/*");
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Returns the picked item to the app that asked for it. */
    public static void pickImage(Activity activity, ImageEntity image) {
        Uri uri = MediaUriUtils.getMediaUris(activity, java.util.Collections.singletonList(image)).get(0);
        // The result carries the content URI with a read grant, and the activity finishes so that
        // control returns to the app that asked.
        activity.setResult(Activity.RESULT_OK, new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        activity.finish();
    }

    /** Opens the camera to record a new video. */
    public static void createVideo(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Only starts when some app can handle the capture intent. Otherwise nothing happens, and
        // the result comes back with request code 1.
        if (intent.resolveActivity(activity.getPackageManager()) != null) activity.startActivityForResult(intent, 1);
    }
}
