/*
 * Shared parcelled state of the editor params. The type T lets the chained setters return the
 * concrete subclass. Each subclass's parcel constructor calls super(in) first, so these fields
 * always sit at the start of the parcel.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What every editor screen of the library is started with: the photos, where to save, who hears of
 * the saved paths, and the optional step before the share screen. Parcelled into the intent.
 */
@SuppressWarnings("unchecked")
public abstract class BaseParams<T extends BaseParams<T>> implements Parcelable {

    /**
     * Starts empty, so getPhotos is never null on a fresh instance.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    private String savePath;
    private IPhotoSaveListener saveListener;
    private IGoShareDelegate goShareDelegate;
    private String shareExtra;

    protected BaseParams() {
    }

    protected BaseParams(Parcel in) {
        // The reads follow the exact order of writeToParcel; a field added to one must go into the
        // other at the same place.
        photos = in.createTypedArrayList(Photo.CREATOR);
        savePath = in.readString();
        // getClass() is the concrete params class, so its class loader resolves the listener and
        // delegate implementations.
        saveListener = in.readParcelable(getClass().getClassLoader());
        goShareDelegate = in.readParcelable(getClass().getClassLoader());
        shareExtra = in.readString();
    }

    public List<Photo> getPhotos() {
        // The stored list itself, so changes made through it change the params.
        return photos;
    }

    public T setPhotos(List<Photo> photos) {
        // Copies the list, so later changes to the caller's list do not reach the params; a null
        // list throws.
        this.photos = new ArrayList<>(photos);
        // The unchecked cast to T lets chains keep the subclass type, e.g. new
        // CollageParams().setPhotos(list).setSavePath(path).
        return (T) this;
    }

    public String getSavePath() {
        return savePath;
    }

    public T setSavePath(String savePath) {
        this.savePath = savePath;
        return (T) this;
    }

    public IPhotoSaveListener getSaveListener() {
        return saveListener;
    }

    public T setListener(IPhotoSaveListener saveListener) {
        this.saveListener = saveListener;
        return (T) this;
    }

    public IGoShareDelegate getGoShareDelegate() {
        return goShareDelegate;
    }

    public String getShareExtra() {
        return shareExtra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(photos);
        dest.writeString(savePath);
        dest.writeParcelable(saveListener, flags);
        dest.writeParcelable(goShareDelegate, flags);
        dest.writeString(shareExtra);
    }
}
