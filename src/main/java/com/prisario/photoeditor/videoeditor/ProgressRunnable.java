/*
 * A Runnable carrying one progress value, posted to the UI thread to update a DialogCutProgress's
 * bar and percent text by writing the dialog's fields directly.
 */
package com.prisario.photoeditor.videoeditor;

/**
 * Shows a cut progress (0 to 100) in DialogCutProgress on the UI thread.
 */
class ProgressRunnable implements Runnable {
    private final DialogCutProgress mDialog;
    private final int mProgress;

    ProgressRunnable(DialogCutProgress dialog, int progress) {
        mDialog = dialog;
        mProgress = progress;
    }

    @Override
    public void run() {
        mDialog.mProgressBar.setProgress(mProgress);
        // A progress of 42 shows "42%".
        mDialog.mTextView.setText(mProgress + "%");
    }
}
