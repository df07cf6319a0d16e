/*
 * Shows a yes/no confirmation with an optional title and message, and calls a View.OnClickListener
 * only when OK is pressed. The shorter constructors chain to the four-argument one and pass null
 * for the title or message they lack.
 */
package com.prisario.photoeditor.gallery.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.base.BaseDialog;

import photo.selfie.beauty.candy.camera.R;

public class ConfirmDialog extends BaseDialog {
    private final View.OnClickListener mSuccessListener;
    private final String title, msg;
    public ConfirmDialog(Context context, View.OnClickListener successListener) {
        this(context, null, successListener);
    }

    public ConfirmDialog(Context context, String msg, View.OnClickListener successListener) {
        this(context, null, msg, successListener);
    }

    public ConfirmDialog(Context context, String title, String msg, View.OnClickListener successListener) {
        super(context);
        mSuccessListener = successListener;
        this.title = title;
        this.msg = msg;
    }

    @Override
    protected View getContentView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm, null);
        // A null or empty title or message leaves the text already defined in the layout, so the
        // shorter constructors show its defaults.
        if (!TextUtils.isEmpty(title))
            ((TextView) rootView.findViewById(R.id.dialog_title)).setText(title);
        if (!TextUtils.isEmpty(msg))
            ((TextView) rootView.findViewById(R.id.dialog_message)).setText(msg);
        TextView okView = rootView.findViewById(R.id.dialog_button_ok);
        TextView cancelView = rootView.findViewById(R.id.dialog_button_cancel);
        okView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is dismissed before the callback, which receives the OK view as its
                // argument; a null listener makes OK a plain close.
                dismiss();
                if (mSuccessListener != null) {
                    mSuccessListener.onClick(view);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }
}
