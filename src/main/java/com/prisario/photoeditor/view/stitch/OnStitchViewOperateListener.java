/*
 * A one-method callback from StitchView when its selection changes.
 */
package com.prisario.photoeditor.view.stitch;

import com.prisario.photoeditor.entity.StitchPhoto;

/**
 * Told which photo of the stitch view was tapped; null when the selection was cleared.
 */
public interface OnStitchViewOperateListener {

    void onSelect(StitchPhoto stitchPhoto);
}
