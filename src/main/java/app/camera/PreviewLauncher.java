/*
 * Opens the preview of the photos in the camera's storage folder, and shows a feature interstitial
 * first once canOpenPreview has been cleared. The first call clears that flag and goes straight to
 * loading. Both paths set the pending-ad flag before loading, so a later
 * CameraAdHelper.showPendingInterstitial shows a pending ad. The image list is read on a
 * background task, and the preview opens only when the list is non-empty.
 */
package app.camera;

import com.prisario.camerapro.activity.CameraActivity;
import com.prisario.photoeditor.gallery.activity.PhotoPreviewActivity;
import com.prisario.photoeditor.gallery.entity.GroupEntity;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.utils.CollectionUtil;

import java.util.List;

import folder.FolderIdResolver;

import helper.AppDefaults;

import app.gallery.db.MediaDbManager;

import photo.selfie.beauty.candy.camera.R;

import storage.AppContext;

public class PreviewLauncher {
    public static void openLastPhotoPreview(final CameraActivity activity) {
        if (CameraAdHelper.canOpenPreview) {
            CameraAdHelper.canOpenPreview = false;
            CameraAdHelper.setPendingShow(true);

            ThreadPools.executeIo(new Runnable() {
                @Override
                public void run() {
                    // Resolves the storage path to a folder id, lists that folder's images, and
                    // opens the preview at index 0 under a group with id 1 named by the camera
                    // string.
                    int folderId = FolderIdResolver.getFolderId(AppContext.getStoragePath());
                    List<ImageEntity> list = MediaDbManager.getInstance().getImagesInBucket(folderId);
                    if (!CollectionUtil.isEmpty(list)) {
                        PhotoPreviewActivity.openPreviewActivity(activity, list, 0, new GroupEntity(1, activity.getString(R.string.camera), AppDefaults.cameraFolder), true);
                    }
                }
            });
            return;
        }
        CameraAdHelper.showFeatureInterstitial(activity, 0, new Runnable() {
            @Override
            public void run() {
                CameraAdHelper.setPendingShow(true);

                ThreadPools.executeIo(new Runnable() {
                    @Override
                    public void run() {
                        int folderId = FolderIdResolver.getFolderId(AppContext.getStoragePath());
                        List<ImageEntity> list = MediaDbManager.getInstance().getImagesInBucket(folderId);
                        if (!CollectionUtil.isEmpty(list)) {
                            PhotoPreviewActivity.openPreviewActivity(activity, list, 0, new GroupEntity(1, activity.getString(R.string.camera), AppDefaults.cameraFolder), true);
                        }
                    }
                });
            }
        });
    }
}
