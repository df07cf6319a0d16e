/*
 * Starts the editor's crop, cutout and mosaic screens and the external photo picker and camera.
 * Each one is started for a result, with the image path in an intent extra. Camera capture fills a
 * shared static Photo that describes the expected output file before the camera app is launched.
 * After the result comes back, copyCameraPhoto hands out a separate copy of that Photo.
 */
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.CutoutActivity;
import com.prisario.photoeditor.activity.MosaicActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.Photo;
import com.lb.library.ToastUtils;
import app.camera.FileNameFormatter;
import app.res.StringRes;

import java.io.File;

public class PhotoIntentLauncher {

    /**
     * Null until the first camera launch. After that, each capture overwrites this one object in
     * place.
     */
    private static Photo cameraPhoto;

    public static void startCrop(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("CROP_PATH", path);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result goes to the fragment's onActivityResult rather than the activity's, because the
     * fragment starts the intent.
     */
    public static void startCropFromFragment(BaseFragment fragment, String path, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CropActivity.class);
        intent.putExtra("CROP_PATH", path);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startCutout(Activity activity, String path, int cutoutType, int requestCode) {
        Intent intent = new Intent(activity, CutoutActivity.class);
        intent.putExtra("CUTOUT_PATH", path);
        intent.putExtra("CUTOUT_TYPE", cutoutType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Copies five fields into a new Photo, so a later capture that overwrites cameraPhoto cannot
     * change the copy. Any other fields keep their default values. Returns null if no capture has
     * been started.
     */
    public static Photo copyCameraPhoto() {
        if (cameraPhoto == null) return null;
        Photo copy = new Photo();
        copy.setPath(cameraPhoto.getPath());
        copy.setDateTaken(cameraPhoto.getDateTaken());
        copy.setLastModify(cameraPhoto.getLastModify());
        copy.setBucketId(cameraPhoto.getBucketId());
        copy.setBucketName(cameraPhoto.getBucketName());
        return copy;
    }

    public static void startMosaic(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, MosaicActivity.class);
        intent.putExtra("MOSAIC_PATH", path);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickFromExternalPhotos(Activity activity) {
        try {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The intent names one picker component explicitly. If that app is absent, starting
            // the activity throws, and the user sees a toast instead.
            intent.setClassName("com.google.android.apps.photos", "com.google.android.apps.photos.picker.external.ExternalPickerActivity");
            // Single and multiple selection share request code 52, so one result handler receives
            // both.
            activity.startActivityForResult(intent, 52);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(activity, activity.getString(StringRes.pickerLaunchFailed));
        }
    }

    public static void pickMultipleFromExternalPhotos(Activity activity) {
        try {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            intent.setClassName("com.google.android.apps.photos", "com.google.android.apps.photos.picker.external.ExternalPickerActivity");
            activity.startActivityForResult(intent, 52);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(activity, activity.getString(StringRes.pickerLaunchFailed));
        }
    }

    /**
     * If no app can handle image capture, the method does nothing and gives no feedback.
     */
    public static void startCameraCapture(AppCompatActivity activity) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
            File targetDir = new File(dcimDir);
            long now = System.currentTimeMillis();
            // The file name is built from the current time, so the same value also becomes the
            // photo's date taken and last modified.
            String fileName = FileNameFormatter.generateFileName(FileNameFormatter.photoNameFormat, now) + ".jpg";
            File outputFile = new File(targetDir, fileName);
            Uri photoUri;
            // The directory is created before the camera app is asked to write into it.
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            if (cameraPhoto == null) {
                cameraPhoto = new Photo();
            }
            cameraPhoto.setPath(outputFile.getAbsolutePath());
            cameraPhoto.setDateTaken(now);
            cameraPhoto.setLastModify(now);
            // The bucket id is the hash code of the lowercased directory path.
            cameraPhoto.setBucketId(dcimDir.toLowerCase().hashCode());
            cameraPhoto.setBucketName("Camera");

            if (Build.VERSION.SDK_INT >= 24) {
                photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".authorities.fileprovider", outputFile);
                intent.addFlags(1);
            } else {
                photoUri = Uri.fromFile(outputFile);
            }

            // "output" is the extra that tells the camera app where to write the full image. The
            // result arrives with request code 16.
            intent.putExtra("output", photoUri);
            activity.startActivityForResult(intent, 16);
        }
    }
}
