/*
 * Runs on the UI thread and defers the apply step once more through the freestyle view's message
 * queue.
 */
package com.prisario.photoeditor.activity;

class PostToUiRunnable implements Runnable {
    final LoadBitmapsTask loadTask;

    PostToUiRunnable(LoadBitmapsTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        this.loadTask.activity.mFreeStyleView.post(new ApplyLoadedPhotosRunnable(this));
    }
}
