/*
 * Asks the user to confirm adding mFileSize pictures to the album mAlbumName, with a checkbox that
 * switches the operation between copy and move. getContentView builds the layout, sets the copy
 * text and makes the checkbox rewrite that text whenever it toggles. OK dismisses the dialog and
 * reports the checkbox state through SuccessListener, while cancel only dismisses.
 */
package com.prisario.photoeditor.gallery.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.base.BaseDialog;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;

import photo.selfie.beauty.candy.camera.R;

public class AddToDialog extends BaseDialog {
    private final int mFileSize;
    private final String mAlbumName;
    private final SuccessListener mSuccessListener;

    public AddToDialog(Context context, int fileSize, String albumName, SuccessListener successListener) {
        super(context);
        mFileSize = fileSize;
        mAlbumName = albumName;
        mSuccessListener = successListener;
    }

    @Override
    protected View getContentView() {
        Context context = mContext;
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_add_to_album, null);
        TextView message1 = rootView.findViewById(R.id.dialog_message1);
        final TextView message2 = rootView.findViewById(R.id.dialog_message2);
        ((TextView) rootView.findViewById(R.id.delete_source_file)).setText(context.getString(R.string.delete_source_files));
        // Plural strings are used only above one picture, so counts of 0 and 1 both take the
        // singular form; the count is passed as a format argument either way.
        message1.setText(mFileSize > 1 ? context.getString(R.string.copy_pictures_to, mFileSize) : context.getString(R.string.copy_picture_to, mFileSize));
        message2.setText(context.getString(R.string.add_to_album_name, mAlbumName));
        final ColorImageView check = rootView.findViewById(R.id.delete_source);
        // The checkbox starts unselected and untinted, which matches the copy message set above.
        check.setColorEnabled(false);
        check.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                // Selection, tint and message change together, so the text always names the
                // operation OK will report; for example, 3 pictures read as move_pictures_to when
                // checked.
                boolean selected = !check.isSelected();
                check.setSelected(selected);
                check.setColorEnabled(selected);
                if(selected)
                    message1.setText(mContext.getString(mFileSize > 1 ? R.string.move_pictures_to : R.string.move_picture_to, mFileSize));
                else
                    message1.setText(mContext.getString(mFileSize > 1 ? R.string.copy_pictures_to : R.string.copy_picture_to, mFileSize));
            }
        });
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                // The dialog is dismissed before the callback runs; a null listener turns OK into
                // a plain close.
                dismiss();
                if(mSuccessListener != null) {
                    mSuccessListener.onSuccess(check.isSelected());
                }
            }
        });
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }

    public static interface SuccessListener {

        /**
         * delete is true when the checkbox was selected, meaning the source files are to be
         * removed after adding.
         */
        public abstract void onSuccess(boolean delete);
    }
}
