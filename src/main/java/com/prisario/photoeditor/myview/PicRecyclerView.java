/*
 * Keeps an attached sticker view the same size as this list: each size change copies the new width
 * and height into the sticker view's FrameLayout params.
 */
package com.prisario.photoeditor.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.view.sticker.StickerView;

public class PicRecyclerView extends RecyclerView {
    private StickerView mStickerView;

    public PicRecyclerView(Context context) {
        super(context);
    }

    public PicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Nothing is resized until setStickerView is called; the sticker view must sit in a
        // FrameLayout or the cast fails.
        if (null != mStickerView) {
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mStickerView.getLayoutParams();
            params.width = w;
            params.height = h;
            // Applied via post so the sticker view's relayout runs after this size change rather
            // than during it.
            mStickerView.post(new Runnable() {
                @Override
                public void run() {
                    mStickerView.setLayoutParams(params);
                }
            });
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setStickerView(StickerView stickerView) {
        mStickerView = stickerView;
    }
}
