/*
 * A Glide target that hands each loaded bitmap to an ImageBackground through setImageBg, and the
 * view then draws it.
 */
package com.prisario.photoeditor.utils.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import background.ImageBackground;

/**
 * Glide target that sets the loaded picture as an editor view's background.
 */
public class BackgroundBitmapTarget extends CustomTarget<Bitmap> {

    private final ImageBackground view;

    public BackgroundBitmapTarget(ImageBackground view) {
        this.view = view;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        view.setImageBg(resource);
    }

    /**
     * Left empty, so when Glide clears the request the view keeps the last picture it was given.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
