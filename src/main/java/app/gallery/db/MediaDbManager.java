/*
 * Keeps a local SQLite copy of the device's media rows plus gallery-only state, and answers every
 * gallery list, count and album query from it. Rows come in through syncImages or the insert
 * methods, are keyed by file path, and are read back through query, whose column order must match
 * fromCursor. The album table is joined in for cover, custom order and the excluded flag; upserts
 * in both tables update first and insert only when no row changed. Virtual groups such as months
 * and places are built in Java from sorted item lists, and getImages parses their names back to
 * list their items.
 */
package app.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.lb.library.ActivityMonitor;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.OriginalPhoto;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.entity.ImageGroupEntity;
import com.prisario.photoeditor.gallery.entity.SearchCondition;
import com.prisario.photoeditor.gallery.util.DateRanges;
import com.prisario.photoeditor.gallery.util.GalleryConfig;
import com.prisario.photoeditor.gallery.util.GallerySettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The gallery database. It holds a copy of the device's MediaStore rows (synced by
 * {@code media.MediaLoader}) together with what the gallery adds: favourites, addresses, the
 * trash, and per album its cover, custom order and excluded flag. Every query here leaves out
 * trashed items; only items of excluded albums are left out of the timeline and counts.
 */
public class MediaDbManager extends SQLiteOpenHelper {

    private static final String IMAGE = "image";
    private static final String ALBUM = "album";
    /**
     * Column order is fixed: fromCursor reads indexes 0 to 15 in this order, and getTrashImages
     * appends trash_path as index 16, so any new column must go at the end.
     */
    private static final String COLUMNS = "id, path, bucket_id, bucket_name, date_taken, size, width, height, orientation, "
            + "duration, media_type, latitude, longitude, address, favorite, delete_time";

    private static MediaDbManager sInstance;

    private MediaDbManager(Context context) {
        // Version 1 of gallery.db; onCreate runs only when the file does not exist yet.
        super(context, "gallery.db", null, 1);
    }

    /**
     * Synchronized so that two threads calling first at once cannot each build their own helper on
     * gallery.db.
     */
    public static synchronized MediaDbManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaDbManager(ActivityMonitor.getInstance().getApplication());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is the primary key, so every update and delete below finds a row by its file path;
        // id is stored but not unique. delete_time 0 means not trashed, and a positive value is
        // the trash time in milliseconds.
        db.execSQL("CREATE TABLE image (id INTEGER, path TEXT PRIMARY KEY, bucket_id INTEGER, bucket_name TEXT, "
                + "date_taken INTEGER, size INTEGER, width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER, "
                + "media_type INTEGER, latitude REAL, longitude REAL, address TEXT, favorite INTEGER DEFAULT 0, "
                + "delete_time INTEGER DEFAULT 0, trash_path TEXT)");
        // One optional row per folder; sort_index -1 means no custom position, and
        // sortByAlbumOrder reads only values of 0 and above.
        db.execSQL("CREATE TABLE album (bucket_id INTEGER PRIMARY KEY, cover TEXT, sort_index INTEGER DEFAULT -1, "
                + "excluded INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- rows ---------------------------------------------------------------------------------

    private static ContentValues toValues(ImageEntity e) {
        // Only MediaStore fields are written; favorite, address, delete_time and trash_path are
        // left out, so an update from a sync keeps the gallery's own values and an insert gets the
        // column defaults.
        ContentValues v = new ContentValues();
        v.put("id", e.getId());
        v.put("path", e.getPath());
        v.put("bucket_id", e.getBucketId());
        v.put("bucket_name", e.getBucketName());
        v.put("date_taken", e.getDateTaken());
        v.put("size", e.getSize());
        v.put("width", e.getWidth());
        v.put("height", e.getHeight());
        v.put("orientation", e.getOrientation());
        v.put("duration", e.getDuration());
        v.put("media_type", e.getMediaType());
        v.put("latitude", e.getLatitude());
        v.put("longitude", e.getLongitude());
        return v;
    }

    private static ImageEntity fromCursor(Cursor c) {
        ImageEntity e = new ImageEntity();
        e.setId(c.getLong(0));
        e.setPath(c.getString(1));
        e.setBucketId(c.getInt(2));
        e.setBucketName(c.getString(3));
        e.setDateTaken(c.getLong(4));
        e.setSize(c.getLong(5));
        e.setWidth(c.getInt(6));
        e.setHeight(c.getInt(7));
        e.setOrientation(c.getInt(8));
        e.setDuration(c.getLong(9));
        e.setMediaType(c.getInt(10));
        e.setLatitude(c.getDouble(11));
        e.setLongitude(c.getDouble(12));
        // The address column fills both the address and the location name.
        e.setAddress(c.getString(13));
        e.setLocationName(c.getString(13));
        e.setFavorite(c.getInt(14) != 0);
        e.setDeleteTime(c.getLong(15));
        return e;
    }

    /** Items not in the trash, newest first, matching the extra condition (may be null). */
    private List<ImageEntity> query(String where, String[] args, boolean includeExcluded) {
        StringBuilder sql = new StringBuilder("SELECT " + COLUMNS + " FROM image WHERE delete_time = 0");
        if (!includeExcluded) {
            // Items of folders marked excluded in the album table drop out; folders without an
            // album row stay in.
            sql.append(" AND bucket_id NOT IN (SELECT bucket_id FROM album WHERE excluded = 1)");
        }
        // The caller's clause is wrapped in parentheses so an OR inside it cannot reach past the
        // fixed delete_time = 0 filter.
        if (where != null) sql.append(" AND (").append(where).append(")");
        sql.append(" ORDER BY date_taken DESC");
        List<ImageEntity> list = new ArrayList<>();
        // args bind only to the ? marks of the caller's clause, because the fixed parts hold none.
        Cursor c = getReadableDatabase().rawQuery(sql.toString(), args);
        try {
            while (c.moveToNext()) list.add(fromCursor(c));
        } finally {
            c.close();
        }
        return list;
    }

    private static String typeWhere(int dataType) {
        // 0 means any type; other values compare against the MediaStore media type, e.g. 3 gives
        // media_type = 3 for videos and 1 gives photos.
        return dataType == 0 ? null : "media_type = " + dataType;
    }

    /**
     * Replaces the MediaStore copy with the given rows. Favourites, addresses and trashed rows
     * stay; rows whose file left MediaStore are dropped.
     */
    public synchronized void syncImages(List<ImageEntity> images) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Set<String> paths = new HashSet<>();
            for (ImageEntity e : images) {
                paths.add(e.getPath());
                ContentValues v = toValues(e);
                // Update first and insert only when no row has this path, so an existing row keeps
                // its gallery-only columns.
                if (db.update(IMAGE, v, "path = ?", new String[]{e.getPath()}) == 0) {
                    db.insert(IMAGE, null, v);
                }
            }
            // Only untrashed rows are checked, so trashed rows survive even though their original
            // path is no longer in MediaStore. An empty list deletes every untrashed row.
            Cursor c = db.rawQuery("SELECT path FROM image WHERE delete_time = 0", null);
            List<String> gone = new ArrayList<>();
            while (c.moveToNext()) {
                if (!paths.contains(c.getString(0))) gone.add(c.getString(0));
            }
            c.close();
            for (String path : gone) db.delete(IMAGE, "path = ?", new String[]{path});
            // All updates, inserts and deletes commit together; an exception before this point
            // rolls back the whole sync.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Adds or refreshes one row, e.g. for a file just copied or moved, with its favourite flag and address when set. */
    public void insertImage(ImageEntity e) {
        ContentValues v = toValues(e);
        // Favourite and address are written only when set, so refreshing an existing row never
        // clears them.
        if (e.isFavorite()) v.put("favorite", 1);
        if (e.getAddress() != null) v.put("address", e.getAddress());
        if (getWritableDatabase().update(IMAGE, v, "path = ?", new String[]{e.getPath()}) == 0) {
            getWritableDatabase().insert(IMAGE, null, v);
        }
    }

    /** Adds the camera's new pictures or videos in one go; {@code favorite} and {@code video} set those fields of every row. */
    public void insertImages(List<ImageEntity> images, boolean favorite, boolean video) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ImageEntity e : images) {
                // The flags are written into the caller's entities too, not only into the rows.
                if (favorite) e.setFavorite(true);
                if (video) e.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                // insertImage gets the same cached database from getWritableDatabase, so its
                // writes fall inside this transaction.
                insertImage(e);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The newest item of a folder, or null when it holds none. */
    public String getLatestImagePath(int bucketId) {
        // Checks only the trash, not the excluded flag, so a hidden folder still yields a cover.
        Cursor c = getReadableDatabase().rawQuery("SELECT path FROM image WHERE bucket_id = ? AND delete_time = 0 "
                + "ORDER BY date_taken DESC LIMIT 1", new String[]{String.valueOf(bucketId)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Hides a folder's items from the timeline (excluded) or shows them again. */
    public void setFolderHidden(int bucketId, boolean hidden) {
        ContentValues v = new ContentValues();
        v.put("excluded", hidden ? 1 : 0);
        putAlbum(bucketId, v);
    }

    public void deleteImage(ImageEntity e) {
        // Removes the row whatever its trash state, after which neither the path nor the trash
        // path finds it.
        getWritableDatabase().delete(IMAGE, "path = ?", new String[]{e.getPath()});
    }

    public void setFavorite(List<ImageEntity> images, boolean favorite) {
        ContentValues v = new ContentValues();
        v.put("favorite", favorite ? 1 : 0);
        for (ImageEntity e : images) {
            // One update per item, outside any transaction; the entity is changed as well so
            // callers see the flag without querying again.
            getWritableDatabase().update(IMAGE, v, "path = ?", new String[]{e.getPath()});
            e.setFavorite(favorite);
        }
    }

    // ---- trash --------------------------------------------------------------------------------

    /** Marks the row as trashed; its file now lies at trashPath. */
    public void moveToTrash(ImageEntity e, String trashPath) {
        ContentValues v = new ContentValues();
        // A positive time marks the row as trashed and orders the trash list; the path column
        // keeps the original path for getOriginalPath and restore.
        v.put("delete_time", System.currentTimeMillis());
        v.put("trash_path", trashPath);
        getWritableDatabase().update(IMAGE, v, "path = ?", new String[]{e.getPath()});
    }

    /** Trashed items, newest deletion first; their path is the file inside the trash folder. */
    public List<ImageEntity> getTrashImages() {
        List<ImageEntity> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT " + COLUMNS + ", trash_path FROM image WHERE delete_time > 0 ORDER BY delete_time DESC", null);
        try {
            while (c.moveToNext()) {
                ImageEntity e = fromCursor(c);
                // The path is swapped for the trash file path, read from the appended column at
                // index 16.
                e.setPath(c.getString(16));
                list.add(e);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The original path of a trashed item, found by its path in the trash folder. */
    public String getOriginalPath(String trashPath) {
        Cursor c = getReadableDatabase().rawQuery("SELECT path FROM image WHERE trash_path = ?", new String[]{trashPath});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Puts a trashed row back; its file is at its original path again. */
    public void restoreFromTrash(String trashPath) {
        ContentValues v = new ContentValues();
        // Zero puts the row back inside every query's delete_time = 0 filter.
        v.put("delete_time", 0);
        v.putNull("trash_path");
        getWritableDatabase().update(IMAGE, v, "trash_path = ?", new String[]{trashPath});
    }

    public void deleteTrashRow(String trashPath) {
        getWritableDatabase().delete(IMAGE, "trash_path = ?", new String[]{trashPath});
    }

    // ---- images -------------------------------------------------------------------------------

    public int countVisibleImages() {
        // Same filters as query without excluded albums, counting photos and videos together;
        // COUNT always yields one row, so the 0 fallback covers only an empty cursor.
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM image WHERE delete_time = 0 AND bucket_id NOT IN "
                + "(SELECT bucket_id FROM album WHERE excluded = 1)", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public List<ImageEntity> getAllImagesByTime() {
        return query(null, null, false);
    }

    public List<ImageEntity> getVideos() {
        // 3 is MediaStore's video type.
        return query(typeWhere(3), null, false);
    }

    public List<ImageEntity> getImagesInBucket(int bucketId) {
        // Passes true so a folder's own page lists its items even when the folder is excluded from
        // the timeline.
        return query("bucket_id = ?", new String[]{String.valueOf(bucketId)}, true);
    }

    /** The items of a group: a folder album or one of the virtual groups. */
    public List<ImageEntity> getImages(GroupEntity group, int dataType) {
        String where;
        String[] args = null;
        switch (group.getType()) {
            // Types 0 and 1 both select by folder id; only type 0 reaches query with excluded
            // folders included, so a type-1 group of an excluded folder lists nothing.
            case 0:
            case 1:
                where = "bucket_id = ?";
                args = new String[]{String.valueOf(group.getId())};
                break;
            case 2:
                where = "favorite = 1";
                break;
            case 3:
                where = "media_type = 3";
                break;
            case 4: // a month "yyyy-MM" of the search page
                java.util.Calendar from = java.util.Calendar.getInstance();
                from.clear();
                // The name is "yyyy-MM": characters 0-3 give the year and 5-6 the month, less 1
                // because Calendar months start at 0. clear() above zeroes the time fields, so the
                // start is local midnight on the 1st.
                from.set(Integer.parseInt(group.getName().substring(0, 4)), Integer.parseInt(group.getName().substring(5, 7)) - 1, 1);
                java.util.Calendar to = (java.util.Calendar) from.clone();
                // Adding one month rolls over the year, so a name ending in 12 ends at the next
                // year's first of January; the range is half-open.
                to.add(java.util.Calendar.MONTH, 1);
                where = "date_taken >= ? AND date_taken < ?";
                args = new String[]{String.valueOf(from.getTimeInMillis()), String.valueOf(to.getTimeInMillis())};
                break;
            case 6:
                where = group.getName() == null ? "address IS NOT NULL AND address != ''" : "address = ?";
                if (group.getName() != null) args = new String[]{group.getName()};
                break;
            default:
                where = null;
        }
        String type = typeWhere(dataType);
        // The type filter joins with AND, or stands alone when the group adds no condition; e.g. a
        // favourites group with dataType 3 gives favorite = 1 AND media_type = 3.
        if (type != null) where = where == null ? type : where + " AND " + type;
        return query(where, args, group.getType() == 0);
    }

    public List<ImageEntity> getImagesInGroups(List<GroupEntity> groups) {
        return getImagesInGroups(groups, 0);
    }

    /** All items of the groups, each once, newest first. */
    public List<ImageEntity> getImagesInGroups(List<GroupEntity> groups, int dataType) {
        // Duplicates across groups, such as a favourite that is also in a listed folder, are
        // dropped by ImageEntity's equals and hashCode, keeping the first one seen.
        Set<ImageEntity> set = new HashSet<>();
        List<ImageEntity> list = new ArrayList<>();
        for (GroupEntity g : groups) {
            for (ImageEntity e : getImages(g, dataType)) {
                if (set.add(e)) list.add(e);
            }
        }
        // Each group's list is newest first but their concatenation is not, so the merged list is
        // sorted again by date taken.
        Collections.sort(list, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity a, ImageEntity b) {
                return Long.compare(b.getDateTaken(), a.getDateTaken());
            }
        });
        return list;
    }

    /** Splits a newest-first list into day sections, reversed when the timeline is reversed. */
    public static List<ImageGroupEntity> groupByDay(List<ImageEntity> images) {
        // LinkedHashMap keeps sections in order of first appearance, so a newest-first input gives
        // newest-first days; an item whose day already has a section joins it wherever it appears.
        Map<String, ImageGroupEntity> map = new LinkedHashMap<>();
        for (ImageEntity e : images) {
            String title = DateRanges.formatDate(e.getDateTaken());
            ImageGroupEntity g = map.get(title);
            if (g == null) map.put(title, g = new ImageGroupEntity(title));
            g.getImages().add(e);
        }
        List<ImageGroupEntity> list = new ArrayList<>(map.values());
        if (GalleryConfig.reverseOrder) {
            // Both the section order and each section's items are reversed, so the whole timeline
            // reads oldest first.
            Collections.reverse(list);
            for (ImageGroupEntity g : list) Collections.reverse(g.getImages());
        }
        return list;
    }

    public List<ImageGroupEntity> getAllImageGroups() {
        return groupByDay(getAllImagesByTime());
    }

    public List<ImageGroupEntity> getImageGroups(GroupEntity group) {
        return groupByDay(getImages(group, 0));
    }

    public List<ImageGroupEntity> getImageGroups(GroupEntity group, int dataType) {
        return groupByDay(getImages(group, dataType));
    }

    /** Photos only, for picking. */
    public List<ImageGroupEntity> getPhotoGroups(GroupEntity group) {
        return groupByDay(getImages(group, 1));
    }

    /** The items of an album to choose its cover from. */
    public List<ImageGroupEntity> getAddressImageGroups(GroupEntity album) {
        return groupByDay(getImages(album, 0));
    }

    // ---- albums -------------------------------------------------------------------------------

    /** Folder albums with counts, size, cover and state, in stored order. */
    public List<GroupEntity> getFolderAlbums(boolean includeExcluded, int dataType) {
        String type = dataType == 0 ? "" : " AND i.media_type = " + dataType;
        // SQLite evaluates the comparisons as 0 or 1, so the first SUM counts all non-video rows
        // as images and the second counts videos. With a dataType filter only that type is
        // counted, e.g. 3 leaves the image count at 0.
        String sql = "SELECT i.bucket_id, i.bucket_name, i.path, SUM(i.media_type != 3), SUM(i.media_type = 3), SUM(i.size), "
                + "MAX(i.date_taken), a.cover, a.excluded, a.sort_index FROM image i LEFT JOIN album a ON a.bucket_id = i.bucket_id "
                + "WHERE i.delete_time = 0" + type + " GROUP BY i.bucket_id ORDER BY MAX(i.date_taken) DESC";
        List<GroupEntity> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                // A folder with no album row gets NULL from the LEFT JOIN, read as 0 here, so it
                // counts as not excluded; the excluded filter runs in Java, not in the SQL.
                boolean excluded = c.getInt(8) != 0;
                if (excluded && !includeExcluded) continue;
                // The album path is the parent directory of one of the folder's rows, and the
                // bucket id goes in as the key.
                GroupEntity g = new GroupEntity(0, c.getString(1), new File(c.getString(2)).getParent());
                g.setKey(c.getInt(0));
                g.setImageCount(c.getInt(3));
                g.setVideoCount(c.getInt(4));
                g.setSize(c.getLong(5));
                g.setDateTaken(c.getLong(6));
                String cover = c.getString(7);
                // A stored cover is used only when it is set and its file still exists; otherwise
                // the folder's newest untrashed item becomes the cover.
                g.setCoverPath(TextUtils.isEmpty(cover) || !new File(cover).exists() ? getLatestImagePath(c.getInt(0)) : cover);
                g.setExcluded(excluded);
                list.add(g);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<GroupEntity> getAlbumsIncludingExcluded() {
        return getFolderAlbums(true, 0);
    }

    /** Visible folder albums in the user's album order, as targets of copy and move. */
    public List<GroupEntity> queryAlbumList() {
        List<GroupEntity> list = getFolderAlbums(false, 0);
        sortByAlbumOrder(list);
        return list;
    }

    public List<GroupEntity> getVideoAlbums() {
        return getFolderAlbums(false, 3);
    }

    /** Fills a virtual group's counts, size, newest time and cover from its items. */
    public GroupEntity fillGroup(GroupEntity group) {
        // getImages returns newest first, so the first item gives the date and cover; an empty
        // group keeps its earlier date and cover while the counts and size become 0.
        List<ImageEntity> images = getImages(group, 0);
        int videos = 0;
        long size = 0;
        for (ImageEntity e : images) {
            // Anything that is not a photo counts as a video.
            if (!e.isImage()) videos++;
            size += e.getSize();
        }
        group.setImageCount(images.size() - videos);
        group.setVideoCount(videos);
        group.setSize(size);
        if (!images.isEmpty()) {
            group.setDateTaken(images.get(0).getDateTaken());
            group.setCoverPath(images.get(0).getPath());
        }
        return group;
    }

    /** One group per month, newest first. */
    public List<GroupEntity> getTimeGroups(Context context) {
        Map<String, GroupEntity> map = new LinkedHashMap<>();
        for (ImageEntity e : getAllImagesByTime()) {
            // The month key uses the local time zone, as does the Calendar range in getImages, so
            // a month group lists the same items it counted.
            String month = DateFormat.format("yyyy-MM", e.getDateTaken()).toString();
            GroupEntity g = map.get(month);
            if (g == null) {
                // The input is newest first, so the first item seen in a month is its newest and
                // sets the cover and date.
                g = new GroupEntity(4, month);
                g.setCoverPath(e.getPath());
                g.setDateTaken(e.getDateTaken());
                map.put(month, g);
            }
            if (e.isImage()) g.setImageCount(g.getImageCount() + 1);
            else g.setVideoCount(g.getVideoCount() + 1);
        }
        return new ArrayList<>(map.values());
    }

    /** One place group (type 6) per address, newest first. */
    public List<GroupEntity> getAddressGroupsWithTime() {
        Map<String, GroupEntity> map = new LinkedHashMap<>();
        // Excluded folders are left out; each distinct address becomes one group, whose name
        // getImages matches exactly.
        for (ImageEntity e : query("address IS NOT NULL AND address != ''", null, false)) {
            GroupEntity g = map.get(e.getAddress());
            if (g == null) {
                g = new GroupEntity(6, e.getAddress());
                g.setCoverPath(e.getPath());
                g.setDateTaken(e.getDateTaken());
                map.put(e.getAddress(), g);
            }
            if (e.isImage()) g.setImageCount(g.getImageCount() + 1);
            else g.setVideoCount(g.getVideoCount() + 1);
        }
        return new ArrayList<>(map.values());
    }

    /**
     * Update first; when no row changed, bucket_id is added to v and a row is inserted, taking the
     * defaults for the columns not in v. This call changes v.
     */
    private void putAlbum(int bucketId, ContentValues v) {
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(ALBUM, v, "bucket_id = ?", new String[]{String.valueOf(bucketId)}) == 0) {
            v.put("bucket_id", bucketId);
            db.insert(ALBUM, null, v);
        }
    }

    /** Stores the album's excluded flag. */
    public void updateGroup(GroupEntity group) {
        ContentValues v = new ContentValues();
        v.put("excluded", group.isExcluded() ? 1 : 0);
        putAlbum(group.getId(), v);
    }

    /** Sets the album's cover; an empty path goes back to the newest item. */
    public void saveAlbumCover(GroupEntity group, String path) {
        ContentValues v = new ContentValues();
        // An empty or null path makes getFolderAlbums treat the cover as unset and fall back to
        // the newest item.
        v.put("cover", path);
        putAlbum(group.getId(), v);
    }

    public void saveAlbumOrder(List<GroupEntity> groups) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < groups.size(); i++) {
                ContentValues v = new ContentValues();
                // Each album's list position becomes its sort_index, counting from 0; putAlbum
                // shares this transaction through the cached database.
                v.put("sort_index", i);
                putAlbum(groups.get(i).getId(), v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void resetAlbumSort() {
        ContentValues v = new ContentValues();
        v.put("sort_index", -1);
        // Every album row goes back to -1, so custom order then treats all albums as unsorted.
        getWritableDatabase().update(ALBUM, v, null, null);
    }

    /** Sorts albums by the gallery's sort mode; custom order puts unsorted albums last. */
    public void sortByAlbumOrder(List<GroupEntity> groups) {
        final Map<Integer, Integer> order = new java.util.HashMap<>();
        // Only albums with a custom position are read; the rest are missing from the map.
        Cursor c = getReadableDatabase().rawQuery("SELECT bucket_id, sort_index FROM album WHERE sort_index >= 0", null);
        while (c.moveToNext()) order.put(c.getInt(0), c.getInt(1));
        c.close();
        final int mode = GallerySettings.getInstance().getSortMode();
        Collections.sort(groups, new Comparator<GroupEntity>() {
            @Override
            public int compare(GroupEntity a, GroupEntity b) {
                switch (mode) {
                    case GalleryConfig.SORT_BY_NAME:
                        return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
                    case GalleryConfig.SORT_BY_COUNT:
                        // Larger counts come first; counts are non-negative ints, so the
                        // subtraction cannot overflow.
                        return b.getCount() - a.getCount();
                    case GalleryConfig.SORT_BY_DATE:
                        return Long.compare(b.getDateTaken(), a.getDateTaken());
                    case GalleryConfig.SORT_CUSTOM:
                        Integer x = order.get(a.getId());
                        Integer y = order.get(b.getId());
                        // Albums without a position take MAX_VALUE and sort after all positioned
                        // ones; Collections.sort is stable, so among themselves they keep the
                        // incoming order.
                        return Integer.compare(x == null ? Integer.MAX_VALUE : x, y == null ? Integer.MAX_VALUE : y);
                    default:
                        // Unknown modes compare equal and leave the order as given.
                        return 0;
                }
            }
        });
        // The reversal applies after every mode, custom order included.
        if (GallerySettings.getInstance().isAlbumOrderReversed()) Collections.reverse(groups);
    }

    // ---- search -------------------------------------------------------------------------------

    public List<ImageEntity> searchImages(List<SearchCondition> conditions) {
        List<ImageEntity> result = new ArrayList<>();
        // Conditions are checked in Java over every visible item, newest first, and all of them
        // must match.
        for (ImageEntity e : getAllImagesByTime()) {
            boolean all = true;
            for (SearchCondition condition : conditions) {
                if (!condition.matches(e)) {
                    all = false;
                    break;
                }
            }
            // An empty condition list yields no results rather than every item.
            if (all && !conditions.isEmpty()) result.add(e);
        }
        return result;
    }

    /** Albums whose name holds the first keyword. */
    public List<GroupEntity> searchAlbums(List<SearchCondition> conditions) {
        List<GroupEntity> result = new ArrayList<>();
        if (conditions.isEmpty()) return result;
        // Only the first condition's keyword is used, matched as a case-insensitive substring of
        // the folder name.
        String key = conditions.get(0).getKeyword().toLowerCase();
        for (GroupEntity g : getFolderAlbums(false, 0)) {
            if (g.getName() != null && g.getName().toLowerCase().contains(key)) result.add(g);
        }
        return result;
    }

    // ---- photo editor pickers -----------------------------------------------------------------

    /** Photos of a bucket for the editor's pickers; bucket 0 means all photos. */
    public List<OriginalPhoto> getOriginalPhotos(int bucketId) {
        List<OriginalPhoto> list = new ArrayList<>();
        // Bucket 0 lists photos from all non-excluded folders, while a given bucket lists its
        // photos even when excluded; media_type 1 is MediaStore's image type.
        List<ImageEntity> images = bucketId == 0 ? query("media_type = 1", null, false)
                : query("media_type = 1 AND bucket_id = ?", new String[]{String.valueOf(bucketId)}, true);
        for (ImageEntity e : images) list.add(new OriginalPhoto(e.getPath(), e.getDateTaken()));
        return list;
    }

    /** Albums holding items of the given media type (1 photos), in album order. */
    public List<Album> getAlbums(int mediaType) {
        // mediaType filters the counts and drops folders holding none of that type, since the
        // WHERE removes their rows before grouping.
        List<GroupEntity> groups = getFolderAlbums(false, mediaType);
        sortByAlbumOrder(groups);
        List<Album> list = new ArrayList<>();
        for (GroupEntity g : groups) list.add(new Album(g.getId(), g.getName(), g.getCoverPath(), g.getCount()));
        return list;
    }
}
