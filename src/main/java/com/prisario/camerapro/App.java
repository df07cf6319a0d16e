/*
 * Sets up the whole application when its process starts. onCreate runs a few steps on the main
 * thread, then sends most setup to an I/O thread in a fixed order: library config, theme, gallery
 * UI colours, gallery settings, modules, and then the photo editor. The editor gets a callback
 * that starts the camera and loads media, and a provider that reads photos and albums from the
 * media database. An activity-state listener reloads media when the app comes back after a long
 * time in the background. The screen size is stored in static fields that other code reads.
 */
package com.prisario.camerapro;

import app.camera.CameraAdHelper;
import app.camera.CameraPreferences;
import app.camera.ScreenUtils;
import app.camera.ThreadPools;
import app.camera2.CameraController;
import app.effect.FilterManager;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import boot.BootInitializer;

import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.lb.library.ScreenUtil;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.lb.library.AndroidUtil;
import com.lb.library.ActivityMonitor;
import com.lb.library.DensityUtils;
import com.lb.library.LibraryConfig;
import com.lb.library.LogUtil;
import com.lb.library.StorageTypeUtil;
import com.lb.library.CollectionUtils;

import storage.AppContext;

import app.gallery.db.MediaDbManager;
import media.MediaLoader;

import event.AlbumChangedEvent;

import galleryui.ImageIdLookup;

import java.util.ArrayList;
import java.util.List;

import helper.AppDefaults;

import photo.selfie.beauty.candy.camera.R;

import skin.ThemeManager;

public class App extends MultiDexApplication {
    /**
     * elapsedRealtime taken when the state last changed from 1 to 0.
     */
    private long backgroundTime;
    /**
     * When true, the next change from 0 back to 1 reloads media no matter how long has passed, and
     * the flag is then cleared.
     */
    private boolean skipLockCheck;
    /**
     * Last state the listener received, starting at 0. The listener compares it with each new
     * state before replacing it.
     */
    private int activityState;
    /**
     * Set from the display's real size in onCreate. On ARC devices the editor callback may
     * overwrite screenWidth later.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Ends the process when resources are unavailable, before any setup needs them.
     */
    private void checkResources() {
        if (getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Copies the stored gallery settings into static GalleryConfig fields. The sort types are
     * numeric strings, and a non-numeric value throws NumberFormatException out of the I/O task.
     */
    private void initConfig() {
        GalleryConfig.showHidden = GallerySettings.getInstance().isShowHidden();
        GalleryConfig.groupByDate = GallerySettings.getInstance().isGroupByDate();
        GalleryConfig.sortType = Integer.parseInt(GallerySettings.getInstance().getSortType());
        GalleryConfig.albumSortType = Integer.parseInt(GallerySettings.getInstance().getAlbumSortType());
        GalleryConfig.showFileName = GallerySettings.getInstance().isShowFileName();
        GalleryConfig.showVideo = GallerySettings.getInstance().isShowVideo();
        GalleryConfig.showGif = GallerySettings.getInstance().isShowGif();
        GalleryConfig.showDuration = GallerySettings.getInstance().isShowDuration();
        // A stored count of 0 means none was saved, so the default is used, capped at 5. A default
        // of 6 gives 5, and a default of 3 gives 3.
        GalleryConfig.columnCount = GallerySettings.getInstance().getColumnCount() != 0 ? GallerySettings.getInstance().getColumnCount() : Math.min(GallerySettings.getInstance().getDefaultColumnCount(), 5);
        GalleryConfig.albumColumnCount = GallerySettings.getInstance().getAlbumColumns();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the language manager so the chosen locale is applied
        // again.
        locale.LanguageManager.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkResources();
        ActivityMonitor.getInstance().init(this);
        BootInitializer.init();
        // The order inside this task matters. The theme must be installed before its colours are
        // read for the gallery UI, and initConfig must fill GalleryConfig before the editor's
        // provider reads GalleryConfig.mediaFilter.
        ThreadPools.executeIo(new Runnable() {
            @Override
            public void run() {
                LibraryConfig.getInstance().init(App.this);
                ScreenUtils.isArcDevice = getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
                AndroidUtil.checkSignature(App.this, 1138325979);
                ThemeManager.getInstance().init(new theme.ThemeManager(), true);
                // The cast relies on the theme.ThemeManager installed on the line above.
                theme.ThemeStyle themeStyle = (theme.ThemeStyle) ThemeManager.getInstance().getTheme();
                galleryui.GalleryUiConfig.getInstance().setScreenWidth(ScreenUtil.getScreenWidth(App.this)).setPrimaryColor(themeStyle.getPrimaryColor()).setBackgroundColor(themeStyle.getBackgroundColor()).setTextColor(themeStyle.getTextColor()).setAccentColor(themeStyle.getAccentColor());
                App.this.initConfig();
                setup.ModuleInitializer.init(App.this);
                AppContext.init(App.this);
                // Runs once the editor is ready. It marks the monitor initialized, then starts the
                // camera, ads and the first media load.
                PhotoEditor.init(App.this, new com.prisario.photoeditor.manager.InitCallback() {
                    @Override
                    public void onInitialized() {
                        ActivityMonitor.getInstance().setInitialized(true);
                        if (ScreenUtils.isArcDevice) {
                            // On ARC devices the width comes from the configuration's
                            // screenWidthDp converted to pixels, replacing the display size.
                            screenWidth = DensityUtils.dp2px(App.this, getResources().getConfiguration().screenWidthDp);
                        }
                        CameraController.getInstance().init(App.this);
                        CameraAdHelper.init(App.this);
                        MediaLoader.getInstance().loadMedia();
                    }
                }, new com.prisario.photoeditor.manager.PhotoDataProvider() {
                    @Override
                    public List<Photo> getAllPhotos() {
                        return CollectionUtils.map(MediaDbManager.getInstance().getAllImagesByTime(), AppDefaults::toPhoto);
                    }

                    @Override
                    public List<Album> getAlbums() {
                        List<GroupEntity> albumEntities = AppDefaults.loadAlbumGroups(App.this);
                        // A synthetic "all photos" group, filled with counts for the current media
                        // filter and placed at index 0 so it heads the album list.
                        GroupEntity groupEntity = new GroupEntity(14, getString(R.string.all_photos));
                        MediaDbManager.getInstance().fillGroupInfo(groupEntity, GalleryConfig.mediaFilter);
                        List<Album> albums = CollectionUtils.map(albumEntities, AppDefaults::toAlbum);
                        albums.add(0, AppDefaults.toAlbum(groupEntity));
                        return albums;
                    }

                    @Override
                    public void onPhotoSaved(Photo photo) {
                        // Registers a newly saved photo with the system media index and the local
                        // database, then announces the change.
                        ImageEntity targetEntity = com.prisario.gallery.util.MediaUtil.createImageEntity(photo.getData(), 1, 0, 0, 0L);

                        Application holder = ActivityMonitor.getInstance().getApplication();
                        if (StorageTypeUtil.isScopedStorage()) {
                            // Under scoped storage the id is looked up by path, and a media scan
                            // is requested for the file.
                            targetEntity.setId(ImageIdLookup.queryId(holder, photo.getData()));
                            MediaScannerConnection.scanFile(holder, new String[]{photo.getData()}, null, null);
                        } else {
                            ContentValues values = new ContentValues(3);
                            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, photo.getDateTaken());
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                            values.put(MediaStore.MediaColumns.DATA, photo.getData());
                            Uri uri = null;
                            try {
                                // A failed insert is only logged in debug builds. uri stays null,
                                // so the entity keeps the id from createImageEntity.
                                uri = holder.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } catch (Exception e) {
                                if (LogUtil.DEBUG) {
                                    e.printStackTrace();
                                }
                            }
                            if (uri != null) {
                                targetEntity.setId(ContentUris.parseId(uri));
                            }
                        }

                        List<ImageEntity> imageEntities = new ArrayList<>(1);
                        imageEntities.add(targetEntity);
                        // Stores the single entity in the local media database.
                        MediaDbManager.getInstance().insertImages(imageEntities, false, false);
                        // Posts the change event so album views can refresh.
                        org.greenrobot.eventbus.EventBus.getDefault().post(AlbumChangedEvent.create(0));
                    }

                    @Override
                    public List<Photo> getAlbumPhotos(Album album) {
                        // Turns the album back into a group entity to load its images with the
                        // current filter.
                        return CollectionUtils.map(AppDefaults.loadImages(AppDefaults.toGroupEntity(album), GalleryConfig.mediaFilter), AppDefaults::toPhoto);
                    }
                });
                DownloadManager.checkUpdate(553, "https://updates.example/cameraselfie/app_update.xml");
                FilterManager.init();
            }
        });
        ActivityMonitor.getInstance().addActivityStateListener(new ActivityMonitor.ActivityStateListener() {
            @Override
            public void onActivityStateChanged(int activityState) {

                // Reload media when coming back after more than five minutes in the background.
                if (App.this.activityState == 1 && activityState == 0) {
                    backgroundTime = SystemClock.elapsedRealtime();
                } else if (App.this.activityState == 0 && activityState == 1) {
                    long nowTIme = SystemClock.elapsedRealtime();
                    // The limit is 300000 ms. If the app went to the background at 1,000,000 and
                    // returns at 1,200,000, the gap is 200000, so nothing reloads. Returning at
                    // 1,400,000 reloads.
                    if (skipLockCheck || nowTIme - backgroundTime > 1000 * 60 * 5) {
                        skipLockCheck = false;
                        MediaLoader.getInstance().loadMedia();
                    }
                }

                // Updated only after the comparisons above, so they see the previous state.
                if (App.this.activityState != activityState) {
                    App.this.activityState = activityState;
                }
            }
        });
        CameraPreferences.getInstance().doNothing();
        // Makes English the locale whenever the camera preferences ask for it.
        locale.LanguageManager.setCallback(new locale.LanguageManager.LanguageCallback() {
            @Override
            public boolean useEnglish() {
                return CameraPreferences.getInstance().isUseEnglish();
            }
        });

        try {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            // getRealSize gives the full display size. If it throws, the fallback uses
            // DisplayMetrics from resources, or from the window manager when resources are null.
            windowManager.getDefaultDisplay().getRealSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        } catch (Exception e) {
            DisplayMetrics dm;
            Resources resources = getResources();
            if (resources != null) {
                dm = resources.getDisplayMetrics();
            } else {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
            }
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }

}
