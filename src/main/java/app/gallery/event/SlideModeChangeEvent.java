/*
 * Data-free bus signal for a changed timeline order; each create() call builds a new instance.
 */
package app.gallery.event;

/**
 * Bus event: the timeline order (newest first or last) changed.
 */
public class SlideModeChangeEvent {

    public static SlideModeChangeEvent create() {
        return new SlideModeChangeEvent();
    }
}
