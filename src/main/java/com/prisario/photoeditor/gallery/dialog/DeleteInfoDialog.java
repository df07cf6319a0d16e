/*
 * Confirms deleting or trashing a list of images and picks the message from the item count and
 * from whether the removal is permanent. The constructor fixes both the count and the
 * delete-or-trash decision once, so later changes to the list do not alter the text. OK dismisses
 * and then calls the listener; cancel only dismisses.
 */
package com.prisario.photoeditor.gallery.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.base.BaseDialog;
import com.prisario.photoeditor.gallery.entity.ImageEntity;
import com.prisario.photoeditor.gallery.util.GalleryConfig;

import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class DeleteInfoDialog extends BaseDialog {
    private final View.OnClickListener mSuccessListener;
    private final int mDeleteFileSize;
    private final boolean isDelete;

    public DeleteInfoDialog(Context context, List<ImageEntity> datas, View.OnClickListener successListener) {
        super(context);
        mSuccessListener = successListener;
        // datas must not be null here, because size() is read before isDelete reaches its own null
        // check.
        mDeleteFileSize = datas.size();
        isDelete = isDelete(datas);
    }

    @Override
    protected View getContentView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_gallery, null);
        TextView messageText = rootView.findViewById(R.id.dialog_message);
        // Singular strings cover counts of 0 and 1; for example, 5 items already in the trash give
        // confirm_delete_s with 5.
        boolean isMultiple = mDeleteFileSize > 1;
        messageText.setText(isDelete ? mContext.getString(isMultiple ? R.string.confirm_delete_s : R.string.confirm_delete, mDeleteFileSize) : mContext
                .getString(isMultiple ? R.string.confirm_trash_s : R.string.confirm_trash, mDeleteFileSize));
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
                if (mSuccessListener != null) {
                    mSuccessListener.onClick(view);
                }
            }
        });
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }

    // True when the items are removed outright instead of being moved to the trash
    public boolean isDelete(List<ImageEntity> datas) {
        // A deleteMode of 0 makes every removal permanent; otherwise the first item's trash state
        // decides for the whole list, and a null or empty list counts as a move to trash.
        if (GalleryConfig.deleteMode == 0)
            return true;
        if (datas == null || datas.isEmpty())
            return false;
        return datas.get(0).isInTrash();
    }
}
