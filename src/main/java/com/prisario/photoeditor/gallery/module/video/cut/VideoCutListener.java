package com.prisario.photoeditor.gallery.module.video.cut;

/**
 * Told about a running {@link VideoCutter}, on the main thread.
 */
public interface VideoCutListener {
    /** The cut ended: the new file's path, or null when it failed. */
    void onVideoCutComplete(String videoPath);

    /** Share of the range written so far, 0 to 1. */
    void onVideoCutProgress(float progress);
}
