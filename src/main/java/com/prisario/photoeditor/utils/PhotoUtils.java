package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

/**
 * Helpers shared by the camera, the editors and the gallery: storage rules, camera sizes, editor
 * buttons and the common dialogs and tips.
 */
public class PhotoUtils {

    /** Most stickers a photo may carry; {@link #showStickerTips} tells the user so. */
    private static final int STICKER_LIMIT = 7;

    /** Whether files may be written anywhere on the shared storage (no scoped storage). */
    public static boolean isLegacyStorage() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
    }

    /**
     * Whether media may be moved into the folder {@code path}: anywhere with legacy storage,
     * otherwise only under DCIM, or Pictures for photos and Movies for videos.
     */
    public static boolean isPathAllowed(Context context, String path, boolean onlyVideo) {
        if (isLegacyStorage() || path == null) {
            return isLegacyStorage();
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        if (!path.startsWith(root)) {
            return false;
        }
        String relative = path.substring(root.length());
        return relative.startsWith(Environment.DIRECTORY_DCIM)
                || relative.startsWith(onlyVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
    }

    public static void sortSizesAscending(List<Camera.Size> sizes) {
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                return Long.compare((long) a.width * a.height, (long) b.width * b.height);
            }
        });
    }

    public static void sortSizesDescending(List<Camera.Size> sizes) {
        sortSizesAscending(sizes);
        Collections.reverse(sizes);
    }

    /** The first size of {@code sizes} with the aspect ratio {@code ratio}, or null. */
    public static Camera.Size getOptimalSize(List<Camera.Size> sizes, float ratio) {
        for (Camera.Size size : sizes) {
            if (Math.abs((float) size.width / size.height - ratio) < 0.02f) {
                return size;
            }
        }
        return null;
    }

    /** @param quality 1 high, 2 medium, 3 low (CameraPrefs' picture quality) */
    public static int getQualitySummaryRes(int quality) {
        switch (quality) {
            case 2:
                return R.string.setting_photo_quality_summary_text_medium;
            case 3:
                return R.string.setting_photo_quality_summary_text_low;
            default:
                return R.string.setting_photo_quality_summary_text_high;
        }
    }

    /** Puts an icon and a label on an editor button (its first image and text child). */
    public static void setButtonContent(View button, int iconRes, int textRes) {
        setButtonContent(button, iconRes, button.getContext().getString(textRes));
    }

    public static void setButtonContent(View button, int iconRes, CharSequence text) {
        if (button instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) button;
            boolean iconSet = false;
            boolean textSet = false;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!iconSet && child instanceof ImageView) {
                    ((ImageView) child).setImageResource(iconRes);
                    iconSet = true;
                } else if (!textSet && child instanceof TextView) {
                    ((TextView) child).setText(text);
                    textSet = true;
                }
            }
        } else if (button instanceof TextView) {
            ((TextView) button).setText(text);
            ((TextView) button).setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        }
    }

    /** The spinner shown while an editor works. */
    public static CircularProgressDrawable createProgressDrawable(Context context) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        drawable.setStyle(CircularProgressDrawable.LARGE);
        drawable.setColorSchemeColors(0xFFFFFFFF);
        return drawable;
    }

    /**
     * Asks before leaving an editor with unsaved changes.
     *
     * @param cancelListener run when the user stays (may be null)
     * @param discardListener run when the user leaves without saving
     */
    public static void showDiscardChangesDialog(Activity activity, DialogInterface.OnClickListener cancelListener,
                                                DialogInterface.OnClickListener discardListener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.shared_discard_changes_message)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .setPositiveButton(R.string.shared_discard, discardListener)
                .show();
    }

    /** Tells the user that no more stickers fit on the photo. */
    public static void showStickerTips(Context context) {
        Toast.makeText(context, context.getString(R.string.shared_sticker_limit_tip, STICKER_LIMIT), Toast.LENGTH_SHORT).show();
    }
}
