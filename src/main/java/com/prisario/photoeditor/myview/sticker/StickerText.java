package com.prisario.photoeditor.myview.sticker;

public class StickerText {
}
