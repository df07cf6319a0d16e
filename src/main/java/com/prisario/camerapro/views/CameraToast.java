package com.prisario.camerapro.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short messages over the camera preview, shown in the middle of the screen; a new one replaces the
 * one still showing.
 */
public class CameraToast {
    private static Toast toast;

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
