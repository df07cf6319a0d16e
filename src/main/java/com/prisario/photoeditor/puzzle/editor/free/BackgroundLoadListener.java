/*
 * Glide listener for a free-mode background load. On failure it loads the default background
 * instead and stores it as the chosen one. On success it changes nothing.
 */
package com.prisario.photoeditor.puzzle.editor.free;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import lib.editor.core.util.image.ImageDisplayHelper;

/**
 * Watches the load of a free-mode background: when it fails (a downloaded or picked file that is
 * gone), the default background is shown and remembered instead.
 */
class BackgroundLoadListener implements RequestListener<Drawable> {
    private final PuzzleFreeController mController;
    private final String mName;

    BackgroundLoadListener(PuzzleFreeController controller, String name) {
        mController = controller;
        mName = name;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        final String name = mController.getDefaultFilterName();
        // No fallback when the failed background already is the default, so a missing default
        // cannot loop.
        if (!name.equals(mName) && mController.stickerView != null) {
            // Glide starts no load from inside its own callbacks, so the fallback is posted.
            mController.stickerView.post(new Runnable() {
                @Override
                public void run() {
                    // The fallback's own listener carries the default name, so a failure of it
                    // hits the guard above and stops.
                    ImageDisplayHelper.loadStickerBackground(mController.stickerView, name, new BackgroundLoadListener(mController, name));
                    mController.activity.getPuzzleSharedPreference().setFreeBackground(name);
                }
            });
        }
        // Returning false lets Glide go on with its own failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide put the drawable on the target as usual.
        return false;
    }
}
