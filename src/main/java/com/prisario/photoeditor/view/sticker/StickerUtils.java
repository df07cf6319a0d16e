/*
 * Builds the fixed list of text styles offered for text stickers, each a preview drawable with
 * three colours, in the order shown.
 */
package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Color;

import com.prisario.photoeditor.entity.TextConfig;

import java.util.ArrayList;
import java.util.List;

import color.ColorEntity;
import photo.selfie.beauty.candy.camera.R;

/**
 * Built-in text styles of the font panel.
 */
public class StickerUtils {

    public static List<TextConfig> getTextConfigs(Context context) {
        // A new list is built on every call, so callers may change it freely.
        List<TextConfig> configs = new ArrayList<>();
        configs.add(new TextConfig(R.drawable.text_config_1, color(Color.WHITE), color(Color.BLACK), color(Color.TRANSPARENT)));
        configs.add(new TextConfig(R.drawable.text_config_2, color(Color.BLACK), color(Color.WHITE), color(Color.TRANSPARENT)));
        configs.add(new TextConfig(R.drawable.text_config_3, color(0xFFFFEB3B), color(Color.TRANSPARENT), color(Color.BLACK)));
        configs.add(new TextConfig(R.drawable.text_config_4, color(0xFFF44336), color(Color.WHITE), color(0xFF9E9E9E)));
        return configs;
    }

    /**
     * Wraps one colour value into a ColorEntity by passing the same int as both constructor
     * arguments.
     */
    private static ColorEntity color(int color) {
        return new ColorEntity(color, color);
    }
}
