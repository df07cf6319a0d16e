/*
 * Reads albums from MediaDbManager and shapes them for the gallery screens. getAllGroups puts the
 * non-empty virtual groups ahead of the ordered folder albums and marks which ones lie past the
 * divider, while the other builders return folder albums in the same album order. Static helpers
 * test groups, paths and item lists, and the lazily built singleton keeps the search history in
 * its own preferences file.
 */
package app.gallery.group;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.entity.SearchCondition;
import com.prisario.photoeditor.gallery.util.GallerySettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.gallery.db.MediaDbManager;
import photo.selfie.beauty.candy.camera.R;

/**
 * Builds the album lists of the gallery screens from {@link MediaDbManager} and answers
 * questions about groups and selections. Also keeps the search history.
 */
public class GroupHelper {

    /** Data type of an album screen: every item of the group. */
    public static final int pendingIndex = 0;
    /** Data type of an album screen: only the videos (MediaStore media type 3). */
    public static final int defaultSortMode = 3;

    private static GroupHelper sInstance;
    private final SharedPreferences mPrefs;

    private GroupHelper(Context context) {
        mPrefs = context.getSharedPreferences("gallery_search", Context.MODE_PRIVATE);
    }

    public static synchronized GroupHelper getInstance() {
        if (sInstance == null) sInstance = new GroupHelper(ActivityMonitor.getInstance().getApplication());
        return sInstance;
    }

    /** The search history, newest first. */
    public List<String> getSavedFolders() {
        // Entries are stored as one string joined by line breaks. An absent or empty value gives
        // an empty list, and an entry that itself held a line break comes back split in two.
        String text = mPrefs.getString("history", "");
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) list.addAll(Arrays.asList(text.split("\n")));
        return list;
    }

    public void saveFolders(List<String> history) {
        // Stores the entries in the caller's list order; apply writes to disk in the background.
        mPrefs.edit().putString("history", TextUtils.join("\n", history)).apply();
    }

    /**
     * The album page's groups: videos, favourites and places (when they hold items), then the
     * folder albums in the chosen order. Groups past the saved divider index are marked hidden
     * (display state 1).
     */
    public static List<GroupEntity> getAllGroups(Context context) {
        MediaDbManager db = MediaDbManager.getInstance();
        List<GroupEntity> groups = new ArrayList<>();
        addIfNotEmpty(groups, db.fillGroup(new GroupEntity(3, context.getString(R.string.video))));
        addIfNotEmpty(groups, db.fillGroup(new GroupEntity(2, context.getString(R.string.collection))));
        addIfNotEmpty(groups, db.fillGroup(new GroupEntity(6, context.getString(R.string.places))));
        groups.addAll(getSortedGroups(context, false));
        // A negative index means nothing is hidden. Example: divider 4 with six groups gives
        // display state 2 to indices 0 to 3 and state 1 to indices 4 and 5; the virtual groups
        // count toward the index.
        int divider = GallerySettings.getInstance().getDividerIndex();
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setDisplayState(divider < 0 || i < divider ? 2 : 1);
        }
        return groups;
    }

    private static void addIfNotEmpty(List<GroupEntity> groups, GroupEntity group) {
        // The count is read after fillGroup has run, so an empty virtual group is left out and
        // doesn't shift the divider index.
        if (group.getCount() > 0) groups.add(group);
    }

    /** Folder albums, excluded ones included, in the chosen order. */
    public static List<GroupEntity> getSortedGroups(Context context) {
        return getSortedGroups(context, true);
    }

    private static List<GroupEntity> getSortedGroups(Context context, boolean includeExcluded) {
        List<GroupEntity> list = MediaDbManager.getInstance().getFolderAlbums(includeExcluded, 0);
        MediaDbManager.getInstance().sortByAlbumOrder(list);
        return list;
    }

    /** Albums that hold photos, for picking photos. */
    public static List<GroupEntity> getGroupsWithoutVideoAndAddress(Context context) {
        List<GroupEntity> list = MediaDbManager.getInstance().getFolderAlbums(false, 1);
        MediaDbManager.getInstance().sortByAlbumOrder(list);
        return list;
    }

    /** True for groups that are not a folder (all photos, videos, favourites, places, ...). */
    public static boolean isVirtualGroup(GroupEntity group) {
        // Type 0 marks a folder album; every other type, such as the 2, 3 and 6 built in
        // getAllGroups, counts as virtual.
        return group.getType() != 0;
    }

    /** True when an album folder already exists at the path. */
    public static boolean isGroupExists(String path) {
        // A path counts as taken when something exists on disk there, or when a known album,
        // excluded ones included, has the same path in any letter case.
        return new File(path).exists() || containsGroupKey(MediaDbManager.getInstance().getAlbumsIncludingExcluded(), path);
    }

    public static boolean containsGroupKey(List<GroupEntity> albums, String path) {
        for (GroupEntity g : albums) {
            // path must not be null; an album whose own path is null simply doesn't match.
            if (path.equalsIgnoreCase(g.getPath())) return true;
        }
        return false;
    }

    /** True when one of the items is a video; collage and set-as take photos only. */
    public static boolean hasVideo(List<ImageEntity> images) {
        for (ImageEntity e : images) {
            if (!e.isImage()) return true;
        }
        return false;
    }

    public static List<ImageEntity> flattenImages(List<ImageGroupEntity> groups) {
        List<ImageEntity> list = new ArrayList<>();
        for (ImageGroupEntity g : groups) list.addAll(g.getImages());
        return list;
    }

    /** Refinements offered for search results: their albums, places and months. */
    public static List<SearchCondition> buildSearchItems(List<ImageEntity> images) {
        // A LinkedHashSet drops duplicates by SearchCondition's equals and hashCode and keeps
        // first-seen order, so each album, place and month appears once however many items share
        // it.
        Set<SearchCondition> set = new LinkedHashSet<>();
        for (ImageEntity e : images) {
            if (!TextUtils.isEmpty(e.getBucketName())) set.add(new SearchCondition(1, e.getBucketName()));
            if (!TextUtils.isEmpty(e.getAddress())) set.add(new SearchCondition(2, e.getAddress()));
            // The month key is the date taken, written as a four-digit year, a dash and a
            // two-digit month, so items from the same month give equal strings.
            set.add(new SearchCondition(3, android.text.format.DateFormat.format("yyyy-MM", e.getDateTaken()).toString()));
        }
        return new ArrayList<>(set);
    }
}
