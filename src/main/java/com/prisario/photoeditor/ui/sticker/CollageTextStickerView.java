package com.prisario.photoeditor.ui.sticker;

public class CollageTextStickerView {
}
