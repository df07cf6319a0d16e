package com.prisario.photoeditor.base;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.dialog.DialogExit;
import com.prisario.photoeditor.dialog.ExitCallback;

import app.res.ColorRes;

public abstract class BaseEditorActivity extends BaseActivity {
    private DialogExit dialogExit;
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

    /**
     * Does nothing while the exit dialog is showing. The dialog and its listener are built only on
     * the first call, so draftOption and callback from later calls are ignored.
     */
    public void showExitDialog(boolean draftOption, ExitCallback callback) {
        if (dialogExit != null && dialogExit.isVisible()) {
            return;
        }
        if (dialogExit == null) {
            dialogExit = DialogExit.create(draftOption);
            dialogExit.setListener(callback);
        }
        dialogExit.show(getSupportFragmentManager(), DialogExit.class.getSimpleName());
    }

}
