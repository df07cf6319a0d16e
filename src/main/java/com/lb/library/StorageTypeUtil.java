/*
 * Reports whether the app runs under scoped storage.
 */
package com.lb.library;

import android.os.Build;
import android.os.Environment;

/**
 * How the app may write to shared storage.
 */
public class StorageTypeUtil {

    /**
     * Scoped storage (Android 10 and later without legacy storage): shared files are written
     * through MediaStore, not by path.
     */
    public static boolean isScopedStorage() {
        // isExternalStorageLegacy exists only from Android 10, so the && calls it only after the
        // version check passes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }
}
