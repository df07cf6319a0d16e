package com.prisario.photoeditor.gallery.view.recyclerview;

/**
 * Implemented by sectioned gallery adapters so that {@link AlbumItemDecoration} can show the title
 * of the section at the top of the list as a floating header.
 */
public interface SectionedAdapterCallback {

    /** The title of the section that holds the adapter position. */
    String getSectionTitle(int position);
}
