package com.prisario.photoeditor.myview.editor.frame.model;

/**
 * parseFrames maps the numeric type 0, 1 and 2 to these in order.
 */
public enum FrameType {
    POSTER,  //海报
    SIMPLE,  //简约
    DAZZLE   // 炫光
}
