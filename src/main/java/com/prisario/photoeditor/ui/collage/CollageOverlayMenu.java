/*
 * Drives the action panel shown for the selected overlay sticker in a collage: an opacity slider
 * plus buttons for crop, cutout, filter and glitch. The cutout, filter and glitch sub-menus are
 * created on first use, and while one is open the opacity row and button panel are hidden so the
 * sub-menu takes their place. onBackPressed closes the innermost open layer first and reports
 * whether it handled the key. Button actions and opacity changes act on stickerView's current
 * bitmap sticker and do nothing when none is selected.
 */
package com.prisario.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.utils.PhotoIntentLauncher;
import com.prisario.photoeditor.view.seekbar.CustomSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarChangeListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

import app.res.ResourceIds2;

public class CollageOverlayMenu implements View.OnClickListener, SeekBarChangeListener {
    private CollageActivity activity;
    private StickerView stickerView;
    private LinearLayout mActionBar;
    private View layoutOverlayOpacity;//操作条父布局
    private View layoutOverlayMenu;//叠加层菜单
    private CustomSeekBar seekBarOpacity;//透明度控制条
    private TextView tvOpacitySize;//透明度进度值文本

    /**
     * Each is created lazily by its show...Menu method and then reused, so all three stay null
     * until first opened, and every check below guards for that.
     */
    private CollageOverlayCutoutMenu cutoutMenu;
    private CollageOverlayFilterMenu filterMenu;
    private CollageOverlayGlitchMenu glitchMenu;

    public CollageOverlayMenu(CollageActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        mActionBar = activity.findViewById(ResourceIds2.actionBar);
        layoutOverlayOpacity = activity.findViewById(ResourceIds2.layoutOverlayOpacity);
        layoutOverlayMenu = activity.findViewById(ResourceIds2.layoutOverlayMenu);
        // Returning true consumes touches on the panel so they do not reach views underneath it.
        layoutOverlayMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekBarOpacity = layoutOverlayOpacity.findViewById(ResourceIds2.seekBarOpacity);
        seekBarOpacity.setOnSeekBarChangeListener(this);
        tvOpacitySize = layoutOverlayOpacity.findViewById(ResourceIds2.tvOpacitySize);
        layoutOverlayMenu.findViewById(ResourceIds2.crop).setOnClickListener(this);
        layoutOverlayMenu.findViewById(ResourceIds2.cutout).setOnClickListener(this);
        layoutOverlayMenu.findViewById(ResourceIds2.filter).setOnClickListener(this);
        layoutOverlayMenu.findViewById(ResourceIds2.glitch).setOnClickListener(this);
    }

    public boolean isShow() {
        return layoutOverlayMenu != null && layoutOverlayMenu.isShown();
    }

    /**
     * Cutout is checked before filter and glitch, and the filter menu gets the first chance to
     * consume back itself before it is closed. Returns false only when nothing here is open,
     * leaving the key to the caller.
     */
    public boolean onBackPressed() {
        if (cutoutMenu != null && cutoutMenu.isShow()) {//抠图菜单
            showCutoutMenu(false);
            return true;
        }
        if (filterMenu != null && filterMenu.isShow()) {//滤镜菜单
            if (filterMenu.onBackPressed()) {
                return true;
            }
            showFilterMenu(false);
            return true;
        }
        if (glitchMenu != null && glitchMenu.isShow()) {//效果菜单
            showGlitchMenu(false);
            return true;
        }
        if (isShow()) {//叠加层菜单
            show(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // With no selected sticker, no button has any effect.
        BitmapSticker sticker = stickerView.getCurrentBitmapSticker();
        if (sticker == null) return;
        int id = v.getId();
        if (id == ResourceIds2.crop) {//裁剪
            // The request code here is 97, distinct from the 65 used for the single-photo crop in
            // CollageSingleEditMenu.
            PhotoIntentLauncher.startCrop(activity, sticker.getPath(), 97);
        } else if (id == ResourceIds2.cutout) {//抠图
            showCutoutMenu(true);
        } else if (id == ResourceIds2.filter) {//滤镜
            showFilterMenu(true);
        } else if (id == ResourceIds2.glitch) {//效果
            showGlitchMenu(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every change, including those set from show().
        tvOpacitySize.setText(String.valueOf(progress));
        // Only user drags change the sticker, so setting the slider from show() never rewrites its
        // alpha. The 0–100 slider maps to 0–255 alpha: 50 gives 50*255/100 = 127.5, truncated to
        // 127.
        if (fromUser && stickerView.getCurrentBitmapSticker() != null) {
            stickerView.getCurrentBitmapSticker().setAlpha((int) ((progress * 255) / 100f));
            stickerView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void show(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        if (show) {
            BitmapSticker currentSticker = stickerView.getCurrentBitmapSticker();
            if (currentSticker != null) {
                // The inverse mapping also truncates: alpha 127 gives 127/255*100 = 49.8, shown as
                // 49, so a round trip can lose one step.
                seekBarOpacity.setProgress((int) ((currentSticker.getAlpha() / 255f) * 100f));
            }

            // If a sub-menu was left open, it is reopened instead; its show call hides the opacity
            // row and panel, and the early return keeps them hidden.
            if (filterMenu != null && filterMenu.isShow()) {
                showFilterMenu(true);
                return;
            }
            if (glitchMenu != null && glitchMenu.isShow()) {
                showGlitchMenu(true);
                return;
            }
        } else {
            // Closing a sub-menu makes the opacity row and panel VISIBLE again, so this must run
            // before the two assignments below, which then set them to GONE.
            if (filterMenu != null && filterMenu.isShow()) {
                showFilterMenu(false);
            }
            if (glitchMenu != null && glitchMenu.isShow()) {
                showGlitchMenu(false);
            }
        }
        layoutOverlayOpacity.setVisibility(visibility);
        layoutOverlayMenu.setVisibility(visibility);
    }

    public void showCutoutMenu(boolean show) {
        // Cutout also hides the activity's action bar and switches stickerView into cutout mode;
        // closing restores both.
        mActionBar.setVisibility(show ? View.GONE : View.VISIBLE);
        layoutOverlayOpacity.setVisibility(show ? View.GONE : View.VISIBLE);//操作条父布局
        layoutOverlayMenu.setVisibility(show ? View.GONE : View.VISIBLE);//叠加层菜单
        if (cutoutMenu == null) {
            // Only the cutout menu receives a reference back to this menu.
            cutoutMenu = new CollageOverlayCutoutMenu(activity, stickerView, this);
        }
        cutoutMenu.show(show);
        stickerView.setCutout(show);
    }

    public void showFilterMenu(boolean show) {
        if (filterMenu == null) {
            filterMenu = new CollageOverlayFilterMenu(activity, stickerView);
        }
        layoutOverlayOpacity.setVisibility(show ? View.GONE : View.VISIBLE);//操作条父布局
        layoutOverlayMenu.setVisibility(show ? View.GONE : View.VISIBLE);//叠加层菜单
        filterMenu.show(show);
    }

    public void showGlitchMenu(boolean show) {
        if (glitchMenu == null) {
            glitchMenu = new CollageOverlayGlitchMenu(activity, stickerView);
        }
        layoutOverlayOpacity.setVisibility(show ? View.GONE : View.VISIBLE);//操作条父布局
        layoutOverlayMenu.setVisibility(show ? View.GONE : View.VISIBLE);//叠加层菜单
        glitchMenu.show(show);
    }
}
