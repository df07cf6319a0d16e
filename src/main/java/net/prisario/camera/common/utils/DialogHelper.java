/*
 * Builds the app's CommenMaterialDialog look and maps stored setting levels to string resource
 * ids. createPermissionDialogParams starts from createDialogBuilder and only adds a message, so
 * any change to the shared look also reaches the permission dialog. The two label methods are
 * plain lookups with no state.
 */
package net.prisario.camera.common.utils;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.lb.library.dialog.CommenMaterialDialog;

import app.res.ColorRes;
import app.res.ResourceIds;

import photo.selfie.beauty.candy.camera.R;

/**
 * Dialog params and setting labels shared by the old camera's screens.
 */
public class DialogHelper {

    /**
     * The app's dialog look: its background and button drawables, accent-coloured buttons.
     */
    public static CommenMaterialDialog.Builder createDialogBuilder(Context context) {
        CommenMaterialDialog.Builder builder = CommenMaterialDialog.Builder.create(context);
        builder.backgroundDrawable = ContextCompat.getDrawable(context, ResourceIds.dialogBackground);
        builder.cancelable = true;
        builder.positiveColor = context.getResources().getColor(ColorRes.accent);
        // Both buttons take the accent colour; reassigning positiveColor afterwards leaves
        // negativeColor at the value copied here.
        builder.negativeColor = builder.positiveColor;
        builder.negativeBackground = ContextCompat.getDrawable(context, ResourceIds.dialogButtonBackground);
        builder.positiveBackground = builder.negativeBackground;
        return builder;
    }

    /**
     * Params for the storage and camera request; the message asks for storage.
     */
    public static CommenMaterialDialog.DialogParams createPermissionDialogParams(Activity activity) {
        CommenMaterialDialog.Builder builder = createDialogBuilder(activity);
        builder.message = activity.getString(R.string.m_permissions_storage_ask);
        // The builder is returned directly as DialogParams, so the caller gets the full shared
        // look with only the message added.
        return builder;
    }

    /**
     * Label of a blur level 1 to 3.
     */
    public static int getBlurText(int level) {
        // Only 3 and 2 are matched; any other level, such as 0 or 5, gets the _n label.
        return level == 3 ? R.string.settings_blur_summary_txt_h
                : level == 2 ? R.string.settings_blur_summary_txt_m : R.string.settings_blur_summary_txt_n;
    }

    /**
     * Label of a picture resolution 1 (high) to 3 (low).
     */
    public static int getResolutionText(int resolution) {
        // Only 3 and 2 are matched; any other value, such as 0, falls to the _h label.
        return resolution == 3 ? R.string.settings_resolution_summary_txt_l
                : resolution == 2 ? R.string.settings_resolution_summary_txt_m : R.string.settings_resolution_summary_txt_h;
    }
}
