/*
 * Extends the framework media controller so that a single listener hears every show and hide.
 * Other views, such as a title bar, can then appear and vanish together with the controls.
 */
package com.prisario.photoeditor.gallery.module.video;

import android.content.Context;
import android.widget.MediaController;

/**
 * The play/pause and seek bar of the simple video player; tells its listener when it shows and
 * hides, so the screen's title bar can follow.
 */
public class MyController extends MediaController {

    /** Told when the controls appear and disappear. */
    public interface HideOrShowListener {
        void hide();

        void show();
    }

    private HideOrShowListener mListener;

    public MyController(Context context) {
        super(context);
    }

    public void setHideOrShowListener(HideOrShowListener listener) {
        mListener = listener;
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        // Called after the framework has shown the controls; with no listener set, only the
        // controls change.
        if (mListener != null) mListener.show();
    }

    @Override
    public void hide() {
        super.hide();
        if (mListener != null) mListener.hide();
    }
}
