/*
 * Plain, non-parcelable holder for the share screen, built with chained setters; the list is kept
 * as given, not copied.
 */
package com.prisario.photoeditor.manager.params;

import java.util.List;

/**
 * What the share screen shows after an editor saved: the saved paths and the host's share extra.
 */
public class ShareParams {

    private List<String> photoPaths;
    private String shareExtra;

    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    public ShareParams setPhotoPaths(List<String> photoPaths) {
        this.photoPaths = photoPaths;
        return this;
    }

    public String getShareExtra() {
        return shareExtra;
    }

    public ShareParams setShareExtra(String shareExtra) {
        this.shareExtra = shareExtra;
        return this;
    }
}
