/*
 * Static helpers that the gallery screens call on views and the activity. They cover visibility
 * toggling, dropping keyboard focus, labelling an empty list, and building a two-layer progress
 * drawable, which the seek bar turns into a clipped white bar over a translucent track as its
 * level changes. None of them keep state.
 */
package com.prisario.photoeditor.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.entity.GroupEntity;

import photo.selfie.beauty.candy.camera.R;

/**
 * Small view helpers shared by the gallery screens.
 */
public class ActivityUtils {

    /** The tag the app's config is stored under: its package name. */
    public static String getAppTag(Context context) {
        return context.getPackageName();
    }

    public static void setVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Hides the keyboard and takes the focus off the focused view. */
    public static void clearFocus(Activity activity) {
        // With nothing focused there is no window token to hide the keyboard from, so the method
        // does nothing.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            focus.clearFocus();
        }
    }

    /** Shows the group's name as the text of an empty list's view. */
    public static void setupEmptyView(View emptyView, GroupEntity group) {
        TextView text = emptyView.findViewById(R.id.empty_text);
        // If the layout has no empty_text view or the group has no name, the view keeps its
        // current text.
        if (text != null && group.getName() != null) text.setText(group.getName());
    }

    /** A flat white-on-grey progress drawable for thumbless seek bars. */
    public static Drawable createProgressDrawable(Context context) {
        // The clip reveals the white layer from the start edge in proportion to the drawable's
        // level, so the progress bar's level sets the filled width.
        Drawable progress = new ClipDrawable(new ColorDrawable(Color.WHITE), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{new ColorDrawable(0x66FFFFFF), progress});
        // These ids are how a ProgressBar finds its track and progress layers inside a
        // LayerDrawable. Without them the whole drawable would be treated as a single layer.
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }
}
