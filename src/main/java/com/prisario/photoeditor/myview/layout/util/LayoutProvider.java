package com.prisario.photoeditor.myview.layout.util;

public class LayoutProvider {
}
