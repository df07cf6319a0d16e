/*
 * A Runnable that passes a FontEntity to a TextFontPagerItem and posts the call to the main
 * looper, so the task may run on any thread. A null font ends the task without posting anything.
 */
package com.prisario.photoeditor.ui.sticker.pager;

import android.os.Handler;
import android.os.Looper;

import com.prisario.photoeditor.entity.FontEntity;

/**
 * Applies a font chosen outside the font page (for example just downloaded) to the current text
 * sticker; the page is updated on the main thread. Without a font (the shop left by Back) the
 * sticker keeps its font.
 */
public class UseFontEntityTask implements Runnable {
    private final TextFontPagerItem pagerItem;
    private final FontEntity fontEntity;

    public UseFontEntityTask(TextFontPagerItem pagerItem, FontEntity fontEntity) {
        this.pagerItem = pagerItem;
        this.fontEntity = fontEntity;
    }

    @Override
    public void run() {
        if (fontEntity == null) {
            return;
        }
        // A new main-looper Handler on each run. setFontEntity runs later on the UI thread, not
        // inside this run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pagerItem.setFontEntity(fontEntity);
            }
        });
    }
}
