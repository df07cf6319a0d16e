/*
 * Lets the user pick gallery photos, either a single one or several in a reorderable tray, and
 * passes them to a grid collage, freestyle or Picsew screen, to the editor, or to a params
 * listener. bindView builds a two-page pager (all photos, album list) and a separate album-photo
 * grid, and loads media lists on BackgroundExecutor before publishing them on the UI thread; show
 * does the same for one album through AlbumLoadTask and AlbumShowTask. Every pick goes through
 * notifyAddPath, which enforces a count limit (18 for grid collage, 9 otherwise) and an
 * aspect-ratio check before adding to the SelectionManager shared by both grids and the tray.
 * Before another screen opens, the pager page, open album and scroll position are saved, then
 * restored when the result returns.
 */
package com.prisario.photoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.Subscribe;
import app.gallery.db.MediaDbManager;
import app.gallery.event.DataChangeEvent;
import org.greenrobot.eventbus.EventBus;
import app.gallery.event.ImageDataChangeEvent;
import app.media.gallery.view.PreviewPager;
import decoration.SpacingItemDecoration;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.prisario.photoeditor.adapter.AllAlbumPagerAdapter;
import com.prisario.photoeditor.adapter.AlbumAdapter;
import com.prisario.photoeditor.adapter.ImageAdapter;
import com.prisario.photoeditor.adapter.SelectImageAdapter;
import com.prisario.photoeditor.adapter.SelectionManager;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.OriginalPhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.myview.recycler.reorder.DragMoveCallback;
import com.prisario.photoeditor.myview.recycler.reorder.ItemMoveListener;
import com.prisario.photoeditor.utils.CameraPrefs;
import com.prisario.photoeditor.utils.IntentUtils;
import app.camera.ScreenUtils;
import com.prisario.photoeditor.utils.BackgroundExecutor;
import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;
import com.lb.library.DataHolder;

import java.util.ArrayList;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class PictureSelectActivity extends BaseActivity implements View.OnClickListener, SelectionManager.SelectSizeListener {
    /**
     * The album whose photos the album grid shows; set by show and written as JSON by
     * savePagerAndAlbum.
     */
    private Album album;
    /**
     * From the OPEN_KEY extra, -1 when absent; only values 0 and 1 are forwarded, with
     * openGroupName, to the grid collage screen.
     */
    private int openKey;
    private String openGroupName;
    private View albumEmptyView;
    private View imageEmptyView;
    private RecyclerView mAllAlbumRecyclerView;
    private GridLayoutManager mAllImageLayoutManager;
    /**
     * Package-private, like mAlbumImageRecyclerView, mToolBar and mModuleId, because AlbumShowTask
     * in this package reads them directly.
     */
    ImageAdapter mAlbumImageAdapter;
    private ImageAdapter mAllImageAdapter;
    RecyclerView mAlbumImageRecyclerView;
    private RecyclerView mAllImageRecyclerView;
    private SelectImageAdapter mSelectImageAdapter;
    private AlbumAdapter mAllAlbumAdapter;
    /**
     * One selection shared by both image grids and the tray adapter; bindView registers this
     * activity as its size listener.
     */
    private SelectionManager photoSelector;
    private TextView mSelectCountText;
    private RecyclerView mSelectImageRecyclerView;
    /**
     * Adds the photo shown in the preview; setToolbarTitle reveals it and onBackPressed hides it
     * when the preview closes.
     */
    private AppCompatImageView mTakePicture;
    private PreviewPager mPreviewPager;
    Toolbar mToolBar;
    private GridLayoutManager mAlbumImageLayoutManager;
    /**
     * Blocks a second editor launch in single-pick edit mode; reset in onResume and onDataChanged.
     */
    private boolean isClicked;

    /**
     * Scrolls whichever grid is visible back to the position and pixel offset saved by
     * saveListPosition, and only if both values are present. For example, a stored position 12 and
     * offset -40 put item 12's top 40 px above the list's top.
     */
    final void restoreListPosition() {
        Object offset = DataHolder.get("RecyclerView_lastOffset", false);
        Object position = DataHolder.get("RecyclerView_lastPosition", false);
        if (position != null) {
            if (offset != null) {
                // The same isShown test as saveListPosition, so a value is restored into the grid
                // it was read from.
                if (mAlbumImageRecyclerView.isShown()) {
                    mAlbumImageLayoutManager.scrollToPositionWithOffset(((Integer) position).intValue(), ((Integer) offset).intValue());
                } else {
                    mAllImageLayoutManager.scrollToPositionWithOffset(((Integer) position).intValue(), ((Integer) offset).intValue());
                }
            }
        }
    }

    /**
     * Reselects the saved pager page without animation, then reopens the stored album through
     * show; restoreList is handed on to AlbumShowTask, which applies the saved scroll position.
     */
    private void restorePagerAndAlbum(boolean restoreList) {
        mSelectViewPager.setCurrentItem(CameraPrefs.getInstance().getLastOpenPager(), false);
        String restoreAlbum = CameraPrefs.getInstance().getLastOpenAlbum();
        // savePagerAndAlbum writes an empty value when no album grid was open, so there is nothing
        // to reopen.
        if (!restoreAlbum.equals("")) {
            show(new Gson().fromJson(restoreAlbum, Album.class), false, restoreList);
        }
    }

    /**
     * Records the first visible child's adapter position and top edge from the grid on screen;
     * with no laid-out children nothing is saved.
     */
    private void saveListPosition() {
        View firstChild;
        if (mAlbumImageRecyclerView.isShown()) {
            firstChild = mAlbumImageLayoutManager.getChildAt(0);
        } else {
            firstChild = mAllImageLayoutManager.getChildAt(0);
        }
        if (firstChild == null) {
            return;
        }
        int top = firstChild.getTop();
        int position;
        if (mAlbumImageRecyclerView.isShown()) {
            position = mAlbumImageLayoutManager.getPosition(firstChild);
        } else {
            position = mAllImageLayoutManager.getPosition(firstChild);
        }
        // A list resting at the very top (position 0, top 0) keeps the previously stored values
        // instead of overwriting them.
        if (!(top == 0 && position == 0)) {
            DataHolder.put("RecyclerView_lastOffset", top);
            DataHolder.put("RecyclerView_lastPosition", position);
        }
    }

    /**
     * Stores the current pager page, and the open album as Gson JSON only while the album grid
     * shows; otherwise an empty string so restorePagerAndAlbum skips reopening.
     */
    private void savePagerAndAlbum() {
        CameraPrefs cameraPrefs = CameraPrefs.getInstance();
        cameraPrefs.setLastOpenPager(mSelectViewPager.getCurrentItem());
        if (mAlbumImageRecyclerView.isShown()) {
            cameraPrefs.setLastOpenAlbum(new Gson().toJson(this.album));
            return;
        }
        cameraPrefs.setLastOpenAlbum("");
    }

    /**
     * Intent extra naming which screen the selection feeds; the ID constants below are its values.
     */
    public static final String MODULE_ID = "MODULE_ID";
    public static final int EDIT_ID = 0;
    public static final int GRID_COLLAGE_ID = 1;
    public static final int FREESTYLE_ID = 2;
    public static final int PIC_SEW_ID = 3;
    /**
     * Intent action for single-pick mode: bindView hides the tray and its controls, and
     * notifyAddPath acts on the first valid photo.
     */
    public static final String SELECT_ONE = "PICTURE_SELECT_ACTIVITY_SELECT_ONE";
    /**
     * Extra holding file paths to preselect when the picker opens.
     */
    public static final String SELECTED_PATH = "SELECTED_PATH";
    /**
     * Key for photo lists sent to and returned from the collage, freestyle and Picsew screens, and
     * for a single pick returned to the caller.
     */
    public static final String PHOTO_DATUM = "PHOTO_DATUM";
    /**
     * Request codes whose OK results onActivityResult turns back into the current selection.
     */
    private static final int START_GRID_COLLAGE = 17;
    private static final int START_FREE_STYLE = 18;
    private static final int START_PICSEW = 19;
    /**
     * Module from the MODULE_ID extra, -1 when absent; GRID_COLLAGE_ID raises every selection
     * limit from 9 to 18.
     */
    int mModuleId;
    private ViewPager mSelectViewPager;
    private AllAlbumPagerAdapter mPagerAdapter;
    /**
     * Null when the intent has no action; SELECT_ONE switches to single-pick mode.
     */
    private String intentAction;
    private TextView btnNext;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_select;
    }

    @Override
    protected void bindView(View view, Bundle data) {
        // The light status bar flag exists only from API 23 (M), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        intentAction = getIntent().getAction();
        mModuleId = getIntent().getIntExtra(MODULE_ID, -1);
        openKey = getIntent().getIntExtra("OPEN_KEY", -1);
        openGroupName = getIntent().getStringExtra("OPEN_GROUP_NAME");

        photoSelector = new SelectionManager();
        photoSelector.setListener(this);
        mToolBar = findViewById(R.id.toolbar);
        ScreenUtils.setupStatusBar(this, mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTakePicture = findViewById(R.id.take_picture);
        mTakePicture.setOnClickListener(this);
        // Both photo grids share this column count from resources and a 1 dp item spacing.
        int spanCount = getResources().getInteger(R.integer.grid_span_count);
        int space = DensityUtils.dp2px(this, 1f);

        @SuppressLint("InflateParams") View pager = getLayoutInflater().inflate(R.layout.recycler_view, null);
        imageEmptyView = pager.findViewById(R.id.empty_view);

        mAllImageRecyclerView = pager.findViewById(R.id.recycler_view);
        mAllImageLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        mAllImageRecyclerView.setLayoutManager(mAllImageLayoutManager);
        mAllImageRecyclerView.addItemDecoration(new SpacingItemDecoration(space, true, true));
        mAllImageAdapter = new ImageAdapter(this, photoSelector);
        mAllImageRecyclerView.setAdapter(mAllImageAdapter);
        // Loads the all-photos list and the album list off the UI thread. The UI part is posted
        // via runOnUiThread from a background thread, so it runs after bindView returns, by which
        // time albumEmptyView and mAllAlbumAdapter below are assigned.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<OriginalPhoto> originalPots = MediaDbManager.getInstance().getOriginalPhotos(0);
                final List albums = MediaDbManager.getInstance().getAlbums(1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int visibility;
                        // One visibility drives both empty views and comes from the photo list
                        // alone: null or empty shows them.
                        if (originalPots == null || originalPots.isEmpty()) {
                            visibility = View.VISIBLE;
                        } else {
                            visibility = View.GONE;
                        }
                        imageEmptyView.setVisibility(visibility);
                        albumEmptyView.setVisibility(visibility);
                        mAllImageAdapter.setPhotos(originalPots);
                        mAllAlbumAdapter.setAlbums(albums);
                    }
                });
            }
        });

        // Second pager page, built from the same layout as the first; each page keeps its own
        // empty view.
        @SuppressLint("InflateParams") View albumPage = getLayoutInflater().inflate(R.layout.recycler_view, null);
        albumEmptyView = albumPage.findViewById(R.id.empty_view);

        mAllAlbumRecyclerView = albumPage.findViewById(R.id.recycler_view);
        mAllAlbumRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAllAlbumAdapter = new AlbumAdapter(this);
        mAllAlbumRecyclerView.setAdapter(mAllAlbumAdapter);

        TabLayout tabs;
        tabs = findViewById(R.id.tab_layout);
        mSelectViewPager = findViewById(R.id.select_pager);
        {
            tabs.setupWithViewPager(mSelectViewPager);
        }

        // Page order matters: index 0 is all photos and 1 is albums, and getLastOpenPager restores
        // by that index.
        ArrayList<View> views = new ArrayList<>();
        views.add(mAllImageRecyclerView);
        views.add(mAllAlbumRecyclerView);
        mPagerAdapter = new AllAlbumPagerAdapter(this, views);
        mSelectViewPager.setAdapter(mPagerAdapter);

        // The album grid belongs to the activity layout, not the pager; AlbumShowTask makes it
        // visible and onBackPressed hides it.
        mAlbumImageRecyclerView = findViewById(R.id.album_photo_list);
        mAlbumImageLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        mAlbumImageRecyclerView.setLayoutManager(mAlbumImageLayoutManager);
        mAlbumImageRecyclerView.addItemDecoration(new SpacingItemDecoration(space, true, true));
        mAlbumImageAdapter = new ImageAdapter(this, photoSelector);
        mAlbumImageRecyclerView.setAdapter(mAlbumImageAdapter);

        mSelectImageRecyclerView = findViewById(R.id.select_image_list);
        mSelectImageRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mSelectImageAdapter = new SelectImageAdapter(this, photoSelector);
        mSelectImageRecyclerView.setAdapter(mSelectImageAdapter);
        // Lets the user reorder the selected photos by dragging them
        ItemTouchHelper.Callback callback = new DragMoveCallback(new ItemMoveListener() {
            @Override
            public boolean onItemMove(int from, int to) {
                photoSelector.moveItem(from, to);
                return true;
            }
        });
        new ItemTouchHelper(callback).attachToRecyclerView(mSelectImageRecyclerView);

        mSelectCountText = findViewById(R.id.select_text);
        // The counter starts at zero out of the module's limit, 18 for grid collage and 9
        // otherwise.
        mSelectCountText.setText(String.format(getString(R.string.selected_amount), 0, mModuleId == GRID_COLLAGE_ID ? 18 : 9));
        btnNext = findViewById(R.id.select_btn_next);
        btnNext.setOnClickListener(this);
        View work_shadow = findViewById(R.id.picture_select_shadow);
        View line = findViewById(R.id.line);
        View btnClear = findViewById(R.id.select_btn_clear);
        btnClear.setOnClickListener(this);
        // Single-pick mode hides the tray, its shadow and divider, the clear and next buttons and
        // the counter.
        if (intentAction != null) {
            if (intentAction.equals(SELECT_ONE)) {
                work_shadow.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                mSelectImageRecyclerView.setVisibility(View.GONE);
                btnClear.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
                mSelectCountText.setVisibility(View.GONE);
            }
        }
        mPreviewPager = new PreviewPager(this);
        // Preselected paths go through notifyAddPath, so they face the same limit and aspect-ratio
        // checks as taps.
        List<String> localPhotos = getIntent().getStringArrayListExtra(SELECTED_PATH);
        if (localPhotos != null && localPhotos.size() > 0) {
            for (String path : localPhotos) {
                notifyAddPath(path);
            }
        }
        // With restoreList false, AlbumShowTask reapplies the saved scroll only when no module id
        // was given.
        restorePagerAndAlbum(false);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_btn_next:
                // An empty selection does nothing. A PhotoSelectParams extra takes priority over
                // the module id, and a module id matching no branch starts nothing but still saves
                // state.
                if (photoSelector.getPhotos().size() > 0) {
                    if (getIntent().hasExtra(PhotoSelectParams.KEY)) {
                        // The editor library's picker: its listener opens the NEW editors.
                        PhotoSelectParams params = getIntent().getParcelableExtra(PhotoSelectParams.KEY);
                        params.getPhotoSelectListener().onPhotoSelected(this, mModuleId, photoSelector.getPhotos());
                    } else if (mModuleId == PIC_SEW_ID) {
                        Intent intent = new Intent(this, PicsewActivity.class);
                        intent.putParcelableArrayListExtra(PHOTO_DATUM, photoSelector.getPhotos());
                        startActivityForResult(intent, START_PICSEW);
                        overridePendingTransition(0, 0);
                    } else if (mModuleId == GRID_COLLAGE_ID) {
                        Intent intent = new Intent(this, GridCollageActivity.class);
                        intent.putParcelableArrayListExtra(PHOTO_DATUM, photoSelector.getPhotos());
                        // openKey 0 and 1 forward the same two extras; any other value forwards
                        // neither.
                        if (openKey == 0) {
                            intent.putExtra("OPEN_KEY", 0);
                            intent.putExtra("OPEN_GROUP_NAME", openGroupName);
                        }
                        if (openKey == 1) {
                            intent.putExtra("OPEN_KEY", 1);
                            intent.putExtra("OPEN_GROUP_NAME", openGroupName);
                        }
                        startActivityForResult(intent, START_GRID_COLLAGE);
                        overridePendingTransition(0, 0);
                    } else if (mModuleId == FREESTYLE_ID) {
                        Intent intent = new Intent(this, FreestyleActivity.class);
                        intent.putParcelableArrayListExtra(PHOTO_DATUM, photoSelector.getPhotos());
                        // FreestyleActivity receives the photos twice: as PHOTO_DATUM and inside
                        // FreestyleParams.
                        intent.putExtra(FreestyleParams.EXTRA_KEY, new FreestyleParams().setPhotos(photoSelector.getPhotos()));
                        startActivityForResult(intent, START_FREE_STYLE);
                        overridePendingTransition(0, 0);
                    }
                    // Saved after the next screen is started, so restorePagerAndAlbum(true) in
                    // onActivityResult finds the page, album and scroll position.
                    savePagerAndAlbum();
                    saveListPosition();
                }
                break;
            case R.id.select_btn_clear:
                if (photoSelector.getPhotos().size() > 0) {
                    photoSelector.clear();
                }
                break;
            case R.id.take_picture:
                // The same limit check as notifyAddPath, made here before the preview's path is
                // read.
                if (photoSelector.getPhotos().size() >= (mModuleId == GRID_COLLAGE_ID ? 18 : 9)) {
                    ToastUtils.show(this, String.format(getString(R.string.collage_photo_amount_tip), mModuleId == GRID_COLLAGE_ID ? 18 : 9));
                    return;
                }
                // Acts only while the preview is open, adding the path currently paged to.
                if (mPreviewPager.isShowing()) {
                    notifyAddPath(mPreviewPager.getCurrentPath());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A failing unregister is only printed, so destruction continues.
        try {
            EventBus.getDefault().unregister(PictureSelectActivity.this);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Opens the picker for the editor library: the params' type is the module, a limit of one picks
     * a single photo, and types with no screen here go to the params' listener.
     */
    public static void openActivity(Activity activity, int requestCode, PhotoSelectParams params) {
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.putExtra(MODULE_ID, params.getType());
        // The params travel as a Parcelable extra; onClick reads them back and calls their
        // listener instead of starting a screen here.
        intent.putExtra(PhotoSelectParams.KEY, params);
        if (params.getMaxCount() == 1) {
            intent.setAction(SELECT_ONE);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the picker without PhotoSelectParams, so Next falls through to the module-id branches;
     * selectOnceOnly sets the SELECT_ONE action.
     */
    public static void openActivity(BaseActivity activity, int moduleId, boolean selectOnceOnly) {
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.putExtra(MODULE_ID, moduleId);
        if (selectOnceOnly) {
            intent.setAction(SELECT_ONE);
        }
        activity.startActivityForResult(intent, 3);
    }

    @Override
    public void onSelectSizeChanged(int selectSize) {
        mSelectCountText.setText(
                String.format(
                        getString(R.string.selected_amount),
                        photoSelector.getPhotos().size(),
                        mModuleId == GRID_COLLAGE_ID ? 18 : 9));
        if (photoSelector.getPhotos().size() == 0) {
            btnNext.setBackgroundResource(R.drawable.next_btn_bg_none);
        } else {
            btnNext.setBackgroundResource(R.drawable.next_btn_bg);
        }
        mAllImageAdapter.refreshAllCheckStates();
        mAlbumImageAdapter.refreshAllCheckStates();
        mSelectImageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the three screens are used; their PHOTO_DATUM list replaces the
        // whole selection, the tray scrolls toward its end and restorePagerAndAlbum(true) reopens
        // the saved album and scroll position.
        if ((requestCode == START_GRID_COLLAGE || requestCode == START_FREE_STYLE || requestCode == START_PICSEW)
                && resultCode == RESULT_OK) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra(PHOTO_DATUM);
            photoSelector.setPhotos(photos);
            mSelectImageRecyclerView.smoothScrollToPosition(mSelectImageAdapter.getItemCount());
            restorePagerAndAlbum(true);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPreviewPager.isShowing()) {
            mPreviewPager.dismiss();
            if (mAlbumImageRecyclerView.isShown()) {
                mToolBar.setTitle(album.getName());
            } else {
                mToolBar.setTitle(R.string.select_photos_title);
            }
            mTakePicture.setVisibility(View.GONE);
        } else if (mAlbumImageRecyclerView.isShown()) {
            mAlbumImageRecyclerView.setVisibility(View.GONE);
            mToolBar.setTitle(R.string.select_photos_title);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Allows the single-pick editor launch again once this screen is back in front.
        isClicked = false;
    }

    /**
     * Besides the title, reveals the add button with the selected icon in edit mode and the add
     * icon otherwise.
     */
    public void setToolbarTitle(String title) {
        mToolBar.setTitle(title);
        mTakePicture.setImageResource(mModuleId == EDIT_ID ? R.drawable.vector_selected : R.drawable.vector_add);
        mTakePicture.setVisibility(View.VISIBLE);
    }

    /**
     * A null album is ignored. Otherwise it is stored first, so the title, back handling and
     * savePagerAndAlbum see it, and then its photos load through AlbumLoadTask.
     */
    public void show(Album album, boolean scrollToTop, boolean restoreList) {
        if (album != null) {
            this.album = album;
            BackgroundExecutor.execute(new AlbumLoadTask(this, album, scrollToTop, restoreList));
        }
    }

    /**
     * Both event types lead to the same full reload.
     */
    @Subscribe
    public void onDataChanged(ImageDataChangeEvent event) {
        onDataChanged();
    }

    @Subscribe
    public void onDataChanged(DataChangeEvent event) {
        onDataChanged();
    }

    /**
     * Repeats the startup load and also passes the fresh photo list to
     * photoSelector.retainOriginals; an album grid on screen reloads without scrolling, and
     * isClicked is reset.
     */
    public void onDataChanged() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<OriginalPhoto> originalPots = MediaDbManager.getInstance().getOriginalPhotos(0);
                final List albums = MediaDbManager.getInstance().getAlbums(1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int visibility;
                        if (originalPots == null || originalPots.isEmpty()) {
                            visibility = View.VISIBLE;
                        } else {
                            visibility = View.GONE;
                        }
                        imageEmptyView.setVisibility(visibility);
                        albumEmptyView.setVisibility(visibility);
                        mAllImageAdapter.setPhotos(originalPots);
                        mAllAlbumAdapter.setAlbums(albums);
                        photoSelector.retainOriginals(originalPots);
                    }
                });
            }
        });
        // This check runs at once on the calling thread, not after the background load finishes.
        if (mAlbumImageRecyclerView.isShown()) {
            show(album, false, false);
        }
        isClicked = false;
    }

    public void notifyAddPath(String path) {
        // The limit is checked first, so a full selection shows the amount tip even for a file
        // that can't be read.
        if (photoSelector.getPhotos().size() >= (mModuleId == GRID_COLLAGE_ID ? 18 : 9)) {
            ToastUtils.show(this, String.format(getString(R.string.collage_photo_amount_tip), mModuleId == GRID_COLLAGE_ID ? 18 : 9));
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; an
        // undecodable file leaves them non-positive, which leads to load_error.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            ToastUtils.show(this, R.string.load_error);
        } else {
            Photo photo;
            // Only images with an aspect ratio between 1:4 and 4:1 are accepted
            float ratio = (float) options.outWidth / options.outHeight;
            // Both ends are excluded: 4000×1000 gives 4.0 and is refused, while 3000×1000 gives
            // 3.0 and is accepted.
            if (ratio <= 0.25f || ratio >= 4f) {
                ToastUtils.show(this, R.string.proportion_is_not_supported_tip);
            } else {
                photo = new Photo(path, options.outWidth, options.outHeight);
                if (intentAction != null) {
                    if (intentAction.equals(SELECT_ONE)) {
                        // Single-pick mode saves the page, album and scroll first, because it
                        // either opens the editor or ends this screen.
                        savePagerAndAlbum();
                        saveListPosition();
                        if (mModuleId == EDIT_ID) {
                            // A tap before onResume or onDataChanged resets the flag is ignored,
                            // so the editor opens once.
                            if (isClicked) {
                                return;
                            }
                            isClicked = true;
                            IntentUtils.startPhotoEditor(this, Uri.parse("file://" + path), 2);
                        } else {
                            // Other modules get the photo back under both PHOTO_DATUM and
                            // key_selected_photo, and the picker ends.
                            Intent data = new Intent();
                            data.putExtra(PHOTO_DATUM, photo);
                            data.putExtra("key_selected_photo", photo);
                            setResult(RESULT_OK, data);
                            AndroidUtil.end(this);
                        }
                        return;
                    }
                    // Outside single-pick mode the photo joins the selection and the tray scrolls
                    // toward its end.
                    photoSelector.addPhoto(photo);
                    mSelectImageRecyclerView.smoothScrollToPosition(mSelectImageAdapter.getItemCount());
                } else {
                    photoSelector.addPhoto(photo);
                    mSelectImageRecyclerView.smoothScrollToPosition(mSelectImageAdapter.getItemCount());
                }
            }
        }
    }

    /**
     * Opens the preview pager on the given list at position; while it shows, the add button and
     * back handling act on it.
     */
    public void notifyExpandImage(List<OriginalPhoto> photos, int position) {
        mPreviewPager.show(photos, position);
    }

}
