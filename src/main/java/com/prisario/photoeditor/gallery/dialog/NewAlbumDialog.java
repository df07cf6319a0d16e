/*
 * Creates a new album: the user types a name and, when at least two storage roots exist, picks
 * phone or SD card storage. getContentView builds the storage selector and the input limits, and
 * onClick handles confirm, cancel and the two storage options through one switch on the view id.
 * Confirm turns the name into a full album path, refuses empty names and paths GroupHelper already
 * knows as groups, and otherwise hands the path to the listener without dismissing. isCheckPhone
 * carries the storage choice from the selector to confirm.
 */
package com.prisario.photoeditor.gallery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.gallery.group.GroupHelper;

import com.prisario.photoeditor.gallery.base.BaseDialog;
import com.prisario.photoeditor.gallery.module.theme.view.ColorImageView;
import com.prisario.photoeditor.gallery.util.FileNameUtils;
import com.prisario.photoeditor.gallery.util.FileUtils;
import com.prisario.photoeditor.gallery.util.StoragePaths;
import com.lb.library.KeyboardUtils;
import com.lb.library.FileUtil;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.List;

import photo.selfie.beauty.candy.camera.R;

public class NewAlbumDialog extends BaseDialog implements View.OnClickListener {
    private EditText mEdit;
    private final NewAlbumCompleteListener mOnEditCompleteListener;
    /**
     * Read once in the constructor; index 0 is used as phone storage and index 1 as the SD card.
     */
    private final List<String> storageLists;
    /**
     * Both stay null when fewer than two storage paths exist; their click handlers are registered
     * only in the other case, so onClick touches them only after they are assigned.
     */
    private ColorImageView phoneCheck, sdcardCheck;
    /**
     * Starts true to match the phone check shown as selected, and stays true when the selector is
     * hidden, so confirm then always uses the phone path.
     */
    private boolean isCheckPhone = true;

    public NewAlbumDialog(Context context, NewAlbumCompleteListener editCompleteListener) {
        super(context);
        mOnEditCompleteListener = editCompleteListener;
        storageLists = FileUtil.getStoragePaths(context);
    }

    @Override
    protected View getContentView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_new_album, null);
        View savePathView = rootView.findViewById(R.id.select_path_view);
        // With a single storage root there is nothing to choose, so the selector is hidden and the
        // album goes to phone storage.
        if (storageLists.size() < 2) {
            savePathView.setVisibility(View.GONE);
        } else {
            FileUtil.StorageInfo phoneStorage = FileUtil.getStorageInfo(storageLists.get(0));
            FileUtil.StorageInfo sdcardStorage = FileUtil.getStorageInfo(storageLists.get(1));
            savePathView.findViewById(R.id.phone_layout).setOnClickListener(this);
            savePathView.findViewById(R.id.sdcard_layout).setOnClickListener(this);

            TextView phoneText = savePathView.findViewById(R.id.phone_text);
            phoneCheck = savePathView.findViewById(R.id.phone_checked);
            // Each label shows the size of its root from FileUtil.getStorageInfo, formatted by
            // Formatter.formatFileSize into a readable unit string.
            phoneText.setText(mContext.getString(R.string.phone_storage, Formatter.formatFileSize(mContext, phoneStorage.size)));
            phoneCheck.setSelected(true);
            phoneCheck.setColorEnabled(true);

            TextView sdcardText = savePathView.findViewById(R.id.sdcard_text);
            sdcardCheck = savePathView.findViewById(R.id.sdcard_checked);
            sdcardCheck.setColorEnabled(false);
            sdcardText.setText(mContext.getString(R.string.sdcard_storage, Formatter.formatFileSize(mContext, sdcardStorage.size)));
        }
        mEdit = rootView.findViewById(R.id.dialog_edittext);
        mEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int editStart = mEdit.getSelectionStart();
                int editEnd = mEdit.getSelectionEnd();
                // The name limit here is 50 characters while LengthFilter still allows 61. Typing
                // a 51st character with the cursor after it deletes the character before the
                // cursor and moves the cursor to the end, which leaves 50. The nested watcher call
                // from setText then sees 50 characters and stops.
                if (lastText.length() > 50) {
                    if (editStart != 0) {
                        ToastUtils.show(mContext, R.string.rename_max_length);
                        s.delete(editStart - 1, editEnd);
                        mEdit.setText(s);
                        mEdit.setSelection(s.length());
                    }
                }
            }
        });
        mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(61), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Uses the same rule as renaming: any non-empty set of invalid characters rejects
                // the whole insertion and is named in a toast.
                String invalidCharsIn = FileNameUtils.findInvalidChars(source.toString());
                if (invalidCharsIn != null && !"".equals(invalidCharsIn)) {
                    ToastUtils.show(mContext, String.format(mContext.getString(R.string.rename_input_fliter), invalidCharsIn));
                    return "";
                }
                return null;
            }
        }});
        // The listener must not be null here, although onClick checks it again before confirming.
        mOnEditCompleteListener.onEditorReady(mEdit);
        rootView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideSoftInput(mEdit, mContext);
            }
        });
        return rootView;
    }

    @Override
    protected boolean isShowSoftInput() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_confirm) {
            if (mOnEditCompleteListener != null) {
                String inputString = mEdit.getText().toString();
                // Only empty or all-whitespace names are refused; the untrimmed input is what goes
                // into the path.
                if (TextUtils.isEmpty(inputString.trim()))
                    ToastUtils.show(mContext, R.string.new_album_name);
                else {
                    String albumPath;
                    // Phone storage takes the absolute path from FileUtils.getAlbumDir for the
                    // name. SD card storage joins the second root, the camera album relative path,
                    // a file separator and the name, so a name Trip ends the path with the
                    // separator followed by Trip.
                    if (isCheckPhone)
                        albumPath = FileUtils.getAlbumDir(inputString).getAbsolutePath();
                    else
                        albumPath = storageLists.get(1) + StoragePaths.getCameraAlbumRelativePath() + File.separator + inputString;
                    // A path that already exists as a group shows already_exists and keeps the
                    // dialog open. Otherwise the listener gets the full path as newName and must
                    // dismiss the dialog itself.
                    if (GroupHelper.isGroupExists(albumPath))
                        ToastUtils.show(mContext, R.string.already_exists);
                    else
                        mOnEditCompleteListener.onEditComplete(this, albumPath);
                }
            }
        } else if (id == R.id.dialog_cancel) {
            try {
                dismiss();
            } catch (Exception e) {
            }
        } else if (id == R.id.phone_layout) {
            // The two options act as a radio pair: selection and tint move together, and
            // isCheckPhone records which storage confirm will use.
            phoneCheck.setSelected(true);
            phoneCheck.setColorEnabled(true);
            sdcardCheck.setSelected(false);
            sdcardCheck.setColorEnabled(false);
            isCheckPhone = true;
        } else if (id == R.id.sdcard_layout) {
            phoneCheck.setSelected(false);
            phoneCheck.setColorEnabled(false);
            sdcardCheck.setSelected(true);
            sdcardCheck.setColorEnabled(true);
            isCheckPhone = false;
        }
    }

    public interface NewAlbumCompleteListener {
        /**
         * newName carries the full album path built in onClick, not just the typed name.
         */
        void onEditComplete(Dialog dialog, String newName);

        void onEditorReady(EditText editText);
    }
}
