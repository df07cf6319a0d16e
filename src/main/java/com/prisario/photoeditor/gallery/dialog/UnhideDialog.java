/*
 * Asks the user to confirm unhiding an album, reusing the delete-gallery layout with the unhide
 * title and a message that embeds the album name.
 */
package com.prisario.photoeditor.gallery.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.base.BaseDialog;

import photo.selfie.beauty.candy.camera.R;

public class UnhideDialog extends BaseDialog {
    private final String mAlbumName;
    /**
     * Receives the OK button's view when the user confirms; it may be null, in which case
     * confirming just closes the dialog.
     */
    private final View.OnClickListener mSuccessListener;

    public UnhideDialog(Context context, String albumName, View.OnClickListener listener){
        super(context);
        mAlbumName = albumName;
        mSuccessListener = listener;
    }

    @Override
    protected View getContentView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_gallery, null);
        ((TextView) contentView.findViewById(R.id.dialog_title)).setText(R.string.main_unencrypt);
        ((TextView) contentView.findViewById(R.id.dialog_message)).setText(mContext.getString(R.string.confirm_unhide,mAlbumName));
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal comes before the callback, so the dialog is already closing
                        // when the listener runs, and the view passed on is the OK button.
                        dismiss();
                        if(mSuccessListener != null) {
                            mSuccessListener.onClick(v);
                        }
                    }
                });
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes; the listener is never called.
                        dismiss();
                    }
                });

        return contentView;
    }
}
