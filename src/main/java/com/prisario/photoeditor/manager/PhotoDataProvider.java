/*
 * PhotoEditor asks this for every list once it is set through init; without it, the gallery
 * database answers instead.
 */
package com.prisario.photoeditor.manager;

import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;

import java.util.List;

/**
 * The host app's photo library as the editor library sees it: the photo and album lists its
 * pickers show, and a hook for each picture the editors save.
 */
public interface PhotoDataProvider {

    List<Photo> getAllPhotos();

    List<Album> getAlbums();

    List<Photo> getAlbumPhotos(Album album);

    void onPhotoSaved(Photo photo);
}
