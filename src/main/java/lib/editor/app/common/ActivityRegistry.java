/*
 * A static list of activities, filled by register and emptied by unregister.
 */
package lib.editor.app.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor activities that are alive, in the order they were created.
 */
public class ActivityRegistry {

    /**
     * Holds strong references, so each registered activity stays reachable until it is
     * unregistered.
     */
    private static final List<Activity> sActivities = new ArrayList<>();

    public static void register(Activity activity) {
        // The contains check keeps each activity in the list once, however often register runs.
        if (!sActivities.contains(activity)) {
            sActivities.add(activity);
        }
    }

    public static void unregister(Activity activity) {
        sActivities.remove(activity);
    }
}
