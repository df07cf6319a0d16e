/*
 * Shows a full-screen progress overlay on an activity's content view and removes it again. The
 * overlay is built on the first show and reused after that. hide detaches it, and release also
 * drops it, so the next show builds a new one.
 */
package com.prisario.photoeditor.puzzle.select;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A busy indicator laid over the whole activity that also swallows touches while shown.
 */
public class PuzzleProgressController {

    private final Activity mActivity;
    private FrameLayout mLayout;

    public PuzzleProgressController(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        if (mLayout == null) {
            mLayout = new FrameLayout(mActivity);
            // Being clickable makes the overlay consume touches, so the screen beneath can't be
            // used while it is up.
            mLayout.setClickable(true);
            mLayout.addView(new ProgressBar(mActivity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Adding only when detached lets show be called repeatedly, since adding a view that
        // already has a parent would throw.
        if (mLayout.getParent() == null) {
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mLayout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mLayout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Removes the view rather than hiding it, so show must add it again; calling hide when
        // nothing is shown does nothing.
        if (mLayout != null && mLayout.getParent() != null) {
            ((ViewGroup) mLayout.getParent()).removeView(mLayout);
        }
    }

    public void release() {
        hide();
        mLayout = null;
    }
}
