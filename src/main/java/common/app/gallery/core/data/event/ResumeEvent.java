/*
 * Creating one through create starts a MediaLoader resync before the event exists. A plain
 * constructor call starts nothing.
 */
package common.app.gallery.core.data.event;

import media.MediaLoader;

/**
 * Bus event: a gallery screen came back to the front. Making it starts a resync of the gallery's
 * data from MediaStore, so the screen shows what was added or removed elsewhere.
 */
public class ResumeEvent {

    public static ResumeEvent create() {
        MediaLoader.getInstance().sync();
        return new ResumeEvent();
    }
}
