package common.app.gallery.base.data.event;

/**
 * Bus event: open album screens should close.
 */
public class ExitAlbumEvent {
}
