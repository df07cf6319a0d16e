/*
 * Names how many photos a layout holds, from one to eighteen; LayoutUtils.getLayoutCount maps
 * counts onto these values.
 */
package com.prisario.photoeditor.myview.layout.bean;

public enum LayoutCount {
    ONE_PHOTO,
    TWO_PHOTO,
    THREE_PHOTO,
    FOUR_PHOTO,
    FIVE_PHOTO,
    SIX_PHOTO,
    SEVEN_PHOTO,
    EIGHT_PHOTO,
    NINE_PHOTO,
    TEN_PHOTO,
    ELEVEN_PHOTO,
    TWELVE_PHOTO,
    THIRTEEN_PHOTO,
    FOURTEEN_PHOTO,
    FIFTEEN_PHOTO,
    SIXTEEN_PHOTO,
    SEVENTEEN_PHOTO,
    EIGHTEEN_PHOTO;
}
