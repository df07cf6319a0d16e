/*
 * Lets the user join several photos into one strip shown in a StitchView, edit them through bottom
 * menus, and save the joined result as a single image. The photos come in through StitchParams in
 * the launching Intent, and bindView sets up the views only when that list is non-empty. Button
 * clicks and selections in the StitchView pick which menu MenuContainer shows. Results from other
 * screens add, replace or reload a photo. Saving draws the whole StitchView into a scaled bitmap
 * on the UI thread, writes it on a background executor, and then reports back on the UI thread to
 * the save listener and the share screen.
 */
package com.prisario.photoeditor.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.dialog.ExitCallback;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.utils.ImageSaver;
import com.prisario.photoeditor.manager.save.SaveCallback;
import com.prisario.photoeditor.ui.stitch.MenuContainer;
import com.prisario.photoeditor.ui.stitch.StitchAddMenu;
import com.prisario.photoeditor.ui.stitch.StitchBorderMenu;
import com.prisario.photoeditor.ui.stitch.StitchFilterMenu;
import com.prisario.photoeditor.ui.stitch.StitchGlitchMenu;
import com.prisario.photoeditor.ui.stitch.StitchSingleEditMenu;
import com.prisario.photoeditor.utils.AppUtils;
import com.prisario.photoeditor.utils.CollectionUtil;
import com.prisario.photoeditor.utils.DisplayUtils;
import com.prisario.photoeditor.utils.GalleryThemeManager;
import com.prisario.photoeditor.view.stitch.OnStitchViewOperateListener;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lb.library.ToastUtils;

import app.res.LayoutIds;
import app.res.StringRes;
import app.res.ViewIds;

import cache.ImageCache;

import gallery.DataChangeListener;
import gallery.GalleryPhotoFinder;

import com.prisario.photoeditor.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the touch listener for the root view, the click listener for the action
 * bar and menu buttons, and the update listener for both action bar animators; onDataChange is
 * left empty.
 */
public class StitchActivity extends BaseEditorActivity implements DataChangeListener, View.OnTouchListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Read from the Intent in bindView; when it is null or has no photos the activity finishes at
     * once, so the view fields below stay null.
     */
    private StitchParams stitchParams;

    private StitchView stitchView;
    private MenuContainer menuContainer;
    /**
     * Both animators run through onAnimationUpdate, which writes their value into the action bar's
     * top margin.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    private View rootView;
    private FrameLayout mActionBar;
    /**
     * The same LayoutParams object is changed on each animation frame, and its topMargin also
     * tells whether the bar is shown (0) or hidden (minus its height).
     */
    private LinearLayout.LayoutParams mActionBarLayoutParams;
    private View bottomBar;

    /**
     * Each menu is created on first use and then reused, so it stays null until its button or
     * result first needs it.
     */
    private StitchAddMenu stitchAddMenu;
    private StitchGlitchMenu stitchGlitchMenu;
    private StitchSingleEditMenu stitchSingleEditMenu;
    private StitchFilterMenu stitchFilterMenu;
    private StitchBorderMenu stitchBorderMenu;

    /**
     * Starts the screen for a result and passes 0, 0 to overridePendingTransition so no enter or
     * exit animation plays.
     */
    public static void openActivity(Activity activity, int requestCode, StitchParams params) {
        Intent intent = new Intent(activity, StitchActivity.class);
        intent.putExtra(StitchParams.KEY_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activityStitch;
    }

    /**
     * Returns the photos under "key_selected_photo" in their current StitchView order; it is
     * called only on the exit path after the dialog confirms.
     */
    private void setBackData() {
        ArrayList<Photo> selectPhotos = getSelectPhotos();
        Intent data = new Intent();
        data.putParcelableArrayListExtra("key_selected_photo", selectPhotos);
        setResult(RESULT_OK, data);
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        stitchParams = (StitchParams) getIntent().getParcelableExtra(StitchParams.KEY_PARAMS);
        if (stitchParams != null && !CollectionUtil.isEmpty(stitchParams.getPhotos())) {
            final List<Photo> photos = stitchParams.getPhotos();
            // A touch on the root view can close an open menu; see onTouch.
            view.setOnTouchListener(this);
            rootView = findViewById(ViewIds.rootView);
            // actionbar
            mActionBar = (FrameLayout) findViewById(ViewIds.actionBar);
            findViewById(ViewIds.back).setOnClickListener(this);
            findViewById(ViewIds.save).setOnClickListener(this);
            mActionBarLayoutParams = (LinearLayout.LayoutParams) mActionBar.getLayoutParams();
            // actionbar显示/隐藏动画
            showAnimator = ObjectAnimator.ofInt(0, 0);
            hideAnimator = ObjectAnimator.ofInt(0, 0);
            showAnimator.addUpdateListener(this);
            hideAnimator.addUpdateListener(this);

            bottomBar = findViewById(ViewIds.bottomBar);

            GalleryThemeManager.applyTheme(this, (LinearLayout) findViewById(ViewIds.menuLayout));

            stitchView = (StitchView) findViewById(ViewIds.stitchView);
            // post runs this after bindView returns, once the view is attached, so the StitchPhoto
            // list is built and handed to the view later than the rest of the setup.
            stitchView.post(new Runnable() {
                @Override
                public void run() {
                    stitchView.setOrientation(LinearLayout.VERTICAL);
                    // 初始化所有的photo
                    List<StitchPhoto> stitchPhotos = new ArrayList<>();
                    for (Photo photo : photos) {
                        stitchPhotos.add(new StitchPhoto(StitchActivity.this, photo));
                    }
                    stitchView.setPhotos(stitchPhotos);
                }
            });
            stitchView.setOperateListener(new OnStitchViewOperateListener() {
                @Override
                public void onSelect(StitchPhoto stitchPhoto) {
                    // Selecting a photo keeps the filter or glitch menu if one is already open, so
                    // the user can go on editing the new photo in it; otherwise the single-edit
                    // menu opens. A null selection closes any menu.
                    if (stitchPhoto != null) {
                        if (stitchSingleEditMenu == null) {
                            stitchSingleEditMenu = new StitchSingleEditMenu(StitchActivity.this, stitchView);
                        }
                        if (menuContainer.isMenuShowing(stitchFilterMenu)) {
                            menuContainer.switchMenu(stitchFilterMenu);
                        } else if (menuContainer.isMenuShowing(stitchGlitchMenu)) {
                            menuContainer.switchMenu(stitchGlitchMenu);
                        } else {
                            menuContainer.switchMenu(stitchSingleEditMenu);
                        }
                    } else {
                        hideMenu();
                    }
                }
            });
            // Assigned after the listener is registered; the listener reads the field only when a
            // selection happens.
            menuContainer = new MenuContainer(this);
        } else {
            finish();
        }
    }

    /**
     * Builds a new list each call from the StitchView's order; both the result data and the save
     * format use it.
     */
    public ArrayList<Photo> getSelectPhotos() {
        ArrayList<Photo> list = new ArrayList<>();
        for (StitchPhoto stitchPhoto : stitchView.getPhotos()) {
            list.add(stitchPhoto.getPhoto());
        }
        return list;
    }

    public void hideActionBar() {
        // Skips the animation when the bar is already fully hidden. For example, with a bar height
        // of 150 and a margin of 0, it animates the margin from 0 to -150.
        if (mActionBarLayoutParams.topMargin != -mActionBar.getHeight()) {
            hideAnimator.setIntValues(0, -mActionBar.getHeight());
            hideAnimator.start();
        }
    }

    public void hideMenu() {
        menuContainer.hideMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adds the returned photo to the strip. The first time, it creates the add menu and
        // switches to it; after that it calls show on the existing menu.
        if (requestCode == 49 && resultCode == RESULT_OK) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                StitchPhoto stitchPhoto = new StitchPhoto(this, photo);
                stitchView.addPhoto(stitchPhoto);
                if (stitchAddMenu == null) {
                    stitchAddMenu = new StitchAddMenu(this, stitchView);
                    menuContainer.switchMenu(stitchAddMenu);
                } else {
                    stitchAddMenu.show();
                }
            }
        } else if (requestCode == 50 && resultCode == RESULT_OK) {
            if (data != null) {
                Photo photo = data.getParcelableExtra("key_selected_photo");
                StitchPhoto stitchPhoto = new StitchPhoto(this, photo);
                // StitchView decides which photo is replaced.
                stitchView.replacePhoto(stitchPhoto);
            }
        } else if (requestCode == 65 && RESULT_OK == resultCode) {
            if (data == null) {
                return;
            }
            // The cropped file path replaces the current photo's path, which is then reloaded with
            // both flags true; the mosaic branch below reloads with both flags false.
            String cropPath = data.getStringExtra("CROP_PATH");
            StitchPhoto stitchPhoto = stitchView.getCurrentPhoto();
            stitchPhoto.setRealPath(cropPath);
            stitchView.loadPhoto(stitchPhoto, true, true);
        } else if (requestCode == 66 && RESULT_OK == resultCode) {
            if (data == null) {
                return;
            }
            String mosaicPath = data.getStringExtra("MOSAIC_PATH");
            StitchPhoto stitchPhoto = stitchView.getCurrentPhoto();
            stitchPhoto.setRealPath(mosaicPath);
            stitchView.loadPhoto(stitchPhoto, false, false);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Calling setLayoutParams again makes the new margin take effect on each frame.
        mActionBarLayoutParams.topMargin = (int) animation.getAnimatedValue();
        mActionBar.setLayoutParams(mActionBarLayoutParams);
    }

    @Override
    public void onBackPressed() {
        // MenuContainer returns true when it handled the back press itself, and then nothing else
        // happens. Otherwise the exit dialog appears, and only on confirm is the result set and
        // the activity closed.
        if (menuContainer.onBackPressed()) {
            return;
        }
        showExitDialog(false, new ExitCallback() {
            @Override
            public void onExit() {
                setBackData();
                // Calls the base class's back handling directly, so this override and its dialog
                // are not entered again.
                StitchActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.back) {
            onBackPressed();
        } else if (id == ViewIds.save) {
            savePhoto();
        } else if (id == ViewIds.orientation) {
            // Switches the strip between vertical and horizontal each time it is clicked.
            if (stitchView.getOrientation() == LinearLayout.VERTICAL) {
                stitchView.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                stitchView.setOrientation(LinearLayout.VERTICAL);
            }
        } else if (id == ViewIds.border) {
            if (stitchBorderMenu == null) {
                stitchBorderMenu = new StitchBorderMenu(this, stitchView);
            }
            menuContainer.switchMenu(stitchBorderMenu);
        } else if (id == ViewIds.filter) {
            // Filter and adjust open the same menu at item 0 or item 1.
            showFilterMenu(0);
        } else if (id == ViewIds.adjust) {
            showFilterMenu(1);
        } else if (id == ViewIds.glitch) {
            showGlitchMenu();
        } else if (id == ViewIds.add) {
            if (stitchAddMenu == null) {
                stitchAddMenu = new StitchAddMenu(this, stitchView);
            }
            menuContainer.switchMenu(stitchAddMenu);
        }
    }

    @Override
    public void onDataChange() {
    }

    @Override
    protected void onDestroy() {
        // The image cache is cleared at once on the UI thread, while the cache folders are cleared
        // on the background executor.
        ImageCache.clear();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AppUtils.clearCacheDirs();
            }
        });
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true only for ACTION_DOWN when MenuContainer handled it, so other touches pass
        // through.
        return event.getAction() == MotionEvent.ACTION_DOWN && menuContainer.onBackPressed();
    }

    public void savePhoto() {
        // When available storage is at most 50000000, a toast is shown and nothing is drawn or
        // saved.
        if (AppUtils.getAvailableStorageSize() <= 50000000L) {
            ToastUtils.show(this, StringRes.stringNotEnoughSpace);
            return;
        }
        processing(true);
        stitchView.setCurrentPhotoNull();
        // This format decides the white fill below and is passed with the save directory to
        // ImageSaver.
        final String savedPath = GalleryPhotoFinder.getSaveFormat(getSelectPhotos());
        int width;
        int height;
        final float scale;
        // The output's short side matches the screen width. Example: screen width 1080, vertical
        // view width 720, total photo height 3000 gives scale 1.5 and a 1080 by 4500 bitmap.
        int dimens = DisplayUtils.getInstance().getScreenWidth();
        if (stitchView.getOrientation() == LinearLayout.VERTICAL) {
            scale = dimens / (float) stitchView.getWidth();
            width = dimens;
            height = (int) (stitchView.getAllPhotoHeight() * scale);
        } else {
            scale = dimens / (float) stitchView.getHeight();
            width = (int) (stitchView.getAllPhotoWidth() * scale);
            height = dimens;
        }

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // For the third entry of SAVE_FORMATS the white fill is skipped, so areas no photo covers
        // stay transparent in the ARGB_8888 bitmap.
        if (!savedPath.equals(GalleryPhotoFinder.SAVE_FORMATS[2])) {
            canvas.drawColor(Color.WHITE);
        }
        // Scaling the canvas lets the view draw in its own coordinates and still fill the larger
        // bitmap.
        canvas.scale(scale, scale);
        stitchView.draw(canvas);
        // Only the file write runs on the executor. The bitmap was already drawn on the UI thread.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ImageSaver.saveBitmap(StitchActivity.this, bitmap, stitchParams.getSavePath(), savedPath, new SaveCallback() {
                    @Override
                    public void onSaveResult(final boolean success, final String path) {
                        // The save callback may arrive off the UI thread, so processing and toasts
                        // are switched back to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                processing(false);
                                // The saved path goes first to the optional save listener, then to
                                // the share screen, either directly or through the share delegate,
                                // which receives the launch as a Runnable.
                                if (success && path != null) {
                                    final List<String> list = new ArrayList<>();
                                    list.add(path);
                                    if (stitchParams.getSaveListener() != null) {
                                        stitchParams.getSaveListener().onPhotoSaved(list);
                                    }
                                    IGoShareDelegate shareDelegate = stitchParams.getGoShareDelegate();
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // 跳转分享界面
                                            ShareActivity.openActivity(StitchActivity.this, new ShareParams()
                                                    .setPhotoPaths(list).setShareExtra(stitchParams.getShareExtra()));
                                        }
                                    };
                                    if (shareDelegate != null) {
                                        shareDelegate.goShare(StitchActivity.this, runnable);
                                    } else {
                                        runnable.run();
                                    }
                                } else {
                                    // processing(false) has already run above, so the progress
                                    // state ends whether the save succeeds or fails.
                                    ToastUtils.show(StitchActivity.this, StringRes.stringSaveFailed);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void showActionBar() {
        // The bar is made visible before the margin animates from -height back to 0, and the
        // animation runs only when the margin is not already 0.
        mActionBar.setVisibility(View.VISIBLE);
        if (mActionBarLayoutParams.topMargin != 0) {
            showAnimator.setIntValues(-mActionBar.getHeight(), 0);
            showAnimator.start();
        }
    }

    public void showFilterMenu(int type) {
        if (stitchFilterMenu == null) {
            stitchFilterMenu = new StitchFilterMenu(this, stitchView);
        }
        // The item index is set on every call, so reopening the menu goes to the tab that was
        // asked for.
        stitchFilterMenu.setCurrentItem(type);
        menuContainer.switchMenu(stitchFilterMenu);
    }

    public void showGlitchMenu() {
        // Created once and reused, like the other menus.
        if (stitchGlitchMenu == null) {
            stitchGlitchMenu = new StitchGlitchMenu(this, stitchView);
        }
        menuContainer.switchMenu(stitchGlitchMenu);
    }
}
