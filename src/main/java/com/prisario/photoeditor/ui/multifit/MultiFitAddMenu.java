/*
 * Builds the bottom menu for adding photos to the multi-fit editor: a grid of photos from the
 * chosen album, plus an album list that slides in over it. onDataChange and loadAlbumPhoto load
 * photos and albums on the background executor, then give them to the adapters on the UI thread.
 * Taps in the grid go through add and delete, which check the activity's loading state and the
 * limit of 9 photos or at least 1 before changing the activity's selection and refreshing the
 * counts shown. The album list opens and closes by animating its bottom margin between the grid's
 * height and 0.
 */
package com.prisario.photoeditor.ui.multifit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.adapter.AlbumAdapter;
import com.prisario.photoeditor.adapter.PhotoAddAdapter;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.utils.ImageUtils;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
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

/**
 * 添加菜单
 */
public class MultiFitAddMenu implements MenuView, DataChangeListener, View.OnClickListener {
    private View view;
    /**
     * The album whose photos the grid shows; it is replaced when it disappears from a reload.
     */
    private Album currentAlbum;
    private List<Photo> allPhotos;
    private List<Album> allAlbums;
    /**
     * Filled only for albums other than bucket id -100; that id makes the grid use allPhotos.
     */
    private List<Photo> albumPhotos;

    private MultiFitActivity mActivity;
    private RecyclerView rvAlbum;
    private AlbumAdapter albumAdapter;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Its selected state records whether the album list is open, and onClick relies on it.
     */
    private AppCompatTextView tvAlbumName;
    private ValueAnimator showAlbumAnimator;
    private ValueAnimator hideAlbumAnimator;
    private RecyclerView rvPhoto;
    private PhotoAddAdapter photoAdapter;

    public MultiFitAddMenu(MultiFitActivity activity) {
        mActivity = activity;
        view = mActivity.getLayoutInflater().inflate(LayoutIds.menu_multi_fit_add, null);
        view.findViewById(ResourceIds2.ps_photo_select_cancel).setOnClickListener(this);
        view.findViewById(ResourceIds2.ps_photo_select_complete).setOnClickListener(this);
        tvAlbumName = view.findViewById(ResourceIds2.toggle_directory_text_view);

        // The grid has 6 columns on wide screens and 4 otherwise, with 1 dp between cells.
        int count = ScreenUtil.isWideScreen(mActivity) ? 6 : 4;
        int spacing = DensityUtils.dp2px(mActivity, 1.0f);
        rvAlbum = view.findViewById(ResourceIds2.picture_album_recycler);
        rvAlbum.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        rvAlbum.addItemDecoration(new DividerDecoration(DensityUtils.dp2px(mActivity, 1.0f),
                869059788, false));
        albumAdapter = new AlbumAdapter(mActivity, new AlbumAdapter.AlbumCallback() {

            @Override
            public int getAllPhotoCount() {
                return allPhotos.size();
            }

            @Override
            public Photo getFirstPhoto() {
                return allPhotos.get(0);
            }

            @Override
            public void onAlbumClick(int position, Album album) {
                // An album with bucket id -101 is not shown in the grid; it launches the external
                // picker and closes the album list.
                if (album.getBucketId() == -101L) {
                    PhotoIntentLauncher.pickFromExternalPhotos(mActivity);
                    hideAlbum();
                } else {
                    showAlbum(album);
                }
            }
        });
        rvAlbum.setAdapter(albumAdapter);

        rvPhoto = view.findViewById(ResourceIds2.picture_recycler);
        rvPhoto.setLayoutManager(new GridLayoutManager(mActivity, count, RecyclerView.VERTICAL, false));
        rvPhoto.addItemDecoration(new SpaceItemDecoration(spacing));
        photoAdapter = new PhotoAddAdapter(mActivity, new PhotoAddAdapter.PhotoAddCallback() {
            @Override
            public int getSelectCount(Photo photo) {
                // The adapter shows how many times this photo is in the selection.
                return getPhotoSize(photo);
            }

            @Override
            public void onPhotoClick(int position, Photo photo) {
                // Position 0 of the grid opens the camera; the result comes back through
                // onCameraResult.
                if (position == 0) {
                    mActivity.openCamera();
                } else {
                    add(photo);
                }
            }

            @Override
            public void onPhotoDelete(int position, Photo photo) {
                delete(photo);
            }
        });
        rvPhoto.setAdapter(photoAdapter);

        // Both album animators share one listener that writes into these params of rvAlbum.
        layoutParams = (FrameLayout.LayoutParams) rvAlbum.getLayoutParams();
        LayoutMarginListener listener = new LayoutMarginListener();
        showAlbumAnimator = ObjectAnimator.ofInt();
        showAlbumAnimator.setDuration(100);
        showAlbumAnimator.addUpdateListener(listener);
        showAlbumAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rvAlbum.setVisibility(View.VISIBLE);
            }
        });

        hideAlbumAnimator = ObjectAnimator.ofInt();
        hideAlbumAnimator.setDuration(100);
        hideAlbumAnimator.addUpdateListener(listener);
        hideAlbumAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rvAlbum.setVisibility(View.GONE);
            }
        });

        // Loads the data once on creation so the menu is filled before it is first shown.
        onDataChange();
    }

    /**
     * Counts matches with equals, because the same photo can be selected more than once; a photo
     * picked twice returns 2.
     */
    private int getPhotoSize(Photo photo) {
        int size = 0;
        for (Photo selectedPhoto : mActivity.getSelectPhotos()) {
            if (selectedPhoto.equals(photo)) {
                size++;
            }
        }
        return size;
    }

    private void hideAlbum() {
        // The margin grows from 0 to the grid's height, pushing the album list out; it becomes
        // GONE when the 100 ms animation ends.
        hideAlbumAnimator.setIntValues(0, rvPhoto.getHeight());
        hideAlbumAnimator.start();
        tvAlbumName.setSelected(false);
    }

    // 加载相册id所对应的照片
    private void loadAlbumPhoto() {
        // Queries run on the background executor, and the adapter and title are updated only
        // inside runOnUiThread.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (currentAlbum != null && currentAlbum.getBucketId() != -100L)
                    albumPhotos = PhotoEditor.getInstance().getAlbumPhotos(currentAlbum);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAlbumName.setText(currentAlbum.getName());
                        photoAdapter.setPhotos(currentAlbum.getBucketId() == -100L ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    private void showAlbum() {
        // The reverse of hideAlbum: the margin goes from the grid's height back to 0, and the list
        // becomes visible at the start.
        showAlbumAnimator.setIntValues(rvPhoto.getHeight(), 0);
        showAlbumAnimator.start();
        tvAlbumName.setSelected(true);
    }

    public void add(Photo photo) {
        // Adds are ignored while the activity is loading, and beyond 9 selected photos a toast
        // shows the limit instead.
        if (mActivity.isLoading())
            return;
        if (mActivity.getSelectPhotos().size() >= 9) {
            ToastUtils.show(mActivity, String.format(mActivity.getString(StringRes.ps_select_max_tips), 9));
            return;
        }
        if (ImageUtils.isValidImage(mActivity, photo.getPath())) {
            // Only paths that pass isValidImage are added; the adapter is then refreshed so the
            // per-photo counts update.
            mActivity.addPhoto(photo);
            photoAdapter.notifySelectChanged();
        }
    }

    public void delete(Photo photo) {
        if (mActivity.isLoading())
            return;
        // Removing the last selected photo is refused with a toast, so the selection never drops
        // below one.
        if (mActivity.getSelectPhotos().size() == 1) {
            ToastUtils.show(mActivity, StringRes.photo_least_one);
            return;
        }
        if (ImageUtils.isValidImage(mActivity, photo.getPath())) {
            mActivity.deletePhoto(photo);
            photoAdapter.notifySelectChanged();
        }
    }

    @Override
    public int getMenuHeight() {
        // The menu takes 40 percent of the screen height, for example 800 px on a 2000 px screen.
        return (int) (ScreenUtil.getScreenHeight(mActivity) * 0.4f);
    }

    @Override
    public View getMenuView() {
        return view;
    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isHideActionBar() {
        // True makes the container hide the action bar while this menu is shown, and false for
        // isOverlay places it in the normal container.
        return true;
    }

    @Override
    public boolean isOverlay() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the container hide the menu on back.
        return false;
    }

    public void onCameraResult(Photo photo) {
        // Camera results go through the same loading, limit and validity checks as a grid tap.
        add(photo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.ps_photo_select_cancel) {
            // This button toggles the album list, using the title's selected state as the open
            // flag.
            if (tvAlbumName.isSelected()) {
                hideAlbum();
            } else {
                showAlbum();
            }
        } else if (id == ResourceIds2.ps_photo_select_complete) {
            mActivity.hideMenu();
        }
    }

    @Override
    public void onDataChange() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Keeps the current album if the reloaded list still contains it; otherwise it
                // falls back to the first album, or to null when there are no albums.
                allPhotos = PhotoEditor.getInstance().getAllPhotos();
                allAlbums = PhotoEditor.getInstance().getAlbums();
                if (currentAlbum != null && !allAlbums.contains(currentAlbum))
                    currentAlbum = null;
                if (currentAlbum == null && allAlbums.size() > 0)
                    currentAlbum = allAlbums.get(0);
                if (currentAlbum != null && currentAlbum.getBucketId() != -100L)
                    albumPhotos = PhotoEditor.getInstance().getAlbumPhotos(currentAlbum);
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tvAlbumName.setText(currentAlbum == null ? "" : currentAlbum.getName());
                        albumAdapter.setAlbums(allAlbums);
                        // With no album the grid receives null; bucket id -100 shows all photos,
                        // and any other album shows its own photos.
                        photoAdapter.setPhotos(currentAlbum == null ? null : currentAlbum.getBucketId() == -100L ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    public void onGoogleGalleryResult(String uri) {
        // Looks the returned uri up in allPhotos; a uri with no matching photo gives a toast and
        // adds nothing.
        Photo photo = GalleryPhotoFinder.findPhoto(allPhotos, uri);
        if (photo != null) {
            add(photo);
        } else {
            ToastUtils.show(mActivity, StringRes.ps_photo_album_null);
        }
    }

    @Override
    public void show() {
        // The container calls this each time the menu is set, so the selection counts stay in step
        // with the activity.
        photoAdapter.notifySelectChanged();
    }

    public void showAlbum(Album album) {
        // The list closes even when the same album is picked again, and in that case nothing is
        // reloaded.
        hideAlbum();// 隐藏相册
        if (currentAlbum == album)
            return;
        currentAlbum = album;// 设置当前相册
        loadAlbumPhoto();
        // The grid jumps to the top right away, before the background load replaces its photos.
        rvPhoto.scrollToPosition(0);// 滚动到顶端
    }

    private class LayoutMarginListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
            rvAlbum.setLayoutParams(layoutParams);
        }
    }
}
