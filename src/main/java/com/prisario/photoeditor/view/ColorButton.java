package com.prisario.photoeditor.view;

public class ColorButton {
}
