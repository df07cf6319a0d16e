package com.prisario.photoeditor.gallery.module.video.control.event;

/**
 * Bus event of the video player: another video of the list became the current one.
 */
public class MediaItemChangedEvent {
}
