/*
 * Adds full-screen switching for gallery screens. setFullScreen sets FLAG_FULLSCREEN on the window
 * and makes the preview top bar transparent; exitFullScreen clears the flag and restores the bar's
 * preview color. Both skip the bar step when the layout has no preview_top_layout.
 */
package com.prisario.photoeditor.gallery.base;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.lb.library.StatusBarUtils;

import photo.selfie.beauty.candy.camera.R;

public abstract class BaseGalleryActivity extends BaseActivity {

    protected void setFullScreen() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // A bitwise OR keeps all other window flags as they are.
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
        View bar = findViewById(R.id.preview_top_layout);
        if (bar != null) {
            bar.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    protected void exitFullScreen() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // AND with the complement clears only the full-screen bit.
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);
        View bar = findViewById(R.id.preview_top_layout);
        if (bar != null) {
            bar.setBackgroundColor(getResources().getColor(R.color.preview_bottom_color));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate has inflated mContentView and bound the views.
        View view = mContentView.findViewById(R.id.action_bar_margin_top);
        if (view != null) {
            StatusBarUtils.addTopPadding(view);
        }
    }
}
