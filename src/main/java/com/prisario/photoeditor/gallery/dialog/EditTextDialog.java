/*
 * Collects a name in a single text field, used to rename an album or, with NEW_PRIVACY_FOLDER, to
 * name a new folder. getContentView caps the input length, rejects insertions that contain
 * characters FileNameUtils reports as invalid, hands the field to the listener through
 * onEditorReady, and routes confirm to onEditComplete without dismissing. The dismiss listener
 * hides the soft keyboard when the dialog closes.
 */
package com.prisario.photoeditor.gallery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.photoeditor.gallery.base.BaseDialog;
import com.prisario.photoeditor.gallery.util.FileNameUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import photo.selfie.beauty.candy.camera.R;

public class EditTextDialog extends BaseDialog {
    private EditText mEdit;
    /**
     * The type changes only the title: NEW_PRIVACY_FOLDER sets new_folder, and any other value
     * keeps the title from the layout.
     */
    public static final int ALBUM_RENAME = 1;
    public static final int NEW_PRIVACY_FOLDER = 2;
    private final EditCompleteListener mOnEditCompleteListener;
    private final int mType;

    public EditTextDialog(Context context, int type, EditCompleteListener editCompleteListener) {
        super(context);
        mOnEditCompleteListener = editCompleteListener;
        mType = type;
    }

    public EditTextDialog(Context context, EditCompleteListener editCompleteListener) {
        this(context, ALBUM_RENAME, editCompleteListener);
    }

    @Override
    protected View getContentView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_edittext, null);
        TextView titleView = rootView.findViewById(R.id.dialog_title);
        if (mType == NEW_PRIVACY_FOLDER) {
            titleView.setText(R.string.new_folder);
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
                // LengthFilter(61) lets the text reach 61 characters, and this check trims a
                // single typed character back to 60. Typing a 61st character with the cursor after
                // it deletes the character before the cursor, rewrites the text and moves the
                // cursor to the end. setText fires this watcher again, but with 60 characters the
                // check fails, so it does not loop. With the cursor at position 0, nothing is
                // removed.
                if (lastText.length() > 60) {
                    if (editStart != 0) {
                        ToastUtils.show(mContext, R.string.rename_max_length);
                        s.delete(editStart - 1, editEnd);
                        mEdit.setText(s);
                        mEdit.setSelection(s.length());
                    }
                }
            }
        });
        // Filters run in array order, so the length cap applies before the character check.
        // Returning an empty string drops the whole insertion, even its valid characters, while
        // null accepts it unchanged.
        mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(61), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String invalidCharsIn = FileNameUtils.findInvalidChars(source.toString());
                if (invalidCharsIn != null && !"".equals(invalidCharsIn)) {
                    ToastUtils.show(mContext, String.format(mContext.getString(R.string.rename_input_fliter), invalidCharsIn));
                    return "";
                }
                return null;
            }
        }});
        // Called after the filters are installed, so any text the listener sets here passes
        // through them; the listener must not be null, because it is used here without a check.
        mOnEditCompleteListener.onEditorReady(mEdit);
        rootView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Confirm does not dismiss; the listener receives the dialog so it can close it
                // once the name is accepted.
                mOnEditCompleteListener.onEditComplete(EditTextDialog.this, mEdit.getText().toString());
            }
        });
        rootView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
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
        // Overrides BaseDialog's hook with true; the dismiss listener set in getContentView hides
        // the keyboard again.
        return true;
    }

    public interface EditCompleteListener {
        void onEditComplete(Dialog dialog, String newName);

        void onEditorReady(EditText editText);
    }
}
