/*
 * Shows the album page as a grid by reusing AlbumListAdapter and only swapping the row layouts for
 * cell layouts.
 */
package com.prisario.photoeditor.gallery.adapter;

import app.gallery.group.AlbumSelector;
import com.prisario.photoeditor.gallery.base.BaseActivity;

import photo.selfie.beauty.candy.camera.R;

/**
 * The album page shown as a grid: the same albums, divider and trash entry as the list, as
 * cells. Albums are reordered by a long-press drag instead of a drag handle.
 */
public class AlbumGridAdapter extends AlbumListAdapter {

    public AlbumGridAdapter(BaseActivity activity, AlbumSelector selectionManager) {
        super(activity, null, null, selectionManager);
    }

    @Override
    protected int getItemLayout(int viewType) {
        // View type 3 gets the trash cell layout; every other type gets the plain album cell.
        return viewType == 3 ? R.layout.item_album_grid_trash : R.layout.item_album_grid;
    }
}
