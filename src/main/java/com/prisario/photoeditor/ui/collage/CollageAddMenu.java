/*
 * A collage-editor menu lists albums and their photos, and adds, deletes or replaces photos in a
 * CollageView. Photo and album lists are loaded on a background executor and then handed to the
 * adapters on the UI thread. This load runs once at construction and again on each data change. An
 * album list slides over the photo grid by animating its bottom margin. The photo adapter's open
 * type picks the action: 0 adds photos, and any other value replaces a photo in the collage's
 * current layout. show and hide turn swapping off and on in the CollageView.
 */
package com.prisario.photoeditor.ui.collage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.adapter.AlbumAdapter;
import com.prisario.photoeditor.adapter.PhotoAddAdapter;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.utils.ImageUtils;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import app.res.LayoutIds;
import app.res.ResourceIds2;
import app.res.StringRes;

import gallery.DataChangeListener;
import gallery.GalleryPhotoFinder;
import decoration.DividerDecoration;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import menu.MenuView;

import java.util.List;

public class CollageAddMenu implements MenuView, DataChangeListener, View.OnClickListener {
    private CollageActivity mActivity;
    private View view;
    private RecyclerView rvAlbum;
    private RecyclerView rvPhoto;
    private AppCompatTextView tvAlbumName;
    private AlbumAdapter albumAdapter;
    private PhotoAddAdapter photoAdapter;
    private CollageView collageView;
    /**
     * These are rvAlbum's own layout params, changed on each animation frame to slide the list.
     */
    private FrameLayout.LayoutParams layoutParams;
    private ValueAnimator showAlbumAnimator;
    private ValueAnimator hideAlbumAnimator;
    /**
     * The album whose photos fill the grid; it is null only when no albums were found.
     */
    private Album currentAlbum;
    /**
     * These three lists are written on the background thread and read on the UI thread after
     * runOnUiThread.
     */
    private List<Photo> allPhotos;
    private List<Photo> albumPhotos;
    private List<Album> allAlbums;

    public CollageAddMenu(CollageActivity editorActivity, CollageView collageView) {
        mActivity = editorActivity;
        this.collageView = collageView;
        view = mActivity.getLayoutInflater().inflate(LayoutIds.collageAddMenu, null);
        view.findViewById(ResourceIds2.layoutAlbumName).setOnClickListener(this);
        view.findViewById(ResourceIds2.btnClose).setOnClickListener(this);
        tvAlbumName = view.findViewById(ResourceIds2.tvAlbumName);
        // Six grid columns in landscape, four in portrait.
        int spanCount = ScreenUtil.isLandscape(mActivity) ? 6 : 4;
        int dp1 = DensityUtils.dp2px(mActivity, 1);

        rvAlbum = view.findViewById(ResourceIds2.rvAlbum);
        rvAlbum.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        rvAlbum.addItemDecoration(new DividerDecoration(DensityUtils.dp2px(mActivity, 1), 0x33cccccc, false));
        albumAdapter = new AlbumAdapter(mActivity, new AlbumAdapter.AlbumCallback() {
            @Override
            public int getAllPhotoCount() {
                // Relies on allPhotos having been loaded by onDataChange.
                return allPhotos.size();
            }

            @Override
            public Photo getFirstPhoto() {
                // Expects at least one photo, since get(0) throws on an empty list.
                return allPhotos.get(0);
            }

            @Override
            public void onAlbumClick(int index, Album album) {
                // the -101 bucket opens the external picker instead of an album
                if (album.getBucketId() == -101L) {
                    PhotoIntentLauncher.pickFromExternalPhotos(mActivity);
                    // After the external picker opens, the album list slides away.
                    hideAlbum();
                } else {
                    showAlbum(album);
                }
            }
        });
        rvAlbum.setAdapter(albumAdapter);

        rvPhoto = view.findViewById(ResourceIds2.rvPhoto);
        rvPhoto.setLayoutManager(new GridLayoutManager(mActivity, spanCount, RecyclerView.VERTICAL, false));
        rvPhoto.addItemDecoration(new SpaceItemDecoration(dp1));
        photoAdapter = new PhotoAddAdapter(mActivity, new PhotoAddAdapter.PhotoAddCallback() {
            @Override
            public int getSelectCount(Photo photo) {
                // Counts how many times this photo appears in the selection, so a photo added
                // twice reports 2.
                return getPhotoSize(photo);
            }

            @Override
            public void onPhotoClick(int index, Photo photo) {
                // The first grid cell opens the camera instead of choosing a photo.
                if (index == 0) {
                    mActivity.openCamera();
                } else {
                    if (photoAdapter.getOpenType() == 0) {
                        add(photo);
                    } else {
                        replace(photo);
                    }
                }
            }

            @Override
            public void onPhotoDelete(int index, Photo photo) {
                delete(photo);
            }
        });
        rvPhoto.setAdapter(photoAdapter);

        layoutParams = (FrameLayout.LayoutParams) rvAlbum.getLayoutParams();
        LayoutMarginUpdater animatorUpdateListener = new LayoutMarginUpdater();

        // Created with no values; showAlbum and hideAlbum set the range before each start, because
        // it depends on the grid's height at that moment.
        showAlbumAnimator = ObjectAnimator.ofInt();
        showAlbumAnimator.setDuration(100);
        showAlbumAnimator.addUpdateListener(animatorUpdateListener);
        showAlbumAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible when the slide starts so that the motion can be seen.
                rvAlbum.setVisibility(View.VISIBLE);
            }
        });

        hideAlbumAnimator = ObjectAnimator.ofInt();
        hideAlbumAnimator.setDuration(100);
        hideAlbumAnimator.addUpdateListener(animatorUpdateListener);
        hideAlbumAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removed from layout only after the slide has finished.
                rvAlbum.setVisibility(View.GONE);
            }
        });
        // Triggers the first background load of photos and albums.
        onDataChange();
    }

    /**
     * Matches with equals, so equal Photo objects count even when they are different instances.
     */
    private int getPhotoSize(Photo photo) {
        int size = 0;
        for (Photo selected : mActivity.getSelectPhotos()) {
            if (selected.equals(photo)) {
                size++;
            }
        }
        return size;
    }

    private void hideAlbum() {
        // The bottom margin grows from 0 to the grid's height, for example 0 to 600 px over 100
        // ms. The list is then hidden.
        hideAlbumAnimator.setIntValues(0, rvPhoto.getHeight());
        hideAlbumAnimator.start();
        // The label's selected state also serves as the open or closed flag that onClick reads.
        tvAlbumName.setSelected(false);
    }

    private void loadAlbumPhoto() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // the -100 bucket shows all photos, so no album query is needed
                if (currentAlbum != null && currentAlbum.getBucketId() != -100L) {
                    albumPhotos = PhotoEditor.getInstance().getAlbumPhotos(currentAlbum);
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // currentAlbum was set by showAlbum before this load began, so it is not
                        // null here.
                        tvAlbumName.setText(currentAlbum.getName());
                        photoAdapter.setPhotos(currentAlbum.getBucketId() == -100L ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    private void showAlbum() {
        // The reverse of hideAlbum: the margin shrinks from the grid's height to 0, so the list
        // ends fully in view.
        showAlbumAnimator.setIntValues(rvPhoto.getHeight(), 0);
        showAlbumAnimator.start();
        tvAlbumName.setSelected(true);
    }

    public void add(Photo photo) {
        // Taps are ignored while the collage is still loading a photo.
        if (collageView.isLoadingPhoto()) {
            return;
        }
        int loadedCount = mActivity.getSelectPhotos().size();
        // The collage holds at most 18 photos. With 18 already selected, a toast shows the limit
        // formatted as 18 and nothing is added.
        if (loadedCount >= 18) {
            ToastUtils.show(mActivity, String.format(mActivity.getString(StringRes.maxPhotosReached), 18));
            return;
        }
        // Paths that are not valid images are dropped without a message.
        if (ImageUtils.isValidImage(mActivity, photo.getPath())) {
            collageView.addPhoto(new CollagePhoto(mActivity, photo));
            photoAdapter.notifySelectChanged();
        }
    }

    public void delete(Photo photo) {
        if (collageView.isLoadingPhoto()) {
            return;
        }
        // The collage always keeps at least one photo.
        if (mActivity.getSelectPhotos().size() == 1) {
            ToastUtils.show(mActivity, mActivity.getString(StringRes.cannotRemoveLastPhoto));
            return;
        }
        if (ImageUtils.isValidImage(mActivity, photo.getPath())) {
            collageView.deletePhoto(new CollagePhoto(mActivity, photo));
            photoAdapter.notifySelectChanged();
        }
    }

    @Override
    public int getMenuHeight() {
        // 40% of the screen height, so a 2000 px screen gives 800 px.
        return (int) (ScreenUtil.getScreenHeight(mActivity) * 0.4f);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {
        // Swapping is turned back on, which undoes the switch-off in show.
        collageView.setSwapEnabled(true);
        collageView.setCurrentLayoutNull();
    }

    @Override
    public boolean isHideActionBar() {
        return true;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * A camera photo takes the same add-or-replace path as a tap in the grid.
     */
    public void onCameraResult(Photo photo) {
        if (photoAdapter.getOpenType() == 0) {
            add(photo);
        } else {
            replace(photo);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.layoutAlbumName) {
            if (tvAlbumName.isSelected()) {
                hideAlbum();
            } else {
                showAlbum();
            }
        } else if (id == ResourceIds2.btnClose) {
            mActivity.hideMenu();
        }
    }

    @Override
    public void onDataChange() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                allPhotos = PhotoEditor.getInstance().getAllPhotos();
                allAlbums = PhotoEditor.getInstance().getAlbums();
                // The selected album is kept if the new list still contains an equal album.
                // Otherwise it falls back to the first album, or to null when there are none.
                if (currentAlbum != null && !allAlbums.contains(currentAlbum)) {
                    currentAlbum = null;
                }
                if (currentAlbum == null && allAlbums.size() > 0) {
                    currentAlbum = allAlbums.get(0);
                }
                if (currentAlbum != null && currentAlbum.getBucketId() != -100L) {
                    albumPhotos = PhotoEditor.getInstance().getAlbumPhotos(currentAlbum);
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no album, the label is emptied and the grid receives a null list.
                        tvAlbumName.setText(currentAlbum == null ? "" : currentAlbum.getName());
                        albumAdapter.setAlbums(allAlbums);
                        photoAdapter.setPhotos(currentAlbum == null ? null : (currentAlbum.getBucketId() == -100L ? allPhotos : albumPhotos));
                    }
                });
            }
        });
    }

    public void onGoogleGalleryResult(String pickUri) {
        // The picked URI is looked up among the already loaded photos, and an unmatched URI shows
        // a toast.
        Photo photo = GalleryPhotoFinder.findPhoto(allPhotos, pickUri);
        if (photo != null) {
            if (photoAdapter.getOpenType() == 0) {
                add(photo);
            } else {
                replace(photo);
            }
        } else {
            ToastUtils.show(mActivity, StringRes.photoNotFound);
        }
    }

    public void replace(Photo photo) {
        if (collageView.isLoadingPhoto()) {
            return;
        }
        // Replacing requires the collage to have a current layout to put the photo into.
        if (collageView.getCurrentLayout() == null) {
            ToastUtils.show(mActivity, StringRes.selectLayoutFirst);
            return;
        }
        if (ImageUtils.isValidImage(mActivity, photo.getPath())) {
            collageView.replacePhoto(new CollagePhoto(mActivity, photo));
            photoAdapter.notifySelectChanged();
        }
    }

    public void setOpenType(int openType) {
        photoAdapter.setOpenType(openType);
    }

    @Override
    public void show() {
        collageView.setSwapEnabled(false);
        collageView.invalidate();
        photoAdapter.notifySelectChanged();
        // setAddCurrentLayout is called only in add mode; replace mode leaves the collage's
        // current layout as it is.
        if (photoAdapter.getOpenType() == 0) {
            collageView.setAddCurrentLayout();
        }
    }

    public void showAlbum(Album album) {
        // The album list closes even when the same album is tapped again, and that case is
        // detected by reference.
        hideAlbum();
        if (currentAlbum == album) {
            return;
        }
        currentAlbum = album;
        loadAlbumPhoto();
        // The grid jumps to the top at once, before the new album's photos finish loading.
        rvPhoto.scrollToPosition(0);
    }

    private class LayoutMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame writes the animated value into the bottom margin and reapplies the
            // params, which triggers a new layout pass.
            layoutParams.bottomMargin = (int) animation.getAnimatedValue();
            rvAlbum.setLayoutParams(layoutParams);
        }
    }
}
