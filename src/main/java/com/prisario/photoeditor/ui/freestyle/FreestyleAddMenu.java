/*
 * Builds the bottom menu for adding, removing or swapping photos on the freestyle canvas from the
 * photo library. The constructor wires an album list and a photo grid. onDataChange reloads all
 * photos and albums on a background executor, then hands them to both adapters on the UI thread;
 * picking an album closes the album list and loads that album's photos the same way. Grid taps,
 * camera results and external gallery results all go to add or replace, chosen by the photo
 * adapter's open type. add and delete change the FreeStyleView and refresh the grid's selection
 * counts, while replace hands the work to GlideImageLoader.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.adapter.AlbumAdapter;
import com.prisario.photoeditor.adapter.PhotoAddAdapter;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.utils.GlideImageLoader;
import com.prisario.photoeditor.utils.ImageUtils;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;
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
 * Serves as the activity's MenuView and as a DataChangeListener, so a library change re-runs
 * onDataChange; it also handles the album toggle and close buttons.
 */
public class FreestyleAddMenu implements MenuView, DataChangeListener, View.OnClickListener {

    private FreestyleActivity mActivity;
    private FreeStyleView freeStyleView;
    private View view;
    private AppCompatTextView tvAlbumName;
    private RecyclerView rvPhoto;
    /**
     * Both animators drive rvAlbum's bottom margin through one shared AlbumHeightUpdater; their
     * start and end values are set again on each run from rvPhoto's current height.
     */
    private ValueAnimator showAlbumAnimator;
    private ValueAnimator hideAlbumAnimator;
    private RecyclerView rvAlbum;
    /**
     * The same LayoutParams object rvAlbum holds, changed in place on every animation frame and
     * applied again.
     */
    private FrameLayout.LayoutParams layoutParams;
    private AlbumAdapter albumAdapter;
    private List<Album> allAlbums;
    /**
     * Null before the first load finishes or when the library has no albums; onDataChange writes
     * it on the background thread and showAlbum(Album) writes it on the UI thread.
     */
    private Album currentAlbum;
    private PhotoAddAdapter photoAdapter;
    /**
     * albumPhotos is refreshed only for buckets other than the all-photos one, so while that
     * bucket is current it can still hold an earlier album's list.
     */
    private List<Photo> albumPhotos;
    private List<Photo> allPhotos;

    public FreestyleAddMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        this.mActivity = activity;
        this.freeStyleView = freeStyleView;
        view = mActivity.getLayoutInflater().inflate(LayoutIds.freestyle_add_menu, null);
        view.findViewById(ResourceIds2.album_toggle).setOnClickListener(this);
        view.findViewById(ResourceIds2.menu_close).setOnClickListener(this);
        tvAlbumName = view.findViewById(ResourceIds2.album_name);

        // Wide screens get a 6-column grid and others 4; the grid cells are spaced 1dp apart.
        int spanCount = ScreenUtil.isWideScreen(mActivity) ? 6 : 4;
        int space = DensityUtils.dp2px(mActivity, 1.0f);

        rvAlbum = view.findViewById(ResourceIds2.album_list);
        rvAlbum.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        rvAlbum.addItemDecoration(new DividerDecoration(DensityUtils.dp2px(mActivity, 1.0f), 0x33CCCCCC, false));
        // The callback gives AlbumAdapter the total photo count and the first photo from
        // allPhotos, which onDataChange fills.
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
                // bucket -101 opens the system gallery instead of a local album
                if (album.getBucketId() == -101L) {
                    PhotoIntentLauncher.pickFromExternalPhotos(mActivity);
                    // No local album is chosen in this case, so the album list is simply closed.
                    hideAlbum();
                } else {
                    showAlbum(album);
                }
            }
        });
        rvAlbum.setAdapter(albumAdapter);

        rvPhoto = view.findViewById(ResourceIds2.photo_list);
        rvPhoto.setLayoutManager(new GridLayoutManager(mActivity, spanCount, GridLayoutManager.VERTICAL, false));
        rvPhoto.addItemDecoration(new SpaceItemDecoration(space));
        photoAdapter = new PhotoAddAdapter(mActivity, new PhotoAddAdapter.PhotoAddCallback() {

            @Override
            public int getSelectCount(Photo photo) {
                return getPhotoSize(photo);
            }

            @Override
            public void onPhotoClick(int position, Photo photo) {
                // Grid position 0 is the camera cell, so its photo argument is ignored; any other
                // cell adds when the open type is 0 and replaces otherwise.
                if (position == 0) {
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
            public void onPhotoDelete(int position, Photo photo) {
                delete(photo);
            }
        });
        rvPhoto.setAdapter(photoAdapter);

        // The cast needs rvAlbum's parent to give it FrameLayout params; keeping the reference
        // lets the animators edit bottomMargin directly.
        layoutParams = (FrameLayout.LayoutParams) rvAlbum.getLayoutParams();
        AlbumHeightUpdater heightUpdater = new AlbumHeightUpdater();
        // Created with no values; showAlbum and hideAlbum set the range just before each start.
        showAlbumAnimator = ObjectAnimator.ofInt();
        showAlbumAnimator.setDuration(100);
        showAlbumAnimator.addUpdateListener(heightUpdater);
        showAlbumAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start so the list can be seen while its margin shrinks.
                rvAlbum.setVisibility(View.VISIBLE);
            }
        });

        hideAlbumAnimator = ObjectAnimator.ofInt();
        hideAlbumAnimator.setDuration(100);
        hideAlbumAnimator.addUpdateListener(heightUpdater);
        hideAlbumAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only once the margin has reached the grid height, so the closing slide
                // stays visible.
                rvAlbum.setVisibility(View.GONE);
            }
        });
        // First load, run as soon as the views and adapters exist.
        onDataChange();
    }

    /**
     * Counts equal entries in the activity's selected list, so a photo placed on the canvas twice
     * reports 2 and a photo not on the canvas reports 0.
     */
    private int getPhotoSize(Photo photo) {
        int size = 0;
        for (Photo item : mActivity.getSelectPhotos()) {
            if (item.equals(photo)) {
                size++;
            }
        }
        return size;
    }

    /**
     * Animates the bottom margin from the grid height down to 0, so the album list grows over the
     * grid; with a 600px grid the margin runs 600 to 0 over 100 ms. The label's selected flag is
     * what onClick reads to pick the direction.
     */
    private void showAlbum() {
        showAlbumAnimator.setIntValues(rvPhoto.getHeight(), 0);
        showAlbumAnimator.start();
        tvAlbumName.setSelected(true);
    }

    /**
     * Reverse of showAlbum: the margin runs from 0 back up to the grid height, then the end
     * listener hides the list.
     */
    private void hideAlbum() {
        hideAlbumAnimator.setIntValues(0, rvPhoto.getHeight());
        hideAlbumAnimator.start();
        tvAlbumName.setSelected(false);
    }

    /**
     * The query runs off the UI thread and the result is applied on it; the all-photos bucket
     * skips the query and reuses allPhotos.
     */
    private void loadAlbumPhoto() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // bucket -100 is the "all photos" album
                if (currentAlbum != null && currentAlbum.getBucketId() != -100L) {
                    albumPhotos = PhotoEditor.getInstance().getAlbumPhotos(currentAlbum);
                }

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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.album_toggle) {
            // The label's selected state doubles as the album list's open or closed state.
            if (tvAlbumName.isSelected()) {
                hideAlbum();
            } else {
                showAlbum();
            }
        } else if (id == ResourceIds2.menu_close) {
            mActivity.hideMenu();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getMenuHeight() {
        // The menu takes 40% of the screen height, so a 2000px screen gives 800px.
        return (int) (ScreenUtil.getScreenHeight(mActivity) * 0.4f);
    }

    @Override
    public View getMenuView() {
        return view;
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
    public void onDataChange() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                allPhotos = PhotoEditor.getInstance().getAllPhotos();
                allAlbums = PhotoEditor.getInstance().getAlbums();
                // A reload that drops the current album falls back to the first album; an album
                // still in the list keeps the user's choice, matched with equals.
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
                        // An empty library leaves an empty album name and a null photo list.
                        tvAlbumName.setText(currentAlbum == null ? "" : currentAlbum.getName());
                        albumAdapter.setAlbums(allAlbums);
                        photoAdapter.setPhotos(currentAlbum == null ? null : (currentAlbum.getBucketId() == -100L ? allPhotos : albumPhotos));
                    }
                });
            }
        });
    }

    /**
     * Closes the album list even when the same album is tapped again; a repeat tap, compared by
     * reference, then returns without reloading or scrolling.
     */
    public void showAlbum(Album album) {
        hideAlbum();
        if (currentAlbum == album) {
            return;
        }
        currentAlbum = album;
        loadAlbumPhoto();
        // Jumps the grid back to the top so the new album starts at its first cell.
        rvPhoto.scrollToPosition(0);
    }

    private class AlbumHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The value is boxed as an Integer because both animators were made with ofInt.
            layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
            rvAlbum.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void show() {
        // Refreshes selection counts each time the menu opens, so they match the canvas.
        photoAdapter.notifySelectChanged();
    }

    @Override
    public void hide() {
        // Closing the menu clears the view's current photo.
        freeStyleView.setCurrentPhoto(null);
    }

    public void setOpenType(int type) {
        photoAdapter.setOpenType(type);
    }

    /**
     * A camera result follows the same open-type rule as a grid tap.
     */
    public void onCameraResult(Photo photo) {
        if (photoAdapter.getOpenType() == 0) {
            add(photo);
        } else {
            replace(photo);
        }
    }

    public void onGoogleGalleryResult(String uri) {
        // The returned uri is looked up in allPhotos, so a uri not in the loaded list shows a
        // not-found toast and adds nothing.
        Photo photo = GalleryPhotoFinder.findPhoto(allPhotos, uri);
        if (photo != null) {
            if (photoAdapter.getOpenType() == 0) {
                add(photo);
            } else {
                replace(photo);
            }
        } else {
            ToastUtils.show(mActivity, StringRes.photo_not_found);
        }
    }

    public void add(Photo photo) {
        // At most 9 photos can be selected; the same 9 is formatted into the toast text.
        if (mActivity.getSelectPhotos().size() >= 9) {
            ToastUtils.show(mActivity, String.format(mActivity.getString(StringRes.select_limit_format), 9));
            return;
        }
        // Photos whose path fails the validity check are dropped with no message.
        if (!ImageUtils.isValidImage(mActivity, photo.getPath())) {
            return;
        }

        // Decodes a bitmap at no more than 640x640, skipping the memory cache but caching on disk.
        // The canvas item is created only in onResourceReady, so add finishes later and a failed
        // load adds nothing.
        Glide.with(mActivity)
                .asBitmap().load(photo.getPath())
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).override(640, 640)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        freeStyleView.addPhoto(new FreestyleItem(mActivity, resource, photo));
                        photoAdapter.notifySelectChanged();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    public void delete(Photo photo) {
        // At least one photo must stay on the canvas.
        if (mActivity.getSelectPhotos().size() == 1) {
            ToastUtils.show(mActivity, StringRes.keep_one_photo);
            return;
        }
        if (!ImageUtils.isValidImage(mActivity, photo.getPath())) {
            return;
        }
        List<FreestyleItem> list = freeStyleView.getFreestylePhotos();
        FreestyleItem item = null;
        // If the same photo sits on the canvas more than once, the loop keeps the last match, so
        // one delete removes one copy.
        for (FreestyleItem data : list) {
            if (data.getPhoto().equals(photo)) {
                item = data;
            }
        }
        if (item != null) {
            freeStyleView.removePhoto(item);
            photoAdapter.notifySelectChanged();
        }
    }

    public void replace(Photo photo) {
        if (!ImageUtils.isValidImage(mActivity, photo.getPath())) {
            return;
        }
        // Swapping the photo is handed to GlideImageLoader with the photo and its path; the grid
        // is not refreshed here.
        GlideImageLoader.replaceFreestylePhoto(mActivity, photo, photo.getPath(), freeStyleView, false);
    }
}
