/*
 * Static copies of gallery settings that the screens read without going to preferences. Several
 * fields are filled from GallerySettings when this class first loads, so the application must
 * already be known to ActivityMonitor by then. A later change to a stored value must also be
 * written to the matching field here, because the fields are not re-read.
 */
package com.prisario.photoeditor.gallery.util;

/**
 * In-memory gallery settings that screens read often. The app sets them from
 * {@link GallerySettings} at start; dialogs update them together with the stored value.
 */
public class GalleryConfig {

    /** Album sort modes. */
    public static final int SORT_DEFAULT = 0;
    /**
     * Stored by GallerySettings.setSortMode and returned by getSortMode; SORT_DEFAULT is also that
     * getter's fallback.
     */
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_COUNT = 2;
    public static final int SORT_BY_DATE = 3;
    public static final int SORT_CUSTOM = 4;

    /**
     * These fields start at Java's defaults, 0 or false, until code assigns them.
     */
    public static int viewType;
    public static int sortType;
    public static int sortOrder;
    public static int sortMode;
    public static int groupMode;
    public static int filterMode;
    public static int layoutMode;
    public static boolean showTip;

    /** Lists show the newest item last (reversed timeline). */
    public static boolean reverseOrder = GallerySettings.getInstance().isSlideReverse();
    /** Seconds one photo stays on screen in a slideshow. */
    public static int playTime = GallerySettings.getInstance().getPlayTime();
    /** Seconds between automatic page turns in the preview. */
    public static int autoPlayTime = GallerySettings.getInstance().getAutoPlayTime();
    /** Days an item stays in the trash before it is cleared. */
    public static int trashTime = GallerySettings.getInstance().getTrashTime();
    /** 0: delete straight away, 1: move to the trash. */
    public static int deleteMode = 1;
    /** Marks albums on a removable SD card. */
    public static boolean sdCardEnabled = true;
    /** Shows an empty timeline page instead of waiting for data. */
    public static boolean allowEmptyShow;

    // Set by the camera app at start.
    public static boolean showHidden;
    public static boolean groupByDate;
    public static int albumSortType;
    public static boolean showFileName;
    public static boolean showVideo = true;
    public static boolean showGif = true;
    public static boolean showDuration = true;
    public static int columnCount = 4;
    public static int albumColumnCount = 3;
    /** MediaStore media types the camera app's albums hold (1 images, 3 videos). */
    public static int[] mediaFilter = {1, 3};
}
