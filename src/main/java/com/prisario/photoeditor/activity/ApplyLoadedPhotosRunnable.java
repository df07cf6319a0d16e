/*
 * Final UI step of the photo load: applies the ratio that RatioEntity.getRatioEntity returns for
 * 1, hands the loaded items to the freestyle view, then ends the processing state.
 */
package com.prisario.photoeditor.activity;

import com.prisario.photoeditor.entity.RatioEntity;

class ApplyLoadedPhotosRunnable implements Runnable {
    final PostToUiRunnable postTask;

    ApplyLoadedPhotosRunnable(PostToUiRunnable postTask) {
        this.postTask = postTask;
    }

    @Override
    public void run() {
        RatioEntity ratioEntity = RatioEntity.getRatioEntity(this.postTask.loadTask.activity, 1);
        this.postTask.loadTask.activity.setRatio(ratioEntity);
        this.postTask.loadTask.activity.mFreeStyleView.setFreestylePhotos(this.postTask.loadTask.loadedItems);
        this.postTask.loadTask.activity.processing(false);
    }
}
