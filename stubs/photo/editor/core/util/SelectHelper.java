// Stand-in for the editor library's selection event report (analytics, not rebuilt here): the
// picker calls it each time a photo is added to a puzzle; nothing is sent.
package photo.editor.core.util;

/**
 * Reports that the user added a photo to the puzzle selection.
 */
public class SelectHelper {

    public static void onImageSelected() {
    }
}
