/*
 * Lets the user pick photos for a collage, freestyle, stitch or multi-fit edit and hands them to
 * the photo editor. The static open methods store image lists in DataHolder and start this screen
 * for result with request code 2. interceptBeforeSetContentView reads those lists back before the
 * layout exists. bindView builds the all-photos and album tabs, the album-photo grid and the
 * horizontal selected strip around one shared CollageSelector, then preloads any passed-in
 * selection and starts a background load of albums and, if needed, all images. The selector
 * reports size changes to onSelectSizeChanged. A save in the editor sets the static isSaved flag,
 * so the result callback closes this screen.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable.Creator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.adapter.CollageAlbumAdapter;
import com.prisario.gallery.adapter.CollageImageAdapter;
import com.prisario.gallery.adapter.CollageSelectAdapter;
import com.prisario.photoeditor.gallery.base.BaseActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.view.CustomToolbarLayout;
import com.prisario.photoeditor.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.photoeditor.gallery.view.recyclerview.SpaceItemDecoration;
import com.prisario.photoeditor.gallery.view.PagerSlidingTabStrip;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtil;
import com.lb.library.DataHolder;
import com.lb.library.ToastUtils;

import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.gallery.view.viewpager.ImagePreviewPager;
import com.prisario.gallery.view.recyclerview.ItemMoveCallback;
import com.prisario.photoeditor.gallery.adapter.GalleryPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import helper.AppDefaults;
import helper.CollageSelector;

import skin.ThemeManager;
import theme.ThemeStyle;
import res.DrawableLoader;
import app.gallery.db.MediaDbManager;
import com.prisario.photoeditor.utils.BackgroundExecutor;

import photo.selfie.beauty.candy.camera.R;

/**
 * Acts as the click listener for the add, next and clear buttons, and as the selector's size
 * listener. The selection limit is 18 for the normal collage and 9 for every other type.
 */
public class CollageSelectActivity extends BaseActivity implements View.OnClickListener, CollageSelector.SelectSizeListener {

    /**
     * Type codes are sent as the "type" intent extra, and onClick uses them to choose which editor
     * to open.
     */
    private static final int COLLAGE_TYPE_NORMAL = 1;
    private static final int COLLAGE_TYPE_FREESTYLE = 2;
    private static final int COLLAGE_TYPE_PICSEW = 3;
    private static final int COLLAGE_TYPE_MULTIFIT = 4;
    /**
     * Static so that CollageListener, which holds no activity reference, can set it. bindView
     * resets it for each new screen.
     */
    private static boolean isSaved;
    private static final String KEY_ALL_IMAGES_DATA = "all_images_data";
    private static final String KEY_SELECTED_IMAGES_DATA = "selected_images_data";
    private static final String COLLAGE_TYPE = "type";

    private ImagePreviewPager mPreviewPager;
    private AppCompatImageView mBtnAdd;
    private CollageSelector mCollageSelector;
    private TextView mSelectSize;
    private TextView mBtnNext;
    private List<ImageEntity> mAllImages;
    private List<ImageEntity> mSelectImages;

    private CollageAlbumAdapter mAlbumAdapter;
    private CollageImageAdapter mAlbumImageAdapter;
    private CollageImageAdapter mAllPhotosAdapter;
    private CollageSelectAdapter mCollageSelectAdapter;
    private View mAlbumPhotoLayout;
    private GroupEntity mCurrentAlbum;
    private TextView mTitleView;
    private RecyclerView mSelectPhotoRecyclerView;
    private int mCollageType;

    /**
     * Passes only the preselected list. The all-images grid is then filled by the background query
     * in dataRun. Request code 2 is the value onActivityResult checks.
     */
    public static void openPuzzle(Activity activity, List<ImageEntity> list) {
        DataHolder.put(KEY_SELECTED_IMAGES_DATA, list);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra(COLLAGE_TYPE, COLLAGE_TYPE_NORMAL);
        activity.startActivityForResult(intent, 2);
    }

    public static void openFreeStyle(Activity activity, List<ImageEntity> list) {
        DataHolder.put(KEY_SELECTED_IMAGES_DATA, list);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra(COLLAGE_TYPE, COLLAGE_TYPE_FREESTYLE);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * The group list is read back in interceptBeforeSetContentView, which keeps only elements that
     * are ImageEntity instances.
     */
    public static void openPicsew(Activity activity, List<ImageGroupEntity> groupList, List<ImageEntity> selectedList) {
        DataHolder.put(KEY_ALL_IMAGES_DATA, groupList);
        DataHolder.put(KEY_SELECTED_IMAGES_DATA, selectedList);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra(COLLAGE_TYPE, COLLAGE_TYPE_PICSEW);
        activity.startActivityForResult(intent, 2);
    }

    public static void openMultiFit(Activity activity, List<ImageGroupEntity> groupList, List<ImageEntity> selectedList) {
        DataHolder.put(KEY_ALL_IMAGES_DATA, groupList);
        DataHolder.put(KEY_SELECTED_IMAGES_DATA, selectedList);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra(COLLAGE_TYPE, COLLAGE_TYPE_MULTIFIT);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Enforces the type limit, then rejects SVG paths. For example, in multi-fit mode with 9
     * already selected, the tip shows 9 and nothing is added.
     */
    public void addPhoto(ImageEntity imageEntity) {
        if (mCollageSelector.getSelected().size() >= (mCollageType == COLLAGE_TYPE_NORMAL ? 18 : 9)) {
            ToastUtils.show(this, String.format(getString(R.string.p_photo_amount_tip), mCollageType == COLLAGE_TYPE_NORMAL ? 18 : 9));
            return;
        }
        if (FileUtils.isSvgPath(imageEntity.getPath())) {
            ToastUtils.show(this, R.string.svg_refuse_collage);
            return;
        }
        mCollageSelector.add(imageEntity);
        // After the add, the item count equals the new size, so this scrolls the strip to its end
        // where the new photo sits.
        mSelectPhotoRecyclerView.smoothScrollToPosition(mCollageSelectAdapter.getItemCount());
    }

    /**
     * Each SVG gets its own toast and is skipped. At the limit, one toast shows and the loop
     * stops. For example, 12 valid images in stitch mode add the first 9, and the last 3 are
     * dropped.
     */
    public void addPhotoForExternal() {
        int maxCount = mCollageType == COLLAGE_TYPE_NORMAL ? 18 : 9;
        if (mSelectImages != null)
            for (ImageEntity imageEntity : mSelectImages) {
                if (FileUtils.isSvgPath(imageEntity.getPath())) {
                    ToastUtils.show(this, R.string.svg_refuse_collage);
                } else {
                    if (mCollageSelector.getSelected().size() < maxCount) {
                        mCollageSelector.add(imageEntity);
                    } else {
                        ToastUtils.show(this, String.format(getString(R.string.p_photo_amount_tip), maxCount));
                        break;
                    }
                }
            }
        // A caller-supplied image list fills the all-photos grid at once. dataRun then skips the
        // database query for it.
        if (mAllImages != null) mAllPhotosAdapter.setImages(mAllImages);
        BackgroundExecutor.getExecutor().execute(dataRun);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collage_select;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // A missing extra falls back to the normal collage type, with its limit of 18.
        mCollageType = getIntent().getIntExtra(COLLAGE_TYPE, COLLAGE_TYPE_NORMAL);
        Object allImages = DataHolder.get(KEY_ALL_IMAGES_DATA, false);
        if (allImages instanceof List) {
            mAllImages = new ArrayList<>();
            for (Object item : (List<?>) allImages) {
                if (item instanceof ImageEntity) mAllImages.add((ImageEntity) item);
            }
        }
        // The result may be null when nothing was stored under this key. addPhotoForExternal
        // checks for that.
        mSelectImages = (List<ImageEntity>) DataHolder.get(KEY_SELECTED_IMAGES_DATA, false);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        // Clears any save flag left over from an earlier instance, since the static outlives
        // activities.
        isSaved = false;
        mCollageSelector = new CollageSelector();
        mCollageSelector.setOnSelectSizeListener(this);
        CustomToolbarLayout ctlToolbar = findViewById(R.id.custom_toolbar_layout);
        ctlToolbar.attachToActivity(this, "");
        // Inflated with no parent, so the toolbar layout params are supplied explicitly on the
        // next lines.
        View toolbar = getLayoutInflater().inflate(R.layout.layout_collage_add, null);
        Toolbar.LayoutParams paramsToolbar = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsToolbar.gravity = Gravity.BOTTOM;
        ctlToolbar.addViewToToolbar(toolbar, paramsToolbar);

        mTitleView = toolbar.findViewById(R.id.title_view);
        mTitleView.setText(R.string.select_photos);
        mBtnAdd = toolbar.findViewById(R.id.btn_add);
        mBtnAdd.setOnClickListener(this);

        boolean tablet = ScreenUtil.isTablet(this);
        // Six grid columns on tablets and four otherwise, shared by both photo grids.
        int spanCount = tablet ? 6 : 4;

        // Both pages are built in code. Their order in views must match the order of titles for
        // the tab strip to label them correctly.
        GalleryRecyclerView recyclerViewAllPhotos = new GalleryRecyclerView(this);
        recyclerViewAllPhotos.setAlwaysScrollToTop(true);
        recyclerViewAllPhotos.setLayoutManager(new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false));
        recyclerViewAllPhotos.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 1)));
        // The all-photos grid and the album grid each get their own adapter, but both share the
        // selector. That is why onSelectSizeChanged refreshes both.
        mAllPhotosAdapter = new CollageImageAdapter(this, mCollageSelector);
        recyclerViewAllPhotos.setAdapter(mAllPhotosAdapter);

        GalleryRecyclerView recyclerViewAlbums = new GalleryRecyclerView(this);
        recyclerViewAlbums.setAlwaysScrollToTop(true);
        recyclerViewAlbums.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAlbumAdapter = new CollageAlbumAdapter(this);
        recyclerViewAlbums.setAdapter(mAlbumAdapter);

        ViewPager viewPager = findViewById(R.id.viewpager);
        List<GalleryRecyclerView> views = new ArrayList<>();
        views.add(recyclerViewAllPhotos);
        views.add(recyclerViewAlbums);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.p_photo_all));
        titles.add(getString(R.string.albums));
        viewPager.setAdapter(new GalleryPagerAdapter(views, titles));

        PagerSlidingTabStrip mainTab = findViewById(R.id.main_tab_title);
        ThemeStyle preferenceStyle = ((ThemeStyle) ThemeManager.getInstance().getTheme());
        mainTab.setTabTextColor(preferenceStyle.getAccentColor(), preferenceStyle.getContentTextColor());
        mainTab.setIndicatorColor(preferenceStyle.getAccentColor());
        mainTab.setViewPager(viewPager);

        mAlbumPhotoLayout = findViewById(R.id.album_photo_layout);
        GalleryRecyclerView recyclerViewAlbumPhoto = findViewById(R.id.recyclerview_album_photo);
        recyclerViewAlbumPhoto.setAlwaysScrollToTop(true);
        recyclerViewAlbumPhoto.setLayoutManager(new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false));
        recyclerViewAlbumPhoto.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 1)));
        mAlbumImageAdapter = new CollageImageAdapter(this, mCollageSelector);
        recyclerViewAlbumPhoto.setAdapter(mAlbumImageAdapter);

        mSelectPhotoRecyclerView = findViewById(R.id.recyclerview_select);
        mSelectPhotoRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mCollageSelectAdapter = new CollageSelectAdapter(this, mCollageSelector);
        mSelectPhotoRecyclerView.setAdapter(mCollageSelectAdapter);
        // Dragging items in the selected strip reorders them through the selector's move method.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemMoveCallback(mCollageSelector::move));
        touchHelper.attachToRecyclerView(mSelectPhotoRecyclerView);
        mSelectSize = (TextView) findViewById(R.id.collage_select_size);
        // The counter starts at zero of the type's limit, until the selector reports a change.
        mSelectSize.setText(String.format(getString(R.string.p_selected_amount), 0, mCollageType == COLLAGE_TYPE_NORMAL ? 18 : 9));
        mBtnNext = findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);

        mPreviewPager = new ImagePreviewPager(this);

        // Must come last. It uses the selector and mAllPhotosAdapter, and selection changes reach
        // onSelectSizeChanged, which touches the counter, next button and all adapters.
        addPhotoForExternal();
    }

    /**
     * The add button is shown only while a preview is open, so btn_add always adds the previewed
     * image.
     */
    public void expandPhoto(List<ImageEntity> images, int index) {
        mPreviewPager.show(images, index);
        mBtnAdd.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isSaved is set only by CollageListener after the editor saves. Returning without saving
        // leaves this screen open.
        if (isSaved && requestCode == 2) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one level at a time: first the preview, then the album-photo layer, then
        // the activity itself.
        if (mPreviewPager.isShowing()) {
            mPreviewPager.hide();
            mBtnAdd.setVisibility(View.INVISIBLE);
            // Restores the title that matches whichever layer is now visible under the closed
            // preview.
            setToolbarTitle(mAlbumPhotoLayout.isShown() ? mCurrentAlbum.getName() : getString(R.string.select_photos));
        } else if (mAlbumPhotoLayout.isShown()) {
            mAlbumPhotoLayout.setVisibility(View.GONE);
            setToolbarTitle(getString(R.string.select_photos));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_clear) {
            if (mCollageSelector.getSelected().size() > 0) mCollageSelector.clear();
        } else if (id == R.id.btn_next) {
            if (mCollageSelector.getSelected().size() > 0) {
                ArrayList<Photo> photos = new ArrayList<>();
                for (ImageEntity imageEntity : mCollageSelector.getSelected()) {
                    // Entries that fail isValid are dropped. The editor can therefore open with
                    // fewer photos than the counter showed, or none at all.
                    if (imageEntity.isValid()) photos.add(AppDefaults.toPhoto(imageEntity));
                }
                // The type picks the editor. Each editor gets request code 2 and a fresh
                // CollageListener.
                if (mCollageType == COLLAGE_TYPE_NORMAL)
                    PhotoEditor.openCollage(this, 2, new CollageParams().setPhotos(photos).setSavePath(AppDefaults.savePath).setListener(new CollageListener()));
                else if (mCollageType == COLLAGE_TYPE_FREESTYLE)
                    PhotoEditor.openFreestyle(this, 2, new FreestyleParams().setPhotos(photos).setSavePath(AppDefaults.savePath).setListener(new CollageListener()));
                else if (mCollageType == COLLAGE_TYPE_PICSEW)
                    PhotoEditor.openStitch(this, 2, new StitchParams().setPhotos(photos).setSavePath(AppDefaults.savePath).setListener(new CollageListener()));
                else if (mCollageType == COLLAGE_TYPE_MULTIFIT)
                    PhotoEditor.openMultiFit(this, 2, new MultiFitParams().setPhotos(photos).setSavePath(AppDefaults.savePath).setListener(new CollageListener()));
            }
        } else if (id == R.id.btn_add) {
            // Repeats the limit check from addPhoto, so the tip shows before the preview's current
            // image is fetched.
            if (mCollageSelector.getSelected().size() >= (mCollageType == COLLAGE_TYPE_NORMAL ? 18 : 9)) {
                ToastUtils.show(this, String.format(getString(R.string.p_photo_amount_tip), mCollageType == COLLAGE_TYPE_NORMAL ? 18 : 9));
                return;
            }
            addPhoto(mPreviewPager.getCurrentImage());
        }
    }

    @Override
    public void onSelectSizeChanged(int size) {
        // Reads the count from the selector rather than from the size argument. The dimmed
        // next-button background is used only when nothing is selected.
        mSelectSize.setText(String.format(getString(R.string.p_selected_amount), mCollageSelector.getSelected().size(), mCollageType == COLLAGE_TYPE_NORMAL ? 18 : 9));
        Drawable drawable;
        if (mCollageSelector.getSelected().size() == 0) {
            drawable = DrawableLoader.getDrawable(this, R.drawable.shape_collage_select_next_none);
        } else {
            drawable = DrawableLoader.getDrawable(this, R.drawable.shape_collage_select_next);
            // A LightingColorFilter with add value 1 multiplies the shape by the theme's filter
            // color, tinting the enabled button.
            drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTheme().getFilterColor(), 1));
        }
        mBtnNext.setBackground(drawable);
        // Each grid redraws its selection marks, and the strip rebinds to the selector's current
        // list.
        mAllPhotosAdapter.refresh();
        mAlbumImageAdapter.refresh();
        mCollageSelectAdapter.notifyDataSetChanged();
    }

    // Marks the collage as saved so this screen closes when the editor returns.
    public static class CollageListener implements IPhotoSaveListener {

        public CollageListener() {
        }

        /**
         * Nothing is written in writeToParcel, so a listener rebuilt from a parcel carries no
         * state. It only needs the static flag.
         */
        protected CollageListener(Parcel in) {
        }

        @Override
        public void onPhotoSaved(List<String> list) {
            // Only sets the flag. The actual close happens in onActivityResult when the editor
            // returns.
            CollageSelectActivity.isSaved = true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Parcelable creator, so the listener can travel inside the editor params.
         */
        public static final Creator<CollageListener> CREATOR = new Creator<CollageListener>() {
            @Override
            public CollageListener createFromParcel(Parcel in) {
                return new CollageListener(in);
            }

            @Override
            public CollageListener[] newArray(int size) {
                return new CollageListener[size];
            }
        };
    }

    public void setToolbarTitle(String title) {
        // Guarded because mTitleView is assigned only in bindView.
        if (mTitleView != null) mTitleView.setText(title);
    }

    /**
     * Album images are loaded off the UI thread. The album-photo layer appears only once they
     * arrive.
     */
    public void showAlbum(GroupEntity album) {
        if (album == null) return;
        mCurrentAlbum = album;
        BackgroundExecutor.getExecutor().execute(albumImageRun);
    }

    /**
     * Reads mCurrentAlbum when it runs, not when it was queued. Two quick showAlbum calls
     * therefore both load the later album.
     */
    private final Runnable albumImageRun = new Runnable() {
        @Override
        public void run() {
            List<ImageEntity> albumImages = AppDefaults.getAlbumImages(mCurrentAlbum, GalleryConfig.sortType);
            runOnUiThread(() -> notifyAlbumImagesLoaded(albumImages));
        }

        private void notifyAlbumImagesLoaded(List<ImageEntity> result) {
            onLoadAlbumImageEnded(result);
        }
    };

    /**
     * Carries both query results back to the UI thread together. images stays null when the caller
     * already supplied images.
     */
    static class LoadedData {
        List<GroupEntity> albums;
        List<ImageEntity> images;
    }

    private final Runnable dataRun = new Runnable() {
        @Override
        public void run() {
            LoadedData data = new LoadedData();
            data.albums = AppDefaults.getAlbums(CollageSelectActivity.this);
            // The all-images query is skipped when a non-empty list was passed in through
            // DataHolder.
            if (mAllImages == null || mAllImages.isEmpty()) {
                data.images = MediaDbManager.getInstance().getAllImagesByTime();
            }
            runOnUiThread(() -> notifyDataLoaded(data));
        }

        private void notifyDataLoaded(LoadedData result) {
            onLoadDataEnded(result);
        }
    };

    private void onLoadAlbumImageEnded(List<ImageEntity> images) {
        mAlbumImageAdapter.setImages(images);
        // Reveals the album-photo layer over the tabs. onBackPressed hides it again.
        if (mAlbumPhotoLayout.getVisibility() != View.VISIBLE) {
            mAlbumPhotoLayout.setVisibility(View.VISIBLE);
        }
        setToolbarTitle(mCurrentAlbum.getName());
    }

    private void onLoadDataEnded(LoadedData data) {
        if (data != null) {
            mAlbumAdapter.setAlbums(data.albums);
            // Rechecks emptiness on the UI thread, so loaded images never replace a non-empty list
            // that is already shown.
            if (data.images != null && (mAllImages == null || mAllImages.isEmpty())) {
                mAllImages = data.images;
                mAllPhotosAdapter.setImages(mAllImages);
            }
        }
    }

}
