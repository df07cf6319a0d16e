/*
 * Offers a choice between grid and freestyle collage and passes it to an ActionListener, whose
 * return value decides whether the dialog closes. getContentView makes the dialog itself the click
 * handler for both options and turns off their tint when the module config disables color. With a
 * null listener, clicks are ignored and the dialog stays open.
 */
package com.prisario.photoeditor.gallery.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import core.lib.module.manager.ModuleManager;

import com.prisario.photoeditor.gallery.base.BaseDialog;
import com.prisario.photoeditor.gallery.module.theme.view.ColorLinearLayout;

import photo.selfie.beauty.candy.camera.R;

public class CollageDialog extends BaseDialog implements View.OnClickListener {
    private final ActionListener mActionListener;

    /**
     * width is forwarded unchanged to BaseDialog; the other constructor leaves the width to
     * BaseDialog.
     */
    public CollageDialog(Context context, int width, ActionListener actionListener) {
        super(context, width);
        mActionListener = actionListener;
    }

    public CollageDialog(Context context, ActionListener actionListener) {
        super(context);
        mActionListener = actionListener;
    }

    @Override
    protected View getContentView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_collage, null);
        rootView.findViewById(R.id.collage_grid).setOnClickListener(this);
        rootView.findViewById(R.id.collage_freestyle).setOnClickListener(this);
        ColorLinearLayout gridLayout = rootView.findViewById(R.id.collage_grid_layout);
        ColorLinearLayout freestyleLayout = rootView.findViewById(R.id.collage_freestyle_layout);
        if (ModuleManager.getInstance().getConfig().isColorDisabled()) {
            gridLayout.setColorEnabled(false);
            freestyleLayout.setColorEnabled(false);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if(mActionListener == null) {
            return;
        }
        boolean flag;
        // Only the two option views use this handler, so any id other than freestyle is treated as
        // grid.
        if(v.getId() == R.id.collage_freestyle)
            flag = mActionListener.onFreestyleClicked();
        else
            flag = mActionListener.onGridClicked();
        // A false return from the listener keeps the dialog open.
        if(flag)
            dismiss();
    }

    public static interface ActionListener {

        public abstract boolean onGridClicked();

        public abstract boolean onFreestyleClicked();
    }
}
