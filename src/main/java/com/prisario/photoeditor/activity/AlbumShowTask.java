/*
 * Runs on the UI thread after AlbumLoadTask. It fills the activity's album grid, makes the grid
 * visible, picks the scroll behaviour and titles the toolbar with the album name.
 */
package com.prisario.photoeditor.activity;

import android.view.View;

import java.util.List;

class AlbumShowTask implements Runnable {
    final com.prisario.photoeditor.activity.AlbumLoadTask task;
    final List albums;

    AlbumShowTask(com.prisario.photoeditor.activity.AlbumLoadTask task, List albums) {
        this.task = task;
        this.albums = albums;
    }

    @Override
    public void run() {
        PictureSelectActivity activity = task.activity;
        activity.mAlbumImageAdapter.setPhotos(this.albums);
        if (activity.mAlbumImageRecyclerView.getVisibility() != View.VISIBLE) {
            activity.mAlbumImageRecyclerView.setVisibility(View.VISIBLE);
        }

        if (task.scrollToTop) {
            activity.mAlbumImageRecyclerView.scrollToPosition(0);
        } else if (activity.mModuleId == -1 || task.restoreList) {
            activity.restoreListPosition();
        }
        activity.mToolBar.setTitle(task.album.getName());
    }
}
