package com.prisario.photoeditor.myview.collage.widget;

public class JigsawModelLayout {
}
