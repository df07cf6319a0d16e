/*
 * Base callback for freestyle touch and item events: dispatchTouch, onItemAdd, onItemDelete,
 * onItemUp and onItemUpdate throw NullPointerException unless a subclass overrides them, while
 * click, double tap, down and move do nothing by default.
 */
package com.prisario.photoeditor.view.freestyle;

import android.view.MotionEvent;

import item.TransformItem;

public class FreestyleCallback {
    public void dispatchTouch(MotionEvent ev) {
        throw null;
    }

    public void onItemAdd(TransformItem item) {
        throw null;
    }

    public void onItemClick(TransformItem item) {
    }

    public void onItemDelete(TransformItem item) {
        throw null;
    }

    public void onItemDoubleTap(TransformItem item) {
    }

    public void onItemDown(TransformItem item) {
    }

    public void onItemMove(TransformItem item) {
    }

    public void onItemUp(TransformItem item) {
        throw null;
    }

    public void onItemUpdate(TransformItem item, boolean refresh) {
        throw null;
    }
}
