package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.prisario.photoeditor.activity.CutoutActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.activity.ShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the editor, the app's photo picker, the cutout, the share screen, the system picker and
 * the system share sheet. Results come back to the caller's onActivityResult under the request
 * code it passes. (Crop and mosaic are started by {@link PhotoIntentLauncher}.)
 */
public class IntentUtils {

    private static Intent createPickIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /** The system picker; the picked image is the result intent's data. */
    public static void pickImage(Activity activity, int requestCode) {
        activity.startActivityForResult(createPickIntent(), requestCode);
    }

    public static void pickImageFromFragment(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createPickIntent(), requestCode);
    }

    public static void startCutoutFromFragment(Fragment fragment, String path, int cutoutType, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CutoutActivity.class);
        intent.putExtra(CutoutActivity.CUTOUT_PATH, path);
        intent.putExtra(CutoutActivity.CUTOUT_TYPE, cutoutType);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startPhotoEditor(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The app's picker for one photo for the stitch editor; it returns it as PHOTO_DATUM. */
    public static void startPictureSelect(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.putExtra(PictureSelectActivity.MODULE_ID, PictureSelectActivity.PIC_SEW_ID);
        intent.setAction(PictureSelectActivity.SELECT_ONE);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The app's share screen for a saved picture. */
    public static void startShare(Activity activity, String path) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(ShareActivity.KEY_PATH, path);
        activity.startActivity(intent);
    }

    /** The system share sheet for a picture file. */
    public static void shareBitmap(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".authorities.fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** The system share sheet for a bitmap, written to a cache file first. */
    public static void shareBitmap(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "share.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        shareBitmap(context, file.getAbsolutePath());
    }
}
