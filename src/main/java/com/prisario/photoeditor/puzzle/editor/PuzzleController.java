/*
 * The interface PuzzleActivity uses to drive one puzzle layout: attach its views, take in picked
 * images, produce the picture to save, and save its editing state and give it back when the
 * activity switches controllers.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.prisario.photoeditor.puzzle.select.SelectImage;

/**
 * One way of laying out the puzzle (a template grid or free stickers) that PuzzleActivity shows
 * and switches between.
 */
public interface PuzzleController {

    void attachToParent(ViewGroup viewGroup);

    /**
     * @param mode PuzzleActivity.REQUEST_PICK_IMAGE or REQUEST_PICK_SKIN
     */
    void handleImageResult(int mode, SelectImage selectImage, String path);

    /**
     * The finished picture that gets written when the puzzle is saved.
     */
    Bitmap getSaveBitmap();

    Object saveEditorState();

    void resumeEditorState(Object state);
}
