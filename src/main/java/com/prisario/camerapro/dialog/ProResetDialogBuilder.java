/*
 * Builds and shows a bottom-anchored confirmation dialog with cancel and ok buttons as soon as it
 * is constructed. show() inflates the custom view, wires both buttons to this builder and calls
 * the base show(), which runs the overridden create() to position the window. Either button closes
 * the dialog; only ok is forwarded to the listener from setOnClickListener, which can be set after
 * construction because it is read at click time.
 */
package com.prisario.camerapro.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

public class ProResetDialogBuilder extends AlertDialog.Builder implements View.OnClickListener {
    protected AlertDialog dialog;
    private View.OnClickListener onClickListener;

    public ProResetDialogBuilder(Context context) {
        super(context, R.style.SettingDialogTheme_ProReset);
        show();
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            // With bottom gravity, y is the gap from the bottom edge, so the dialog sits 8dp above
            // it.
            layoutParams.y = DensityUtils.dp2px(getContext(), 8);
            window.setAttributes(layoutParams);
            window.setBackgroundDrawableResource(R.drawable.pro_reset_bottom_dialog_background);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cancel only closes the dialog; a null listener leaves ok doing the same.
        if (onClickListener != null && v.getId() == R.id.ok_btn) {
            onClickListener.onClick(v);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public AlertDialog show() {
        View customView = LayoutInflater.from(getContext())
                .inflate(R.layout.pro_reset_dialog_view, null);
        setView(customView);
        customView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        customView.findViewById(R.id.ok_btn).setOnClickListener(this);
        return super.show();
    }
}
