/*
 * Holds the URIs of the image before and after one replacement; both are fixed at construction and
 * have no setters.
 */
package core.lib.editor.edit.history;

import android.net.Uri;

/**
 * The edited image was replaced: undo reloads the old file, redo the new one.
 */
public class BitmapChangeEvent extends HistoryEvent {
    private final Uri oldUri;
    private final Uri newUri;

    public BitmapChangeEvent(Uri oldUri, Uri newUri) {
        this.oldUri = oldUri;
        this.newUri = newUri;
    }

    public Uri getOldUri() {
        return oldUri;
    }

    public Uri getNewUri() {
        return newUri;
    }
}
