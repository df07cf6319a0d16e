/*
 * Holds the chosen cell spacing as an index into three dp widths and their matching button icons,
 * advanced by next.
 */
package com.prisario.photoeditor.puzzle.editor.template;

import android.content.Context;

import com.lb.library.DensityUtils;

import photo.selfie.beauty.candy.camera.R;

/**
 * The border width between the grid cells, cycled by the stroke button: none, thin, thick.
 */
public class TableStroke {
    private static final int[] SPACINGS_DP = {0, 2, 6};
    private static final int[] ICONS = {R.drawable.vector_puzzle_stroke_none, R.drawable.vector_puzzle_stroke_thin,
            R.drawable.vector_puzzle_stroke_thick};
    private int mIndex;

    public int getIndex() {
        return mIndex;
    }

    /**
     * An index out of range (an old saved value) starts again at none.
     */
    public void setIndex(int index) {
        // For example, a stored 5 or -1 becomes 0.
        mIndex = index >= 0 && index < SPACINGS_DP.length ? index : 0;
    }

    public void next() {
        // Wraps around after the last width: 0, 1, 2, then back to 0.
        mIndex = (mIndex + 1) % SPACINGS_DP.length;
    }

    public int getIconRes() {
        return ICONS[mIndex];
    }

    public int getSpacing(Context context) {
        // Converts the dp width to pixels for this device, so the thick setting is 6 dp on every
        // screen.
        return DensityUtils.dp2px(context, SPACINGS_DP[mIndex]);
    }
}
