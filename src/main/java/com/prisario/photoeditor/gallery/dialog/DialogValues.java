package com.prisario.photoeditor.gallery.dialog;

import android.view.Gravity;

import photo.selfie.beauty.candy.camera.R;

/**
 * Dialog相关静态值设置
 */
public class DialogValues {
    /**
     * Dialog位置
     */
    public static int LAYOUT_GRAVITY = Gravity.CENTER;
    /**
     * 删除
     */
    public static int FIRST_RES_ID = R.id.id_popup_itme_trash;
    /**
     * 移动
     */
    public static int SECOND_RES_ID = R.id.id_popup_itme_move;
}
