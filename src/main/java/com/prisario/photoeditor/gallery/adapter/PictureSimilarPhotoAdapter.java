/*
 * Fits the photo-grid base adapter to the similar-photo screen. It builds the base with a new
 * unnamed group of type 9 and turns the screen's select-all button into a call of the base
 * selectAll.
 */
package com.prisario.photoeditor.gallery.adapter;

import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;

import java.util.List;

/**
 * The groups of similar photos: one section per group, a header row and the group's photos, with
 * the photo timeline's selection (tap, long press, drag over the grid, header check).
 */
public class PictureSimilarPhotoAdapter extends PictureAdapter {

    public PictureSimilarPhotoAdapter(BaseActivity activity) {
        super(activity, new GroupEntity(9, null));
    }

    /**
     * Takes the select-all button's state: when everything is selected the selection is cleared,
     * otherwise every photo is selected.
     */
    public void setAllSelected(boolean allSelected) {
        // The argument is the button's current state, so it is inverted: true (everything
        // selected) becomes selectAll(false).
        selectAll(!allSelected);
    }
}
