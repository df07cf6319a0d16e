/*
 * Holds one album or virtual group and sends it between screens as a Parcelable. The constructor
 * that reads a Parcel and writeToParcel must handle the fields in the same order and with the same
 * types; a field added to only one of them would shift every value after it. Equality and hashing
 * use only the type, the id and the path. Groups that differ only in name, counts, size, cover or
 * display state therefore count as the same group in lists and sets.
 */
package com.prisario.photoeditor.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album or a virtual group of the gallery (all photos, videos, camera, search results, trash,
 * the divider row of the album list). {@link #getType()} tells which; a folder album is type 0.
 * Display state 2 means the album is shown above the divider of the album list.
 */
public class GroupEntity implements Parcelable {

    private int type;
    private int id;
    private String name;
    private String path;
    private String coverPath;
    private int imageCount;
    private int videoCount;
    private long size;
    private long dateTaken;
    /**
     * Each new group starts in display state 2; the Parcel constructor overwrites this with the
     * value that was written.
     */
    private int displayState = 2;
    private boolean excluded;

    /**
     * Leaves the type and id at 0 and every string at null.
     */
    public GroupEntity() {
    }

    public GroupEntity(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public GroupEntity(int type, String name, String path) {
        this(type, name);
        this.path = path;
    }

    protected GroupEntity(Parcel in) {
        type = in.readInt();
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        coverPath = in.readString();
        imageCount = in.readInt();
        videoCount = in.readInt();
        size = in.readLong();
        dateTaken = in.readLong();
        displayState = in.readInt();
        // The flag is written as one byte, 1 or 0, because this code stores it through writeByte,
        // and any non-zero byte reads back as true.
        excluded = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(coverPath);
        dest.writeInt(imageCount);
        dest.writeInt(videoCount);
        dest.writeLong(size);
        dest.writeLong(dateTaken);
        dest.writeInt(displayState);
        dest.writeByte((byte) (excluded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    public int getType() {
        return type;
    }

    /** The album key: the bucket id of its folder. */
    public int getId() {
        return id;
    }

    /**
     * Sets the same field that getId returns.
     */
    public void setKey(int key) {
        this.id = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    /** Photos and videos together. */
    public int getCount() {
        // Example: 120 images and 8 videos give 128, the number shown under an album in the search
        // results.
        return imageCount + videoCount;
    }

    /** Total file size in bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** Time of the newest item. */
    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public int getDisplayState() {
        return displayState;
    }

    public void setDisplayState(int displayState) {
        this.displayState = displayState;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupEntity)) return false;
        GroupEntity g = (GroupEntity) o;
        // Name, counts, size, dates and display state are left out, so a group reloaded with new
        // counts still equals the old one.
        return type == g.type && id == g.id && (path == null ? g.path == null : path.equals(g.path));
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals. Example: type 0, id 5 and a null path hash to 31 *
        // (31 * 0 + 5) + 0 = 155.
        return 31 * (31 * type + id) + (path == null ? 0 : path.hashCode());
    }
}
