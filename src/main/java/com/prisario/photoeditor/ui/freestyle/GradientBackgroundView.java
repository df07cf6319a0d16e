package com.prisario.photoeditor.ui.freestyle;

public class GradientBackgroundView {
}
