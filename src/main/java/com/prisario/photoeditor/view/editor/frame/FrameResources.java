package com.prisario.photoeditor.view.editor.frame;

public class FrameResources {
}
