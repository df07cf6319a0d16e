/*
 * Immutable outcome of one catalogue fetch; it is false also when the download task returned no
 * result.
 */
package com.prisario.camera.watermark;

/**
 * Posted on the app bus when the watermark catalogue download ended.
 */
public class StickerConfigEvent {
    private final boolean success;

    public StickerConfigEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
