/*
 * Reacts to a photo-picker result by opening the PhotoEditor screen that matches the type code and
 * passing it the picked photos and AppDefaults.savePath, then finishes the picker. It is rebuilt
 * from a Parcel through CREATOR, as Android's Parcelable Creator contract requires.
 */
package com.prisario.camerapro.utils;

import android.app.Activity;
import android.os.Parcel;

import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.PhotoEditor;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.StitchParams;

import java.util.ArrayList;

import helper.AppDefaults;

/**
 * The camera home's answer to picked photos: opens the editor the picker was opened for (type 0
 * editor, 1 collage, 2 freestyle, 3 stitch, 4 multi-fit), saving into the camera's folder.
 */
public class PhotoSelectImp extends PhotoSelectListener {

    public PhotoSelectImp() {
    }

    /**
     * Used by CREATOR; there is no state of its own to read, so it defers entirely to the
     * superclass.
     */
    protected PhotoSelectImp(Parcel in) {
        super(in);
    }

    @Override
    public void onPhotoSelected(Activity picker, int type, ArrayList<Photo> photos) {
        // An empty or null selection returns without opening anything and without finishing the
        // picker.
        if (photos == null || photos.isEmpty()) {
            return;
        }
        String savePath = AppDefaults.savePath;
        if (type == 0) {
            // The single-photo editor gets only the first photo's path.
            PhotoEditor.openEditor(picker, 0, new EditorParams().setPhotoPath(photos.get(0).getPath()).setSavePath(savePath));
        } else if (type == 1) {
            PhotoEditor.openCollage(picker, 0, new CollageParams().setPhotos(photos).setSavePath(savePath));
        } else if (type == 2) {
            PhotoEditor.openFreestyle(picker, 0, new FreestyleParams().setPhotos(photos).setSavePath(savePath));
        } else if (type == 3) {
            PhotoEditor.openStitch(picker, 0, new StitchParams().setPhotos(photos).setSavePath(savePath));
        } else if (type == 4) {
            PhotoEditor.openMultiFit(picker, 0, new MultiFitParams().setPhotos(photos).setSavePath(savePath));
        }
        // Runs for every non-empty selection, including a type outside 0–4, for which nothing is
        // opened.
        picker.finish();
    }

    /**
     * Android's Parcelable Creator, used to recreate the listener after it has been passed through
     * a Parcel.
     */
    public static final Creator<PhotoSelectImp> CREATOR = new Creator<PhotoSelectImp>() {
        @Override
        public PhotoSelectImp createFromParcel(Parcel in) {
            return new PhotoSelectImp(in);
        }

        @Override
        public PhotoSelectImp[] newArray(int size) {
            return new PhotoSelectImp[size];
        }
    };
}
