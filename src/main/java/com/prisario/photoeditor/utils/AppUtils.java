/*
 * Helpers for shared app chores: deleting the Mosaic, Crop and Cutout work folders, measuring free
 * space under the app root path, and styling dialogs and a progress spinner with the app's accent
 * colour and drawables. Every method is static and keeps no state. The only link between them is
 * that showLimitDialog shows its dialog first and then calls setMessageColor on it.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.graphics.Paint;
import android.os.Environment;
import android.os.StatFs;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.lb.library.FileUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import app.res.ColorRes;
import app.res.ResourceIds;
import app.res.StringRes;
import loading.CircularProgressDrawable;

import java.io.File;

public class AppUtils {

    /**
     * Each folder path comes from ResourcePaths.getDirPath, and the whole folder is removed
     * through FileUtil.delete.
     */
    public static void clearCacheDirs() {
        FileUtil.delete(new File(ResourcePaths.getDirPath("Mosaic")));
        FileUtil.delete(new File(ResourcePaths.getDirPath("Crop")));
        FileUtil.delete(new File(ResourcePaths.getDirPath("Cutout")));
    }

    /**
     * Returns free bytes, or a negative code instead: -2 while storage is still being checked, -1
     * when it is not mounted, and -3 when StatFs fails. Callers must test for a negative value
     * before treating the result as a size.
     */
    public static long getAvailableStorageSize() {
        String state = Environment.getExternalStorageState();
        if ("checking".equals(state)) return -2;
        if (!"mounted".equals(state)) return -1;
        try {
            StatFs statFs = new StatFs(ResourcePaths.ROOT_PATH);
            // The size is free blocks times block size, as longs. For example, 1000 free blocks of
            // 4096 bytes gives 4,096,000.
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            e.printStackTrace();
            return -3;
        }
    }

    /**
     * Returns params that are not yet built into a dialog, so callers can still set the title,
     * message and buttons. Both buttons share one colour and one background drawable.
     */
    public static CommenMaterialDialog.DialogParams createDialogBuilder(Context context) {
        CommenMaterialDialog.DialogParams params = CommenMaterialDialog.DialogParams.create(context);
        params.backgroundDrawable = ContextCompat.getDrawable(context, ResourceIds.dialogBackground);
        params.cancelable = true;
        params.positiveColor = context.getResources().getColor(ColorRes.accent);
        params.negativeColor = params.positiveColor;
        params.titleColor = -620756992;
        params.messageColor = -1979711488;
        params.negativeBackground = ContextCompat.getDrawable(context, ResourceIds.dialogButtonBackground);
        params.positiveBackground = params.negativeBackground;
        return params;
    }

    public static CircularProgressDrawable createStrokeStyle(Context context) {
        CircularProgressDrawable drawable = new CircularProgressDrawable();
        // Both widths are given in dp and turned into pixels for the given context's density
        // before being set.
        drawable.setStrokeWidthAnimated(DensityUtils.dp2px(context, 5.0f));
        drawable.setStrokeWidth(DensityUtils.dp2px(context, 20.0f));
        drawable.setStrokeCap(Paint.Cap.ROUND);
        drawable.setColor(context.getResources().getColor(ColorRes.accent));
        return drawable;
    }

    /**
     * The dialog must already be shown, because an AlertDialog creates its message view only then.
     * Before that, the lookup finds nothing and the cast call fails.
     */
    public static void setMessageColor(AlertDialog dialog, Context context) {
        ((TextView) dialog.findViewById(android.R.id.message))
                .setTextColor(context.getResources().getColor(ColorRes.dialogMessageText));
    }

    public static void showLimitDialog(Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(StringRes.limitTitle)
                .setMessage(context.getString(StringRes.limitMessage, 25))
                .setPositiveButton(StringRes.limitConfirm, null)
                .show();

        // This call comes after show() because the message view exists only once the dialog is on
        // screen.
        setMessageColor(dialog, context);
    }

}
