/*
 * A single callback with no arguments, covering any change in the library.
 */
package gallery;

/**
 * Told that the device's photo library changed, so photo and album lists load again.
 */
public interface DataChangeListener {

    void onDataChange();
}
