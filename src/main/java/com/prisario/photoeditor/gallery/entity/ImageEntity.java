/*
 * Holds one photo or video and sends it between screens as a Parcelable. The constructor that
 * reads a Parcel and writeToParcel must keep the same field order and types. Identity rests on the
 * file path alone: equals and hashCode ignore the id and every other field. Lookups such as
 * indexOf therefore match entries by file.
 */
package com.prisario.photoeditor.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;

/**
 * One photo or video of the gallery: a MediaStore row plus the gallery's own data (address,
 * favourite, trash time). Two entities are equal when they point at the same file.
 */
public class ImageEntity implements Parcelable {

    private long id;
    private String path;
    private int bucketId;
    private String bucketName;
    private long dateTaken;
    private long size;
    private int width;
    private int height;
    private int orientation;
    private long duration;
    /**
     * A new entity counts as a photo until setMediaType says otherwise.
     */
    private int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    /**
     * Both coordinates default to 0.0 when no location is set.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String locationName;
    /**
     * 0 means the item is not in the trash; see isInTrash.
     */
    private long deleteTime;
    private boolean favorite;

    public ImageEntity() {
    }

    protected ImageEntity(Parcel in) {
        id = in.readLong();
        path = in.readString();
        bucketId = in.readInt();
        bucketName = in.readString();
        dateTaken = in.readLong();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readInt();
        duration = in.readLong();
        mediaType = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
        locationName = in.readString();
        deleteTime = in.readLong();
        // The byte written for favorite is read back here, where any non-zero value means true.
        favorite = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeLong(dateTaken);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeLong(duration);
        dest.writeInt(mediaType);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeString(locationName);
        dest.writeLong(deleteTime);
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /** True for a photo, false for a video. */
    public boolean isImage() {
        // Every media type other than video counts as an image here, including types that are
        // neither photo nor video.
        return mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * locationName has no getter; it is still written to and read from the Parcel.
     */
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public boolean isInTrash() {
        // Only a positive time counts, so both 0 and negative values mean the item is not in the
        // trash.
        return deleteTime > 0;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** True when the file still exists. */
    public boolean isValid() {
        // Checks the file system on every call, so calling it for each row of a long list means
        // that many disk lookups. A null path is reported as invalid without touching the disk.
        return path != null && new File(path).exists();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageEntity)) return false;
        String other = ((ImageEntity) o).path;
        // Two entities with a null path are equal to each other. Entities with the same path but
        // different ids are also equal.
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the path, and uses 0 for a null path.
        return path == null ? 0 : path.hashCode();
    }
}
