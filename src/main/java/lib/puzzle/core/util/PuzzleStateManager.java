/*
 * A static map from controller name to state, owned by one activity at a time: register takes
 * ownership and clears the map, and unregister clears it only for the owner.
 */
package lib.puzzle.core.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each puzzle controller's editing state (keyed by controller name) while the editor
 * activity lives, so switching between template and free mode does not lose the user's work.
 * States that are maps keyed by image lose the entries of an image that is replaced or removed.
 */
public class PuzzleStateManager {

    private static final Map<String, Object> sStates = new HashMap<>();
    private static Activity sOwner;

    public static void register(Activity activity) {
        sOwner = activity;
        // A new editor starts with an empty map, with nothing left over from an earlier activity.
        sStates.clear();
    }

    public static void unregister(Activity activity) {
        // An older activity that unregisters after a newer one has registered leaves the newer
        // activity's state alone.
        if (sOwner == activity) {
            sOwner = null;
            sStates.clear();
        }
    }

    public static Object getState(String name) {
        return sStates.get(name);
    }

    public static void saveState(String name, Object state) {
        // A second save under the same name replaces the first.
        sStates.put(name, state);
    }

    /**
     * Called before {@code image} takes the new path: its old state no longer fits the new photo.
     */
    public static void setImagePath(Object image, String path) {
        removeImage(image);
    }

    public static void removeImage(Object image) {
        for (Object state : sStates.values()) {
            // Only states that are maps lose the image's key; all other states are left untouched.
            if (state instanceof Map) {
                ((Map<?, ?>) state).remove(image);
            }
        }
    }
}
