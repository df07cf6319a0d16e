/*
 * Builds and shows an AlertDialog from its constructor, with a text field prefilled from the
 * custom text stored in CameraPreferences. Pressing OK saves the field's text back to the
 * preferences and then calls the listener, which showDialog uses to refresh a SettingTextView.
 * Cancel has no handler and saves nothing.
 */
package com.prisario.camerapro.dialog;

import app.camera.CameraPreferences;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.prisario.camera.view.textview.SettingTextView;
import com.prisario.gallery.module.theme.view.ColorEditText;

import photo.selfie.beauty.candy.camera.R;

public class CustomTextDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
    private ColorEditText editText;
    private final View.OnClickListener listener;

    public CustomTextDialog(Context context, View.OnClickListener listener) {
        // The listener is assigned before show so that it is final and ready before any button can
        // be pressed.
        super(context);
        this.listener = listener;
        show();
    }

    public static void showDialog(Context context, SettingTextView view) {
        new CustomTextDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = context.getString(R.string.setting_stamp_custom_text);
                String content = CameraPreferences.getInstance().getCustomText();
                // An empty saved text makes the row show the summary string instead of the stored
                // value.
                if (TextUtils.isEmpty(content)) {
                    view.setText(text, context.getString(R.string.setting_stamp_custom_text_summary));
                } else {
                    view.setText(text, content);
                }
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (null != dialog) {
            // The dialog is dismissed first for either button.
            dialog.dismiss();
        }
        // Only the positive button saves. A null Editable is stored as an empty string, which
        // showDialog's listener then shows as the summary.
        if (null != listener && which == DialogInterface.BUTTON_POSITIVE) {
            Editable editable = editText.getText();
            String text = null != editable ? editable.toString() : "";
            CameraPreferences.getInstance().setCustomText(text);
            // The listener receives a null view, so callbacks must not use their View argument.
            listener.onClick(null);
        }
    }

    @Override
    public AlertDialog show() {
        Context context = getContext();
        View contentView = LayoutInflater.from(context).inflate(R.layout.custom_text_dialog_view, null);
        setView(contentView)
                .setTitle(R.string.setting_stamp_custom_text)
                .setPositiveButton(R.string.dialog_ok, this)
                .setNegativeButton(R.string.accessibility_review_cancel, null);
        // Assigned before the dialog is shown, so the OK handler can always read it.
        editText = contentView.findViewById(R.id.edit_text);
        editText.setText(CameraPreferences.getInstance().getCustomText());
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The runnable fires 300 ms later, after super.show below has displayed the dialog, and
        // only then focuses the field and asks for the soft keyboard.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
            }
        }, 300);
        return super.show();
    }
}
