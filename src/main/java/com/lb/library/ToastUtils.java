/*
 * Shows toasts from any thread. Each overload either fills in a default duration or resolves a
 * string resource, and all of them end in the three-argument show. That method moves itself onto
 * the main looper before it touches Toast.
 */
package com.lb.library;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts by text or string resource; may be called from any thread. A duration is
 * Toast.LENGTH_SHORT unless given.
 */
public class ToastUtils {

    public static void show(final Context context, final CharSequence text, final int duration) {
        // Off the main looper, the call is re-posted through MainHandler with the same arguments
        // and returns at once, so the toast appears later. The re-entered call repeats this looper
        // check.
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

    /**
     * The string is resolved on the calling thread before any re-post, so getString runs even when
     * the caller is off the main looper.
     */
    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }
}
