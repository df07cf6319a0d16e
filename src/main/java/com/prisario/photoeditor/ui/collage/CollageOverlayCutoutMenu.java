/*
 * Wires the cutout bar that sits in the activity's layout. The bar swallows touches. Either button
 * commits or discards the erasing on the current bitmap sticker, redraws the sticker view, and
 * then has the overlay menu close the bar through showCutoutMenu(false).
 */
package com.prisario.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

import photo.selfie.beauty.candy.camera.R;

/**
 * The bar shown while a finger erases parts of the selected overlay sticker: confirm keeps the
 * erased parts, close drops them. Both go back to the overlay menu.
 */
public class CollageOverlayCutoutMenu implements View.OnClickListener {
    private final StickerView stickerView;
    private final CollageOverlayMenu overlayMenu;
    private final View layoutCutoutMenu;

    public CollageOverlayCutoutMenu(CollageActivity activity, StickerView stickerView, CollageOverlayMenu overlayMenu) {
        this.stickerView = stickerView;
        this.overlayMenu = overlayMenu;
        layoutCutoutMenu = activity.findViewById(R.id.layout_overlay_cutout_menu);
        // Returning true consumes every touch, so touches on the bar never reach the sticker view
        // behind it.
        layoutCutoutMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        layoutCutoutMenu.findViewById(R.id.overlay_cutout_close).setOnClickListener(this);
        layoutCutoutMenu.findViewById(R.id.overlay_cutout_confirm).setOnClickListener(this);
    }

    public boolean isShow() {
        // isShown is false when any ancestor is hidden as well, not only when this bar is GONE.
        return layoutCutoutMenu.isShown();
    }

    public void show(boolean show) {
        layoutCutoutMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        BitmapSticker sticker = stickerView.getCurrentBitmapSticker();
        // With no current bitmap sticker, nothing is committed or discarded, but the bar still
        // closes below.
        if (sticker != null) {
            if (v.getId() == R.id.overlay_cutout_confirm) {
                sticker.applyCutout();
            } else {
                sticker.removeCutout();
            }
            stickerView.invalidate();
        }
        overlayMenu.showCutoutMenu(false);
    }
}
