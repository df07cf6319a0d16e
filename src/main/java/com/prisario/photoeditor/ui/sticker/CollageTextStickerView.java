/*
 * Adapts the shared StickerTextMenuView to the collage's panel type by forwarding every show,
 * hide, state and Back call to it. The base class receives the activity, but visibility and Back
 * handling come only from menuView.
 */
package com.prisario.photoeditor.ui.sticker;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

/**
 * The grid collage's text sticker panel: the shared {@link StickerTextMenuView} (bubble, font,
 * colour and style pages), shown and hidden in the collage's sticker panel slot.
 */
public class CollageTextStickerView extends GridCollageStickerView {

    private final StickerTextMenuView menuView;

    /**
     * Built here with the collage's sticker view, so the menu edits the text stickers on the
     * collage.
     */
    public CollageTextStickerView(GridCollageActivity activity, StickerView stickerView) {
        super(activity);
        menuView = new StickerTextMenuView(activity, stickerView);
    }

    /**
     * @param toFront true the first time, when the panel's view is added to its container
     */
    public void show(boolean animation, boolean toFront) {
        menuView.show(animation, toFront);
    }

    @Override
    public void show(boolean animation) {
        menuView.show(animation);
    }

    @Override
    public void hide(boolean animation) {
        menuView.hide(animation);
    }

    @Override
    public boolean isShow() {
        return menuView.isShow();
    }

    @Override
    public boolean onBackPressed() {
        return menuView.onBackPressed();
    }

    /**
     * Passes the reload request on to the menu's own pages.
     */
    public void refreshData() {
        menuView.refreshData();
    }
}
