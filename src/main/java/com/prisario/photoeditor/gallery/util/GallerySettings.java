/*
 * Reads and writes the gallery's settings in a private shared-preferences file through one lazily
 * created instance. The instance is built from the application context that ActivityMonitor
 * provides, so it must not be requested before that is set. Every getter reads the file directly
 * with its own default, and every setter writes with apply(), so a new value is visible to getters
 * at once but written to disk asynchronously. GalleryConfig copies some of these values at class
 * load.
 */
package com.prisario.photoeditor.gallery.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ActivityMonitor;

/**
 * The gallery's stored settings (columns, sorting, list or grid, slideshow, trash), kept in
 * their own shared preferences file.
 */
public class GallerySettings {

    private static GallerySettings sInstance;
    private final SharedPreferences mPrefs;

    private GallerySettings(Context context) {
        mPrefs = context.getSharedPreferences("gallery_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads racing here still create only one instance.
     */
    public static synchronized GallerySettings getInstance() {
        if (sInstance == null) {
            sInstance = new GallerySettings(ActivityMonitor.getInstance().getApplication());
        }
        return sInstance;
    }

    private int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    private boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    private void put(String key, int value) {
        // apply() updates the in-memory values before returning and writes the file in the
        // background, so a read straight after this sees the new value.
        mPrefs.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /** Columns of the photo grids. */
    public int getColumnCount() {
        return getInt("column_count", 4);
    }

    public void setColumnCount(int count) {
        put("column_count", count);
    }

    /** Column count for a screen of unknown width: as many 100dp cells as fit, at least 3. */
    public int getDefaultColumnCount() {
        Context context = ActivityMonitor.getInstance().getApplication();
        // Splits the screen width into 100dp cells, with at least 3. A 411dp screen gives 4, and a
        // 320dp screen gives 3 by the floor.
        return Math.max(3, context.getResources().getConfiguration().screenWidthDp / 100);
    }

    /** Columns of the album grids. */
    public int getAlbumColumns() {
        // Defaults to 2, while the photo grid defaults to 4.
        return getInt("album_columns", 2);
    }

    public void setAlbumColumns(int count) {
        put("album_columns", count);
    }

    /** Albums shown as a list instead of a grid. */
    public boolean isListView() {
        return getBoolean("list_view", false);
    }

    public void setListView(boolean listView) {
        put("list_view", listView);
    }

    /** Album sort mode, one of the GalleryConfig.SORT_ values. */
    public int getSortMode() {
        return getInt("sort_mode", GalleryConfig.SORT_DEFAULT);
    }

    public void setSortMode(int mode) {
        put("sort_mode", mode);
    }

    public String getAlbumSortType() {
        // The int sort mode written as text; SORT_BY_DATE gives "3".
        return String.valueOf(getSortMode());
    }

    public boolean isAlbumOrderReversed() {
        return getBoolean("album_order_reversed", false);
    }

    /** Flips between ascending and descending album order. */
    public void reverseSortOrder() {
        // Reads the stored flag, then writes its negation; each call flips the order.
        put("album_order_reversed", !isAlbumOrderReversed());
    }

    /** How many albums stand above the divider of the album list. */
    public int getDividerIndex() {
        // Defaults to -1 while no index has been stored.
        return getInt("divider_index", -1);
    }

    public void setDividerIndex(int index) {
        put("divider_index", index);
    }

    public String getSortType() {
        // Stored as a string, unlike the int sort mode, and "0" when unset.
        return mPrefs.getString("sort_type", "0");
    }

    public String getSortOrder() {
        return mPrefs.getString("sort_order", "0");
    }

    public int getViewType() {
        return getInt("view_type", 0);
    }

    public int getGroupMode() {
        return getInt("group_mode", 0);
    }

    public int getFilterMode() {
        return getInt("filter_mode", 0);
    }

    public int getLayoutMode() {
        return getInt("layout_mode", 0);
    }

    public String getSavedPath() {
        // Null when no path has been stored.
        return mPrefs.getString("saved_path", null);
    }

    public int getLaunchCount() {
        return getInt("launch_count", 0);
    }

    /** Timeline shows the newest item last. */
    public boolean isSlideReverse() {
        return getBoolean("slide_reverse", false);
    }

    public void setSlideReverse(boolean reverse) {
        put("slide_reverse", reverse);
    }

    /** Videos page grouped by date instead of by folder. */
    public boolean isTimelineMode() {
        return getBoolean("timeline_mode", false);
    }

    public void setTimelineMode(boolean timeline) {
        put("timeline_mode", timeline);
    }

    public boolean isSlideShuffle() {
        return getBoolean("slide_shuffle", false);
    }

    public int getSlideAnimType() {
        return getInt("slide_anim_type", 0);
    }

    public void setSlideAnimType(int type) {
        put("slide_anim_type", type);
    }

    public int getPlayTime() {
        return getInt("play_time", 3);
    }

    public void setPlayTime(int seconds) {
        put("play_time", seconds);
    }

    public int getAutoPlayTime() {
        return getInt("auto_play_time", 3);
    }

    public void setAutoPlayTime(int seconds) {
        put("auto_play_time", seconds);
    }

    public int getTrashTime() {
        // Used by OperationUtils through GalleryConfig.trashTime, where it is multiplied by a day
        // in milliseconds.
        return getInt("trash_time", 30);
    }

    public void setTrashTime(int days) {
        put("trash_time", days);
    }

    public boolean isTrashDisabled() {
        return getBoolean("trash_disabled", false);
    }

    public boolean isNightMode() {
        return getBoolean("night_mode", false);
    }

    public void setNightMode(boolean nightMode) {
        put("night_mode", nightMode);
    }

    public boolean isRecreateOnConfigChange() {
        return getBoolean("recreate_on_config_change", false);
    }

    public boolean isExitConfirmEnabled() {
        return getBoolean("exit_confirm", false);
    }

    public boolean isShowHidden() {
        return getBoolean("show_hidden", false);
    }

    public boolean isGroupByDate() {
        // One of the few flags that default to true, along with show_video, show_gif and
        // show_duration.
        return getBoolean("group_by_date", true);
    }

    public boolean isShowFileName() {
        return getBoolean("show_file_name", false);
    }

    public boolean isShowVideo() {
        return getBoolean("show_video", true);
    }

    public boolean isShowGif() {
        return getBoolean("show_gif", true);
    }

    public boolean isShowDuration() {
        return getBoolean("show_duration", true);
    }
}
