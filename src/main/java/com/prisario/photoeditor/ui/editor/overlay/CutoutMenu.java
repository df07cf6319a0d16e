/*
 * Shows or hides the cutout hint bar found in the root view; its visibility is the only state it
 * keeps.
 */
package com.prisario.photoeditor.ui.editor.overlay;

import android.app.Activity;
import android.view.View;

import com.prisario.photoeditor.view.sticker.StickerView;

import photo.selfie.beauty.candy.camera.R;

/**
 * The hint bar of the overlay editor's cutout mode, where a finger erases parts of the overlay
 * sticker; the editor's title buttons keep or drop the erased parts.
 */
public class CutoutMenu {
    private final View layoutCutout;

    public CutoutMenu(Activity activity, View rootView, StickerView stickerView) {
        layoutCutout = rootView.findViewById(R.id.layout_cutout);
    }

    public boolean isShow() {
        // isShown is true only when the bar and all its ancestors are visible, so a hidden parent
        // also reads as not shown.
        return layoutCutout.isShown();
    }

    public void show(boolean show) {
        layoutCutout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
