/*
 * Opens and closes the soft keyboard for a view through InputMethodManager. Both methods do
 * nothing when that service is unavailable.
 */
package com.lb.library;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public class KeyboardUtils {

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showSoftInput(final View view, Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Focus comes first, because the keyboard attaches to the focused view.
        view.requestFocus();
        // A view that is not attached yet cannot take the keyboard, so the request waits for the
        // next frame.
        view.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides by the view's window token, so any view in the same window can close the
            // keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
