/*
 * Builds a rename dialog on the shared text-edit dialog for saving a cut video. When the editor is
 * ready, it is pre-filled with the source's base name plus "_cut" and fully selected. On confirm,
 * the trimmed name gets the source's extension and is rejected with a toast if it is empty or
 * already present. Otherwise the dialog closes and the listener gets the full file name. Both
 * steps use the same extension helper, so the suggested base and the final name agree.
 */
package com.prisario.photoeditor.gallery.module.video.cut;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.ToastUtils;
import com.prisario.photoeditor.gallery.dialog.EditTextDialog;
import com.prisario.photoeditor.gallery.entity.ImageEntity;

import java.io.File;

import photo.selfie.beauty.candy.camera.R;

/**
 * Asks for the file name of a cut video, offering the source's name with "_cut". The name keeps
 * the source's extension and must not be taken in DCIM/Camera, where the cut is written.
 */
public class DialogVideoCut extends EditTextDialog {

    /** Told the chosen file name, extension included. */
    public interface OnFileNameConfirmedListener {
        void onFileNameConfirmed(String fileName);
    }

    public DialogVideoCut(final Context context, final ImageEntity entity, final OnFileNameConfirmedListener listener) {
        super(context, new EditCompleteListener() {
            @Override
            public void onEditComplete(Dialog dialog, String newName) {
                // Only surrounding whitespace is dropped, so a name of just spaces counts as
                // empty; the dialog stays open after the toast because dismiss is skipped.
                String name = newName.trim();
                if (name.isEmpty()) {
                    ToastUtils.show(context, R.string.video_cut_name_empty);
                    return;
                }
                // The extension is appended, not typed: entering "trip" for a source "clip.mp4"
                // gives "trip.mp4".
                String fileName = name + extension(entity);
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                // The check runs before dismiss, so a taken name leaves the dialog open for
                // another try, and the listener only hears a name that is absent at this moment.
                if (new File(folder, fileName).exists()) {
                    ToastUtils.show(context, R.string.video_cut_name_exists);
                    return;
                }
                dialog.dismiss();
                listener.onFileNameConfirmed(fileName);
            }

            @Override
            public void onEditorReady(EditText editText) {
                String name = new File(entity.getPath()).getName();
                // Cuts the extension off the end of the file name, so "clip.mp4" becomes
                // "clip_cut"; a name without an extension keeps its full text.
                editText.setText(name.substring(0, name.length() - extension(entity).length()) + "_cut");
                editText.setSelectAllOnFocus(true);
            }
        });
    }

    /** The source file's extension with its dot, or "" when it has none. */
    private static String extension(ImageEntity entity) {
        String name = new File(entity.getPath()).getName();
        int dot = name.lastIndexOf('.');
        // The test is dot > 0 rather than >= 0, so a leading dot as in ".hidden" belongs to the
        // name and yields no extension; only the last dot counts, so "a.b.mp4" gives ".mp4".
        return dot > 0 ? name.substring(dot) : "";
    }

    @Override
    protected View getContentView() {
        View rootView = super.getContentView();
        ((TextView) rootView.findViewById(R.id.dialog_title)).setText(R.string.video_cut_save_title);
        return rootView;
    }
}
