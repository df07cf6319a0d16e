package common.app.gallery.core.data.event;

/**
 * Bus event: a gallery screen came back to the front.
 */
public class ResumeEvent {

    public static ResumeEvent create() {
        return new ResumeEvent();
    }
}
