/*
 * Lets the user pick photos from the other albums and copy them into the album given in the
 * intent. The screen has two lists that take turns: the album list, shown first and titled with
 * the target album, and a photo grid that openAlbum fills from MediaDbManager when an album is
 * tapped. The grid adapter and this activity share one ImageSelection, and its listener calls keep
 * the confirm label's count and the grid's check marks current. Confirm hands the selection to
 * OperationUtils.copyToAlbum and, once that reports completion, returns RESULT_OK to the caller.
 */
package com.prisario.photoeditor.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.db.MediaDbManager;
import app.gallery.group.GroupHelper;
import app.gallery.group.ImageSelection;
import com.prisario.photoeditor.gallery.adapter.SelectAdapter;
import com.prisario.photoeditor.gallery.adapter.SelectAlbumAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.base.BaseGalleryActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.gallery.util.OperationUtils;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Adds photos to an album: the user opens one of the other albums, checks photos in it, and the
 * checked photos are copied into the album this screen was opened for.
 */
public class AddSelectPictureActivity extends BaseGalleryActivity implements View.OnClickListener, ImageSelection.SelectListener {

    private GroupEntity mTarget;
    private final ImageSelection mSelection = new ImageSelection();
    private SelectAdapter mPictureAdapter;
    private RecyclerView mAlbumList;
    private RecyclerView mPictureList;
    private TextView mTitle;
    private TextView mConfirm;

    /**
     * Started for a result, so the opening screen learns through RESULT_OK that photos were
     * copied; the target album travels as a parcelable extra.
     */
    public static void open(Activity activity, GroupEntity album) {
        activity.startActivityForResult(new Intent(activity, AddSelectPictureActivity.class).putExtra(BaseActivity.GROUP_ENTITY, album), 3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_select_picture;
    }

    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {
        super.bindView(contentView, savedInstanceState);
        // The target must be read before the album list and showAlbums below, which both use it.
        mTarget = getIntent().getParcelableExtra(BaseActivity.GROUP_ENTITY);
        mTitle = findViewById(R.id.select_title);
        mConfirm = findViewById(R.id.select_confirm);
        findViewById(R.id.back).setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        mAlbumList = findViewById(R.id.album_recyclerview);
        // The album list follows the gallery's list or grid preference and, for a grid, its album
        // column count.
        mAlbumList.setLayoutManager(GallerySettings.getInstance().isListView()
                ? new LinearLayoutManager(this) : new GridLayoutManager(this, GallerySettings.getInstance().getAlbumColumns()));
        SelectAlbumAdapter albumAdapter = new SelectAlbumAdapter(this);
        mAlbumList.setAdapter(albumAdapter);
        List<GroupEntity> groups = GroupHelper.getGroupsWithoutVideoAndAddress(this);
        // The target is dropped from the choices, so photos are only picked from other albums.
        groups.remove(mTarget);
        albumAdapter.setGroups(groups);

        mPictureList = findViewById(R.id.picture_recyclerview);
        mPictureList.setLayoutManager(new GridLayoutManager(this, GallerySettings.getInstance().getColumnCount()));
        mPictureAdapter = new SelectAdapter(this, mSelection);
        mPictureList.setAdapter(mPictureAdapter);
        // Registered as listener and put in select mode before any album is opened, so the grid is
        // in select mode from the start.
        mSelection.addListener(this);
        mSelection.setSelectMode(true);
        showAlbums();
    }

    /** Shows the photos of the album the user tapped. */
    public void openAlbum(GroupEntity group) {
        // Replaces the grid's content with the tapped album's photo groups; the selection itself
        // is not touched here.
        mPictureAdapter.setGroups(MediaDbManager.getInstance().getPhotoGroups(group));
        mTitle.setText(group.getName());
        mAlbumList.setVisibility(View.GONE);
        mPictureList.setVisibility(View.VISIBLE);
    }

    /**
     * Back to the album list, titled again with the target album; mSelection is left as it is.
     */
    private void showAlbums() {
        mTitle.setText(mTarget.getName());
        mPictureList.setVisibility(View.GONE);
        mAlbumList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        } else if (v.getId() == R.id.select_confirm && !mSelection.getSelectedList().isEmpty()) {
            OperationUtils.copyToAlbum(this, mSelection.getSelectedList(), mTarget, new OperationUtils.OnOperationCompleteListener() {
                @Override
                public void onComplete() {
                    // Reached only after the copy reports completion, so the caller sees RESULT_OK
                    // only for a finished copy.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the photo grid returns to the album list instead of closing the screen; only
        // from the album list does it leave.
        if (mPictureList.getVisibility() == View.VISIBLE) {
            showAlbums();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelectSizeChanged(int size) {
        // Keeps the confirm label showing how many photos are checked, e.g. 3 after three photos
        // are checked.
        mConfirm.setText(getString(R.string.selected_count, size));
    }

    @Override
    public void onSelectItemChange() {
        // Redraws the check marks of all cells whenever the selected items change.
        mPictureAdapter.refreshAllCheckState();
    }

    @Override
    public void onSelectStateChanged(boolean selectMode) {
    }
}
