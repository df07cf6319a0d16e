package com.prisario.photoeditor.utils;

public class FrameTypeNameUtils {
}
