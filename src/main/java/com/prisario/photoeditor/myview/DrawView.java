package com.prisario.photoeditor.myview;

public class DrawView {
    public interface PathStackListener {
    }
    public enum PenStyle {
    }
}
