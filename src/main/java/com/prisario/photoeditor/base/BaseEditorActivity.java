/*
 * Shared screen setup and helpers for editor screens: full-screen with light navigation icons on a
 * themed navigation bar, one reusable exit dialog, a busy spinner that also blocks touches, and
 * camera capture. openCamera starts capture through PhotoIntentLauncher, and onActivityResult
 * copies the result and passes it to onCameraResult, which subclasses override to use the photo.
 */
package com.prisario.photoeditor.base;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.dialog.DialogExit;
import com.prisario.photoeditor.dialog.ExitCallback;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;

import app.res.ColorRes;

public abstract class BaseEditorActivity extends BaseActivity {
    private DialogExit dialogExit;
    private View processingView;
    protected boolean isChange;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean isBlackNavigationIcon() {
        return false;
    }

    @Override
    protected int navigationColor() {
        return ContextCompat.getColor(this, ColorRes.navigation);
    }

    public void showExitDialog(boolean draftOption, ExitCallback callback) {
        // A dialog already showing is left alone. The dialog is built only once, so the
        // draftOption and callback from the first call stay in effect and later ones are ignored;
        // create(boolean) also turns on the ad area.
        if (dialogExit != null && dialogExit.isVisible()) {
            return;
        }
        if (dialogExit == null) {
            dialogExit = DialogExit.create(draftOption);
            dialogExit.setListener(callback);
        }
        dialogExit.show(getSupportFragmentManager(), DialogExit.class.getSimpleName());
    }

    /** Shows (true) or hides a spinner over the editor; touches are blocked while it shows. */
    public void processing(boolean show) {
        if (processingView == null) {
            // Created on the first call and added to the decor view once, centered over all
            // content; later calls only toggle its visibility.
            processingView = new ProgressBar(this);
            ((ViewGroup) getWindow().getDecorView()).addView(processingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        processingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Blocks touches on the whole window, not just the spinner, until processing(false)
            // clears the flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /** Takes a picture with the camera app; the photo comes back through onCameraResult. */
    public void openCamera() {
        PhotoIntentLauncher.startCameraCapture(this);
    }

    /** Receives the photo taken through openCamera; nothing by default. */
    public void onCameraResult(Photo photo) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16 is the request code of PhotoIntentLauncher.startCameraCapture.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            // A cancelled capture or a null copy leaves onCameraResult uncalled.
            Photo photo = PhotoIntentLauncher.copyCameraPhoto();
            if (photo != null) {
                onCameraResult(photo);
            }
        }
    }
}
