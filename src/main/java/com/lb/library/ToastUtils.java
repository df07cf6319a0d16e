package com.lb.library;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts by text or string resource; may be called from any thread. The many names are the one
 * operation as callers spell it; a duration is Toast.LENGTH_SHORT unless given.
 */
public class ToastUtils {

    public static void show(final Context context, final CharSequence text, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    show(context, text, duration);
                }
            });
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showText(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showToastText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showTextToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastDuration(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showError(Context context, int resId) {
        show(context, resId);
    }

    public static void showWarning(Context context, int resId) {
        show(context, resId);
    }

    public static void showNotice(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }
}
