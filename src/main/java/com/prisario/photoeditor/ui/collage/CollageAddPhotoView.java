/*
 * A bottom panel in the collage editor lets the user browse device photos by album and then add,
 * remove or replace collage cells. loadData reads albums and all photos on a background executor
 * and posts them back to the UI thread into two RecyclerView adapters. Tapping the album header
 * slides the album list in or out by animating its bottom margin. Picking an album reloads the
 * photo grid for that bucket. Photo taps depend on openType: edit mode adds a photo, up to 18, or
 * deletes one, and replace mode swaps the selected cell. show must be called first so that
 * openType and selectPhotos are set before any tap is handled.
 */
package com.prisario.photoeditor.ui.collage;

import android.animation.Animator;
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

import app.gallery.db.MediaDbManager;
import common.app.editor.ui.base.CollageFunctionView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.OriginalPhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.layout.bean.LayoutCount;
import com.prisario.photoeditor.myview.layout.bean.LayoutItem;
import com.prisario.photoeditor.myview.layout.util.LayoutUtils;
import decoration.DividerDecoration;
import decoration.SpacingItemDecoration;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Adds its inflated layout to mFunctionViewGroup, which it inherits from CollageFunctionView, and
 * acts as the click listener for the header and the confirm button.
 */
public class CollageAddPhotoView extends CollageFunctionView implements View.OnClickListener {
    private JigsawModelLayout mCollageView;
    private GridCollageActivity mActivity;
    private View mView;

    /**
     * Values for openType. refreshCheckState compares against the literal 0, which equals
     * TYPE_EDIT, so the two must stay in step.
     */
    public static final int TYPE_EDIT = 0;
    public static final int TYPE_REPLACE = 1;

    private TextView tvAlbumName;
    private ImageView ivFold;
    private RecyclerView rvAlbum;
    private AlbumPickerAdapter albumAdapter;
    private RecyclerView rvPhoto;
    private PhotoAdapter photoAdapter;
    /**
     * Layout params of rvAlbum, shared by both animators. Each animation frame writes bottomMargin
     * here and reapplies it.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Both animators are created with no values. showAlbum and hideAlbum set the range just before
     * each start, because rvPhoto's height is only known after layout.
     */
    private ValueAnimator showAlbumAnimator;
    private ValueAnimator hideAlbumAnimator;

    /**
     * Written on the background thread in loadData and read on the UI thread by the adapters and
     * AlbumHolder.bind.
     */
    private List<Album> allAlbums;
    private List<OriginalPhoto> allPhotos;

    private List<OriginalPhoto> albumPhotos;
    private Album currentAlbum;
    private int openType;
    /**
     * The photos currently in the collage, supplied by show or refresh. Entries are matched to
     * grid items by file path, and the same path may appear more than once.
     */
    private ArrayList<Photo> selectPhotos;

    public CollageAddPhotoView(GridCollageActivity activity, JigsawModelLayout mCollageView) {
        super(activity);
        this.mActivity = activity;
        this.mCollageView = mCollageView;
        this.mView = activity.getLayoutInflater().inflate(R.layout.layout_add_photo, null);
        mFunctionViewGroup.addView(mView);
        // Consumes every touch so that touches on the panel never reach the collage view
        // underneath.
        this.mView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.mView.findViewById(R.id.layout_album_name).setOnClickListener(this);
        this.mView.findViewById(R.id.iv_ok).setOnClickListener(this);
        this.tvAlbumName = (TextView) this.mView.findViewById(R.id.tv_album_name);
        this.ivFold = (ImageView) this.mView.findViewById(R.id.iv_fold);
        int gridSpanCount = activity.getResources().getInteger(R.integer.grid_span_count);
        int spacing = DensityUtils.dp2px(activity, 1.0f);
        this.rvAlbum = (RecyclerView) this.mView.findViewById(R.id.rv_album);
        this.rvAlbum.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        this.rvAlbum.addItemDecoration(new DividerDecoration(DensityUtils.dp2px(activity, 1.0f), 869059788, false));
        this.albumAdapter = new AlbumPickerAdapter(activity);
        this.rvAlbum.setAdapter(this.albumAdapter);
        this.rvPhoto = (RecyclerView) this.mView.findViewById(R.id.rv_photo);
        this.rvPhoto.setLayoutManager(new GridLayoutManager(activity, gridSpanCount, LinearLayoutManager.VERTICAL, false));
        this.rvPhoto.addItemDecoration(new SpacingItemDecoration(spacing, true, true));
        this.photoAdapter = new PhotoAdapter(activity);
        this.rvPhoto.setAdapter(this.photoAdapter);
        // The cast assumes rvAlbum sits inside a FrameLayout. Keeping this instance lets the
        // update listener change the margin without allocating new params.
        this.layoutParams = (FrameLayout.LayoutParams) this.rvAlbum.getLayoutParams();
        AlbumAnimatorUpdateListener albumAnimatorUpdateListener = new AlbumAnimatorUpdateListener();
        this.showAlbumAnimator = ValueAnimator.ofInt();
        this.showAlbumAnimator.setDuration(100);
        this.showAlbumAnimator.addUpdateListener(albumAnimatorUpdateListener);
        // Makes the list visible as the show animation starts, so it is drawn while it slides in
        // from its pushed-down position.
        this.showAlbumAnimator.addListener(new SimpleAnimatorListener() {
            public void onAnimationStart(Animator animation) {
                CollageAddPhotoView.this.rvAlbum.setVisibility(View.VISIBLE);

            }
        });
        this.hideAlbumAnimator = ValueAnimator.ofInt();
        this.hideAlbumAnimator.setDuration(100);
        this.hideAlbumAnimator.addUpdateListener(albumAnimatorUpdateListener);
        // Hides the list only after the slide-out ends, so it stays visible during the animation.
        this.hideAlbumAnimator.addListener(new SimpleAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                CollageAddPhotoView.this.rvAlbum.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Animates bottomMargin from rvPhoto's height down to 0. For example, with a grid 800 px tall
     * the list starts 800 px below and slides up to cover the grid. ivFold's selected state
     * records that the list is open, and onClick reads it.
     */
    private void showAlbum() {
        showAlbumAnimator.setIntValues(rvPhoto.getHeight(), 0);
        showAlbumAnimator.start();
        ivFold.setSelected(true);
    }

    /**
     * The reverse of showAlbum: the margin grows from 0 to the grid height, and the end listener
     * then sets the list to GONE.
     */
    private void hideAlbum() {
        hideAlbumAnimator.setIntValues(0, rvPhoto.getHeight());
        hideAlbumAnimator.start();
        ivFold.setSelected(false);
    }

    private class AlbumAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public void onAnimationUpdate(ValueAnimator animation) {
            CollageAddPhotoView.this.layoutParams.bottomMargin = ((Integer) animation.getAnimatedValue()).intValue();
            CollageAddPhotoView.this.rvAlbum.setLayoutParams(CollageAddPhotoView.this.layoutParams);
        }
    }

    /**
     * Reloads everything and resets currentAlbum to null, which stands for the "all photos" entry.
     * The header text and both adapters are updated only inside runOnUiThread.
     */
    public void loadData() {
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                CollageAddPhotoView.this.allAlbums = MediaDbManager.getInstance().getAlbums(1);
                CollageAddPhotoView.this.allPhotos = MediaDbManager.getInstance().getOriginalPhotos(0);
                CollageAddPhotoView.this.mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        CollageAddPhotoView.this.tvAlbumName.setText(CollageAddPhotoView.this.mActivity.getString(R.string.photo_all));
                        CollageAddPhotoView.this.albumAdapter.setAlbums(CollageAddPhotoView.this.allAlbums);
                        CollageAddPhotoView.this.photoAdapter.setPhotos(CollageAddPhotoView.this.allPhotos);
                        CollageAddPhotoView.this.currentAlbum = null;
                    }
                });
            }
        });
    }

    /**
     * For a null currentAlbum the query is skipped and allPhotos is shown again. Otherwise
     * albumPhotos is replaced with that bucket's photos. Setting the albums again rebinds the
     * album list.
     */
    private void loadAlbumPhoto() {
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                if (CollageAddPhotoView.this.currentAlbum != null) {
                    CollageAddPhotoView.this.albumPhotos = MediaDbManager.getInstance().getOriginalPhotos(CollageAddPhotoView.this.currentAlbum.getBucketId());
                }
                CollageAddPhotoView.this.mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        CollageAddPhotoView.this.tvAlbumName.setText(CollageAddPhotoView.this.currentAlbum == null ? CollageAddPhotoView.this.mActivity.getString(R.string.photo_all) : CollageAddPhotoView.this.currentAlbum.getName());
                        CollageAddPhotoView.this.albumAdapter.setAlbums(CollageAddPhotoView.this.allAlbums);
                        CollageAddPhotoView.this.photoAdapter.setPhotos(CollageAddPhotoView.this.currentAlbum == null ? CollageAddPhotoView.this.allPhotos : CollageAddPhotoView.this.albumPhotos);
                    }
                });
            }
        });
    }

    /**
     * A true flag makes a full reload from the media database. A false flag keeps the loaded lists
     * and only repaints the selection badges against the new selectPhotos.
     */
    public void show(int openType, ArrayList<Photo> selectPhotos, boolean flag) {
        super.show();
        this.mActivity.hideActionBar();
        this.openType = openType;
        this.selectPhotos = selectPhotos;
        if (flag) {
            loadData();
        } else {
            photoAdapter.refreshAllCheckStates();
        }
    }

    public void hide() {
        super.hide();
        this.mActivity.showActionBar();
    }

    /**
     * The confirm button delegates to the activity's back handling. The album header toggles the
     * list based on ivFold's selected state.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ok:
                mActivity.onBackPressed();
                break;
            case R.id.layout_album_name:
                if (ivFold.isSelected()) {
                    hideAlbum();
                } else {
                    showAlbum();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts the selected photos whose path equals this photo's path. A null or empty selection
     * gives 0, and a path added twice gives 2.
     */
    private int getSelectSize(OriginalPhoto originalPhoto) {
        int size = 0;
        int i;
        if (this.selectPhotos != null && this.selectPhotos.size() > 0) {
            i = 0;
            for (Photo photo : this.selectPhotos) {
                if (photo.getPath().equals(originalPhoto.path)) {
                    i++;
                }
            }
            size = i;
        }
        return size;
    }

    /**
     * The album list has a synthetic first row for "all photos", so position 0 binds null and
     * album i sits at position i + 1.
     */
    private class AlbumPickerAdapter extends RecyclerView.Adapter<AlbumHolder> {
        private List<Album> albums;
        private LayoutInflater inflater;

        public AlbumPickerAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumHolder(this.inflater.inflate(R.layout.item_add_album, parent, false));
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            holder.bind(position == 0 ? null : this.albums.get(position - 1));
        }

        /**
         * A non-empty payload skips the full rebind. AlbumHolder.refreshCheckState does nothing,
         * so such a partial update leaves the row as it is.
         */
        @Override
        public void onBindViewHolder(AlbumHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        public int getItemCount() {
            // The count includes the "all photos" row, so it is 1 even before albums have loaded.
            return this.albums != null ? this.albums.size() + 1 : 1;
        }

        public void setAlbums(List<Album> albums) {
            this.albums = albums;
            notifyDataSetChanged();
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumThumb;
        private TextView albumName;
        private TextView albumCount;
        private Album album;
        private View viewSelect;

        public AlbumHolder(View itemView) {
            super(itemView);
            this.albumThumb = (ImageView) itemView.findViewById(R.id.album_thumb);
            this.albumName = (TextView) itemView.findViewById(R.id.album_name);
            this.albumCount = (TextView) itemView.findViewById(R.id.album_count);
            this.viewSelect = itemView.findViewById(R.id.view_select);
            itemView.setOnClickListener(this);
        }

        /**
         * A null album is the "all photos" row. Its thumbnail is the first entry of allPhotos and
         * its count is allPhotos' size, both falling back when the list is still null or empty.
         */
        public void bind(Album album) {
            this.album = album;
            if (album == null) {
                Glide.with(mActivity).load(allPhotos == null || allPhotos.isEmpty() ? null : allPhotos.get(0).path).into(this.albumThumb);
                this.albumName.setText(mActivity.getString(R.string.photo_all));
                this.albumCount.setText(String.valueOf(allPhotos == null ? 0 : allPhotos.size()));
            } else {
                Glide.with(mActivity).load(album.getImage()).into(this.albumThumb);
                this.albumName.setText(album.getName());
                this.albumCount.setText(String.valueOf(album.getCount()));
            }
        }

        public void refreshCheckState() {
        }

        /**
         * Always closes the list first. Albums are compared by reference, so tapping the album
         * already shown, including "all photos" while currentAlbum is null, does no reload.
         */
        public void onClick(View v) {
            CollageAddPhotoView.this.hideAlbum();
            if (CollageAddPhotoView.this.currentAlbum == this.album) {
                return;
            }
            CollageAddPhotoView.this.currentAlbum = this.album;
            CollageAddPhotoView.this.loadAlbumPhoto();
            // Jumps the grid back to the top, since the new album's photo list replaces the old
            // one.
            CollageAddPhotoView.this.rvPhoto.scrollToPosition(0);
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageThumb;
        private FrameLayout selectLayout;
        private TextView tvSelectSize;
        private OriginalPhoto originalPhoto;
        private ImageView ivDelete;

        public PhotoHolder(View itemView) {
            super(itemView);
            this.imageThumb = (ImageView) itemView.findViewById(R.id.image_thumb);
            this.selectLayout = (FrameLayout) itemView.findViewById(R.id.select_layout);
            this.tvSelectSize = (TextView) itemView.findViewById(R.id.tv_select_size);
            this.ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            itemView.findViewById(R.id.iv_delete).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Loads the thumbnail from the file, passing its last-modified time along, and then sets
         * the badge state for this photo.
         */
        public void bind(OriginalPhoto originalPhoto) {
            this.originalPhoto = originalPhoto;
            File file = new File(originalPhoto.path);
            ImageLoadUtils.loadThumbnail(CollageAddPhotoView.this.mActivity, file, this.imageThumb, file.lastModified());
            refreshCheckState();
        }

        public void refreshCheckState() {
            // In edit mode the count badge and delete button show only for photos already in the
            // collage, for example "2" when the path was added twice. Replace mode hides both.
            if (CollageAddPhotoView.this.openType == 0) {
                int size = getSelectSize(originalPhoto);
                this.tvSelectSize.setText(String.valueOf(size));
                this.selectLayout.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
                this.ivDelete.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
            } else {
                this.selectLayout.setVisibility(View.GONE);
                this.ivDelete.setVisibility(View.GONE);
            }
        }

        public void onClick(View v) {
            // Deleting is refused when only one photo is selected, so the collage never becomes
            // empty.
            if (v.getId() == R.id.iv_delete) {
                if (selectPhotos.size() == 1) {
                    ToastUtils.show(mActivity, R.string.collage_photos_could_not_be_empty);
                } else {
                    deletePhoto(originalPhoto);
                }
            } else {
                if (openType == TYPE_EDIT) {
                    // Adding is capped at 18 selected photos. At the cap a toast shows the limit
                    // instead.
                    if (selectPhotos.size() < 18) {
                        addPhoto(originalPhoto);
                    } else {
                        ToastUtils.show(mActivity, String.format(mActivity.getString(R.string.collage_photo_amount_tip), 18));
                    }
                } else {
                    // 替换
                    replacePhoto(originalPhoto);
                }
            }
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        private List<OriginalPhoto> photos;
        private LayoutInflater inflater;

        public PhotoAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(this.inflater.inflate(R.layout.item_add_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position) {
            holder.bind(this.photos.get(position));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, int position, List<Object> payloads) {
            // The "check" payload sent by refreshAllCheckStates lands here and repaints only the
            // badges, without reloading thumbnails.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        public int getItemCount() {
            return this.photos == null ? 0 : this.photos.size();
        }

        public void setPhotos(List<OriginalPhoto> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }

        /**
         * Marks every item as changed with a payload, so the grid refreshes its selection badges
         * in place.
         */
        private void refreshAllCheckStates() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    /**
     * Call after the collage changes so the badges match the new selection.
     */
    public void refresh(ArrayList<Photo> selectPhotos) {
        this.selectPhotos = selectPhotos;
        photoAdapter.refreshAllCheckStates();
    }

    /**
     * Finds the collage photo with the same original path. If several match, the last one in the
     * list is deleted. The selection is then read back from the activity and the badges are
     * refreshed.
     */
    public void deletePhoto(OriginalPhoto originalPhoto) {
        CollagePhoto selectedCollagePhoto = null;
        for (CollagePhoto collagePhoto : mCollageView.getImagePaths()) {
            if (collagePhoto.getOriginalPath().equals(originalPhoto.path)) {
                selectedCollagePhoto = collagePhoto;
            }
        }
        if (selectedCollagePhoto != null) {
            mCollageView.deleteSelectedBitmap(selectedCollagePhoto);
            refresh(mActivity.getSelectPhotos());
        }
    }

    public void addPhoto(OriginalPhoto originalPhoto) {
        // inJustDecodeBounds reads only the image size into options, without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalPhoto.path, options);

        // The width-to-height ratio must lie strictly between 0.25 and 4. For example, 3000×1000
        // gives 3.0 and is accepted, while 4000×1000 gives exactly 4.0 and is rejected with a
        // toast.
        float whRatio = (float) options.outWidth / options.outHeight;
        if (whRatio > 0.25f && whRatio < 4.0f) {
            Photo photo = new Photo(originalPhoto.path, options.outWidth, options.outHeight);
            List<CollagePhoto> selectedCollagePhotos = mCollageView.getImagePaths();

            CollagePhoto collagePhoto = new CollagePhoto(mActivity, photo);
            // Appends to the list returned by getImagePaths before choosing a layout, so the
            // layout lookup sees the new count.
            selectedCollagePhotos.add(collagePhoto);

            // Picks the first layout (index 0) for the new photo count and applies it as the
            // collage template.
            LayoutCount layoutCount = LayoutUtils.getLayoutCount(selectedCollagePhotos.size());
            LayoutItem themeItem = LayoutUtils.getLayoutItem(mActivity, layoutCount, 0);
            mCollageView.setTemplateEntity(themeItem);

            int containerWidth = mCollageView.getWidth();
            int containerHeight = mCollageView.getHeight();

            // Before the collage has been measured its size is 0, so a square the width of the
            // screen is used for the redraw instead.
            if (containerWidth == 0 || containerHeight == 0) {
                containerWidth = ScreenUtil.getScreenWidth(mActivity);
                containerHeight = containerWidth;
            }

            mActivity.reDrawModelArea(containerWidth, containerHeight, true);

            // Reads the selection back from the activity after the redraw so the grid badges
            // include the new photo.
            refresh(mActivity.getSelectPhotos());
        } else {
            ToastUtils.show(mActivity, R.string.proportion_is_not_supported_tip);
        }
    }

    /**
     * Uses the same size probe and the same 0.25 to 4 ratio limit as addPhoto, then has the
     * collage view swap its selected cell for the new photo. The selection list is not refreshed
     * here.
     */
    public void replacePhoto(OriginalPhoto originalPhoto) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalPhoto.path, options);
        float whRatio = (float) options.outWidth / options.outHeight;
        if (whRatio > 0.25f && whRatio < 4.0f) {
            Photo photo = new Photo(originalPhoto.path, options.outWidth, options.outHeight);
            CollagePhoto collagePhoto = new CollagePhoto(mActivity, photo);
            mCollageView.replaceSelectedBitmap(collagePhoto);
        } else {
            ToastUtils.show(mActivity, R.string.proportion_is_not_supported_tip);
        }
    }
}
