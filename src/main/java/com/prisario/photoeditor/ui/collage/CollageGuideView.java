/*
 * Adds a guide view on top of the activity's content frame and removes it on a tap. Whether the
 * view has a parent tells whether it is showing.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.photoeditor.activity.CollageActivity;

import photo.selfie.beauty.candy.camera.R;

/**
 * The help page of the collage editor, laid over the whole screen: how to select, move and swap
 * photos. A tap anywhere or back closes it.
 */
public class CollageGuideView implements View.OnClickListener {
    private final ViewGroup parent;
    private final View view;

    public CollageGuideView(CollageActivity activity) {
        parent = activity.findViewById(android.R.id.content);
        // The parent supplies layout params but attachToRoot is false, so the view is added only
        // in show.
        view = activity.getLayoutInflater().inflate(R.layout.collage_guide_layout, parent, false);
        view.setOnClickListener(this);
    }

    public boolean isShow() {
        // show checks this so the view is never added twice; Android does not allow a view to have
        // two parents.
        return view.getParent() != null;
    }

    public void show() {
        if (!isShow()) {
            parent.addView(view);
        }
    }

    public void hide() {
        parent.removeView(view);
    }

    @Override
    public void onClick(View v) {
        hide();
    }
}
