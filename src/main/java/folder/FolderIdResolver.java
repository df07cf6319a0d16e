/*
 * Derives a folder id from a path: null gives 0, otherwise the absolute path is lower-cased and
 * hashed, so paths that differ only in case share an id.
 */
package folder;

import java.io.File;

/**
 * The gallery's id of a folder, the same as MediaStore's bucket id: the hash of the folder's path
 * in lower case.
 */
public class FolderIdResolver {

    public static int getFolderId(String folderPath) {
        if (folderPath == null) return 0;
        String path = new File(folderPath).getAbsolutePath();
        return path.toLowerCase().hashCode();
    }
}
