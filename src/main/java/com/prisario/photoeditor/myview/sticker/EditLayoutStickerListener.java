/*
 * Touch handler that opens the edit panel of whichever editor screen hosts the sticker view when
 * the finger lifts; down and move events do nothing.
 */
package com.prisario.photoeditor.myview.sticker;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.StickerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.base.BaseActivity;

public class EditLayoutStickerListener implements StickerActionListener {
    /**
     * Host screen whose concrete type decides which showEditLayout gets called.
     */
    private BaseActivity baseActivity;

    public EditLayoutStickerListener(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // The four editor types are checked in turn; any other BaseActivity subclass gets no
        // reaction to the tap.
        if (baseActivity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) baseActivity).showEditLayout();
        } else if (baseActivity instanceof GridCollageActivity) {
            ((GridCollageActivity) baseActivity).showEditLayout();
        } else if (baseActivity instanceof FreestyleActivity) {
            ((FreestyleActivity) baseActivity).showEditLayout();
        } else if (baseActivity instanceof PicsewActivity) {
            ((PicsewActivity) baseActivity).showEditLayout();
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }
}
