package com.prisario.photoeditor.myview;

public class DoubleOriSeekBar {
}
