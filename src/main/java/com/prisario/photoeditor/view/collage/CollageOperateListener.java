/*
 * Callback for a collage view's events, where onLayoutSelected passes the chosen cell so the
 * receiver can act on its photo.
 */
package com.prisario.photoeditor.view.collage;

/**
 * Told by {@link CollageView} when the user selects or leaves a cell and when photos or the
 * layout change.
 */
public interface CollageOperateListener {

    void onLayoutChanged();

    void onLayoutUnselected();

    void onPhotoAdded();

    void onLayoutSelected(CollageItem item);

    void onPhotoRemoved();
}
