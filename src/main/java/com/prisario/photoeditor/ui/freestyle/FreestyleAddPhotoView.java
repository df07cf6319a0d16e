/*
 * Provides the photo picker panel of the freestyle editor: it lists the device's albums and photos
 * and adds, deletes or replaces pictures in the FreeStyleView. Album and photo lists are queried
 * on BackgroundExecutor and handed to the two adapters on the UI thread. The album list slides
 * over the photo grid by animating its bottom margin. Selection badges come from the selectPhotos
 * list given to show or refresh, so show must run before any photo tap, since it also sets
 * openType and that list.
 */
package com.prisario.photoeditor.ui.freestyle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.OriginalPhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.view.freestyle.FreestyleItem;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import decoration.DividerDecoration;
import decoration.SpacingItemDecoration;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.lb.library.DensityUtils;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.gallery.db.MediaDbManager;
import common.app.editor.ui.base.CollageFunctionView;
import photo.selfie.beauty.candy.camera.R;

public class FreestyleAddPhotoView extends CollageFunctionView implements View.OnClickListener {


    /**
     * openType values: TYPE_EDIT makes a tap add the photo and shows count badges and delete
     * buttons; any other value, such as TYPE_REPLACE, makes a tap replace the photo and hides the
     * badges.
     */
    public static final int TYPE_EDIT = 0;
    public static final int TYPE_REPLACE = 1;

    private FreestyleActivity mActivity;
    private FreeStyleView freeStyleView;

    private View mView;
    private TextView tvAlbumName;
    private ImageView ivFold;

    /**
     * The album list's own params object, changed in place by AlbumAnimatorUpdateListener; its
     * bottomMargin is the value the show and hide animations drive.
     */
    private FrameLayout.LayoutParams layoutParams;
    private ValueAnimator showAlbumAnimator;
    private ValueAnimator hideAlbumAnimator;

    private RecyclerView rvAlbum;
    private RecyclerView rvPhoto;
    private AlbumPickerAdapter albumAdapter;
    private PhotoAdapter photoAdapter;
    private List<Album> allAlbums;
    /**
     * allPhotos backs the "all photos" entry; albumPhotos is filled only while currentAlbum is
     * non-null.
     */
    private List<OriginalPhoto> allPhotos;
    private List<OriginalPhoto> albumPhotos;
    private int openType;
    /**
     * Not created here: it is assigned by show or refresh, and addPhoto appends to it. It is null
     * until show is called.
     */
    private ArrayList<Photo> selectPhotos;
    /**
     * Null stands for the "all photos" entry at position 0 of the album list.
     */
    private Album currentAlbum;

    public FreestyleAddPhotoView(FreestyleActivity mActivity, FreeStyleView freeStyleView) {
        super(mActivity);
        this.mActivity = mActivity;
        this.freeStyleView = freeStyleView;
        mView = mActivity.getLayoutInflater().inflate(R.layout.layout_add_photo, null);
        mFunctionViewGroup.addView(mView);
        // Consumes every touch so taps on empty parts of the panel do not reach the editor beneath
        // it.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(R.id.layout_album_name).setOnClickListener(this);
        mView.findViewById(R.id.iv_ok).setOnClickListener(this);
        tvAlbumName = mView.findViewById(R.id.tv_album_name);
        ivFold = mView.findViewById(R.id.iv_fold);
        int column = mActivity.getResources().getInteger(R.integer.grid_span_count);
        int space = DensityUtils.dp2px(mActivity, 1.0f);
        rvAlbum = mView.findViewById(R.id.rv_album);
        rvAlbum.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        rvAlbum.addItemDecoration(new DividerDecoration(DensityUtils.dp2px(mActivity, 1.0f), 0x33CCCCCC, false));
        albumAdapter = new AlbumPickerAdapter(mActivity);
        rvAlbum.setAdapter(albumAdapter);
        rvPhoto = mView.findViewById(R.id.rv_photo);
        rvPhoto.setLayoutManager(new GridLayoutManager(mActivity, column, LinearLayoutManager.VERTICAL, false));

        rvPhoto.addItemDecoration(new SpacingItemDecoration(space, true,true));
        photoAdapter = new PhotoAdapter(mActivity);
        rvPhoto.setAdapter(photoAdapter);
        // The cast requires rv_album's parent in layout_add_photo to be a FrameLayout.
        layoutParams = (FrameLayout.LayoutParams) rvAlbum.getLayoutParams();
        AlbumAnimatorUpdateListener albumAnimatorUpdateListener = new AlbumAnimatorUpdateListener();
        // Created without values; showAlbum and hideAlbum set the range just before each start,
        // because rvPhoto's height is only known after layout.
        showAlbumAnimator = ObjectAnimator.ofInt();
        showAlbumAnimator.setDuration(100);
        showAlbumAnimator.addUpdateListener(albumAnimatorUpdateListener);
        // The list becomes visible as soon as it starts sliding in, and the hide animator sets it
        // GONE only at the end, so it stays drawn while it slides out.
        showAlbumAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rvAlbum.setVisibility(View.VISIBLE);
            }
        });
        hideAlbumAnimator = ObjectAnimator.ofInt();
        hideAlbumAnimator.setDuration(100);
        hideAlbumAnimator.addUpdateListener(albumAnimatorUpdateListener);
        hideAlbumAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rvAlbum.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Counts entries in selectPhotos with the same path, because one photo can be added more than
     * once; two copies of one path give a badge of 2. It returns 0 for a null or empty list.
     */
    private int getSelectSize(OriginalPhoto originalPhoto) {
        int select = 0;
        if (selectPhotos != null && selectPhotos.size() > 0) {
            for (Photo p : selectPhotos) {
                if (p.getPath().equals(originalPhoto.path)) {
                    select++;
                }
            }
        }
        return select;
    }



    /**
     * Animates the album list's bottom margin from 0 to the grid's height, after which the end
     * listener sets it GONE. ivFold's selected state is the open or closed flag that onClick
     * reads.
     */
    private void hideAlbum() {
        hideAlbumAnimator.setIntValues(0, rvPhoto.getHeight());
        hideAlbumAnimator.start();
        ivFold.setSelected(false);
    }

    /**
     * Restores the action bar that show hid.
     */
    @Override
    public void hide() {
        super.hide();
        mActivity.showActionBar();
    }

    /**
     * Queries the photos of the current album off the UI thread, then sets the header text and
     * both adapters. Rebinding the albums also refreshes the count and thumbnail of the "all
     * photos" row.
     */
    private void loadAlbumPhoto() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (currentAlbum != null) {
                    albumPhotos = MediaDbManager.getInstance().getOriginalPhotos(currentAlbum.getBucketId());
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAlbumName.setText(currentAlbum == null ? mActivity.getString(R.string.photo_all) :
                                currentAlbum.getName());
                        albumAdapter.setAlbums(allAlbums);
                        photoAdapter.setPhotos(currentAlbum == null ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // layout_album_name toggles the album list; iv_ok closes the panel through the activity's
        // back handling.
        switch (v.getId()) {
            case R.id.layout_album_name:
                if (ivFold.isSelected()) {
                    hideAlbum();
                } else {
                    showAlbum();
                }
                break;

            case R.id.iv_ok:
                mActivity.onBackPressed();
                break;
        }
    }
    /**
     * Decodes only the bounds, so just width and height are read and no pixels are loaded. For
     * example, 3000x1000 gives 3.0 and is added, while 4000x1000 gives exactly 4.0 and is rejected
     * by the strict bound. An accepted photo is loaded into the view, appended to selectPhotos,
     * and every badge is refreshed.
     */
    public void addPhoto(OriginalPhoto p){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(p.path, opts);
        float proportion = opts.outWidth * 1.0f / opts.outHeight;
        // Only aspect ratios between 1:4 and 4:1 are accepted
        if (proportion > 0.25f && proportion < 4f) {

            Photo newPhoto = new Photo(p.path, opts.outWidth, opts.outHeight);
            ImageLoadUtils.loadFreeStyleSticker(mActivity,newPhoto.getPath(),newPhoto.getPath(),freeStyleView);
            selectPhotos.add(newPhoto);
            photoAdapter.refreshCheckStates();
        } else {
            ToastUtils.show(mActivity, R.string.proportion_is_not_supported_tip);
        }
    }
    /**
     * Keeps the last sticker whose path matches, so when a photo was added several times each tap
     * removes one copy. It then refreshes the badges from the activity's selection list.
     */
    public void deletePhoto(OriginalPhoto p){


        FreestyleItem sticker = null;
        for(FreestyleItem s : freeStyleView.getFreestylePhotos()){
            if(s.getPhoto().getPath().equals(p.path)){
                sticker = s;
            }
        }
        if(sticker!=null){
            freeStyleView.removePhoto(sticker);
            refresh(mActivity.getSelectPhotos());
        }


    }
    /**
     * Uses the same 1:4 to 4:1 check as addPhoto but leaves selectPhotos alone; newPhoto here only
     * supplies the path.
     */
    public void replacePhoto(OriginalPhoto p){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(p.path, opts);
        float proportion = opts.outWidth * 1.0f / opts.outHeight;
        if (proportion > 0.25f && proportion < 4f) {

            Photo newPhoto = new Photo(p.path, opts.outWidth, opts.outHeight);
            ImageLoadUtils.replaceFreeStyleSticker(mActivity,newPhoto.getPath(),newPhoto.getPath(),freeStyleView,false);

        } else {
            ToastUtils.show(mActivity, R.string.proportion_is_not_supported_tip);
        }
    }
    /**
     * The reverse of hideAlbum: the margin goes from the grid's height down to 0 and ivFold is
     * marked as open.
     */
    private void showAlbum() {
        showAlbumAnimator.setIntValues(rvPhoto.getHeight(), 0);
        showAlbumAnimator.start();
        ivFold.setSelected(true);
    }
    /**
     * Swaps the selection list and sends only the "check" payload, so thumbnails are not reloaded.
     */
    public void refresh(ArrayList<Photo> selectPhotos){
        this.selectPhotos = selectPhotos;
        photoAdapter.refreshCheckStates();
    }

    /**
     * With needRefreshData the lists are reloaded and the view resets to "all photos"; otherwise
     * the current lists stay and only the badges are updated for the new selection.
     */
    public void show(int openType, ArrayList<Photo> selectPhotos, boolean needRefreshData) {
        super.show();
        mActivity.hideActionBar(false);
        this.openType = openType;
        this.selectPhotos = selectPhotos;
        if (needRefreshData) {
            loadData();
        } else {
            photoAdapter.refreshCheckStates();
        }
    }

    /**
     * Fetches albums and all photos in the background. currentAlbum is reset to null on the UI
     * thread after the adapters get the new lists, matching the header text set to "all photos".
     */
    public void loadData() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                allAlbums = MediaDbManager.getInstance().getAlbums(1);
                allPhotos = MediaDbManager.getInstance().getOriginalPhotos(0);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvAlbumName.setText(mActivity.getString(R.string.photo_all));
                        albumAdapter.setAlbums(allAlbums);
                        photoAdapter.setPhotos(allPhotos);
                        currentAlbum = null;
                    }
                });
            }
        });
    }

    /**
     * Row of the album list; a null album is the "all photos" entry.
     */
    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Album album;
        private ImageView albumThumb;
        private TextView albumName;
        private TextView albumCount;
        private View viewSelect;

        public AlbumHolder(View itemView) {
            super(itemView);
            albumThumb = itemView.findViewById(R.id.album_thumb);
            albumName = itemView.findViewById(R.id.album_name);
            albumCount = itemView.findViewById(R.id.album_count);
            viewSelect = itemView.findViewById(R.id.view_select);
            itemView.setOnClickListener(this);
        }

        public void bind(Album album) {
            this.album = album;
            if (album == null) {
                // The "all photos" entry uses the first photo as its thumbnail
                if (allPhotos != null && !allPhotos.isEmpty()) {
                    Glide.with(mActivity).load(allPhotos.get(0).path).into(albumThumb);
                } else {
                    albumThumb.setImageDrawable(null);
                }
                albumName.setText(mActivity.getString(R.string.photo_all));
                // The "all photos" count is the size of the loaded list, or 0 before loadData
                // finishes.
                albumCount.setText(String.valueOf(allPhotos == null ? 0 : allPhotos.size()));
            } else {
                Glide.with(mActivity).load(album.getImage()).into(albumThumb);
                albumName.setText(album.getName());
                albumCount.setText(String.valueOf(album.getCount()));
            }
        }

        /**
         * Each tap closes the list. Tapping the album that is already current skips the reload;
         * otherwise the new album's photos load and the grid returns to the top.
         */
        @Override
        public void onClick(View v) {
            hideAlbum();
            if (currentAlbum == album) return;
            currentAlbum = album;
            loadAlbumPhoto();
            rvPhoto.scrollToPosition(0);
        }

        /**
         * Does nothing: album rows have no check state, so a payload bind leaves them unchanged.
         */
        public void refreshCheckState() {
        }
    }

    private class AlbumPickerAdapter extends RecyclerView.Adapter<AlbumHolder> {
        private List<Album> albums;
        private LayoutInflater inflater;

        public AlbumPickerAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // One extra row at position 0 for "all photos", so the album list is shifted by one:
            // position 3 binds albums.get(2), and with no albums loaded only the "all" row shows.
            return albums != null ? albums.size() + 1 : 1;
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            holder.bind(position == 0 ? null : albums.get(position - 1));
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position, List<Object> payloads) {
            // With no payload the base class performs a full bind through the two-argument method;
            // any payload only refreshes the check state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumHolder(inflater.inflate(R.layout.item_add_album, parent, false));
        }

        public void setAlbums(List<Album> albums) {
            this.albums = albums;
            notifyDataSetChanged();
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        private List<OriginalPhoto> photos;
        private LayoutInflater inflater;

        public PhotoAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        private void refreshCheckStates() {
            // Marks every row with the "check" payload, so the payload bind updates badges without
            // reloading thumbnails.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            holder.bind(photos.get(position));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(inflater.inflate(R.layout.item_add_photo, parent, false));
        }

        public void setPhotos(List<OriginalPhoto> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OriginalPhoto originalPhoto;
        private ImageView imageThumb;
        private FrameLayout selectLayout;
        private TextView tvSelectSize;
        private ImageView ivDelete;

        public PhotoHolder(View itemView) {
            super(itemView);
            imageThumb = itemView.findViewById(R.id.image_thumb);
            selectLayout = itemView.findViewById(R.id.select_layout);
            tvSelectSize = itemView.findViewById(R.id.tv_select_size);

            ivDelete = itemView.findViewById(R.id.iv_delete);
            itemView.findViewById(R.id.iv_delete).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(OriginalPhoto originalPhoto) {
            this.originalPhoto = originalPhoto;
            File file = new File(originalPhoto.path);

            ImageLoadUtils.loadThumbnail(mActivity, file, imageThumb, file.lastModified());
            refreshCheckState();
        }

        /**
         * Delete is refused while only one photo is selected, so the collage never becomes empty.
         * In edit mode adding stops at 9 selected photos; in other modes the tap replaces a photo
         * and no limit applies.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_delete:
                    if (selectPhotos.size() == 1) {
                        ToastUtils.show(mActivity,R.string.collage_photos_could_not_be_empty);
                        return;
                    }
                    deletePhoto(originalPhoto);
                    break;
                default:
                    if (openType == TYPE_EDIT) {
                        if (selectPhotos.size() >= 9) {
                            ToastUtils.show(mActivity,
                                    String.format(mActivity.getString(R.string.collage_photo_amount_tip),9));
                            return;
                        }
                        addPhoto(originalPhoto);
                    } else {
                        replacePhoto(originalPhoto);
                    }
                    break;
            }
        }

        /**
         * In edit mode the badge and delete button appear only when the photo is selected at least
         * once; other modes always hide both.
         */
        public void refreshCheckState() {
            if(openType == TYPE_EDIT){
            int selectSize = getSelectSize(originalPhoto);
            tvSelectSize.setText(String.valueOf(selectSize));
            selectLayout.setVisibility(selectSize == 0 ? View.GONE : View.VISIBLE);
            ivDelete.setVisibility(selectSize == 0 ? View.GONE : View.VISIBLE);}else {
                selectLayout.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One listener is shared by both animators. It writes the animated value into bottomMargin and
     * sets the params again so the list is laid out anew on each frame.
     */
    private class AlbumAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            layoutParams.bottomMargin = (int) animation.getAnimatedValue();
            rvAlbum.setLayoutParams(layoutParams);
        }
    }
}
