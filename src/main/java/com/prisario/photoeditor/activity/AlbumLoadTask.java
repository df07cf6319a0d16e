/*
 * Loads the photos of one album off the UI thread. run queries MediaDbManager with the album's
 * bucket id, then posts an AlbumShowTask to the activity's UI thread, carrying this task and the
 * result, so the flags held here can decide the scrolling there.
 */
package com.prisario.photoeditor.activity;

import app.gallery.db.MediaDbManager;

import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.OriginalPhoto;

import java.util.List;

class AlbumLoadTask implements Runnable {
    final PictureSelectActivity activity;
    final Album album;
    final boolean scrollToTop;
    final boolean restoreList;

    AlbumLoadTask(PictureSelectActivity activity, Album album, boolean scrollToTop, boolean restoreList) {
        this.activity = activity;
        this.album = album;
        this.scrollToTop = scrollToTop;
        this.restoreList = restoreList;
    }

    @Override
    public void run() {
        final List<OriginalPhoto> photos =
                MediaDbManager.getInstance().getOriginalPhotos(album.getBucketId());
        activity.runOnUiThread(new com.prisario.photoeditor.activity.AlbumShowTask(this, photos));
    }
}
