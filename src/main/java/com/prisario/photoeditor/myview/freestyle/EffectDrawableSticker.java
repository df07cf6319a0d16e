package com.prisario.photoeditor.myview.freestyle;

public class EffectDrawableSticker {
}
