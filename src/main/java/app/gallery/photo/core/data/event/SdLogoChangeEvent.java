package app.gallery.photo.core.data.event;

/**
 * Bus event: the setting that marks SD-card albums with a logo changed.
 */
public class SdLogoChangeEvent {
}
