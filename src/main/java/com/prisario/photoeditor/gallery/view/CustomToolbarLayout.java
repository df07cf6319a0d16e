/*
 * Builds its toolbar on the first attach and reuses it on later ones, updating only the title and
 * the back action. Views can be added to the toolbar only after that first attach has created it.
 */
package com.prisario.photoeditor.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

/**
 * The title bar of the simple gallery screens: a toolbar with a back arrow that closes the
 * activity and the screen's title.
 */
public class CustomToolbarLayout extends FrameLayout {

    private Toolbar mToolbar;

    public CustomToolbarLayout(Context context) {
        super(context);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToActivity(Activity activity, int titleRes) {
        attachToActivity(activity, activity.getString(titleRes));
    }

    public void attachToActivity(final Activity activity, String title) {
        // Calling attach again changes the title and listener without adding a second toolbar.
        if (mToolbar == null) {
            mToolbar = new Toolbar(getContext());
            addView(mToolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mToolbar.setTitle(title);
        mToolbar.setNavigationIcon(photo.selfie.beauty.candy.camera.R.drawable.gallery_ic_back);
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's normal back handling instead of finishing it here.
                activity.onBackPressed();
            }
        });
    }

    /** Adds a view (e.g. action buttons) into the toolbar. */
    public void addViewToToolbar(View view, Toolbar.LayoutParams params) {
        // Needs attachToActivity first, since mToolbar is null until then.
        mToolbar.addView(view, params);
    }
}
