/*
 * Builds the style page for text stickers: six buttons whose selected state mirrors the
 * StickerView's current text sticker. onClick snapshots the sticker, applies one alignment or
 * toggle, relays out the text and redraws. When addOperationStack is set it pushes an undo step
 * onto OperationManager, then calls refreshData so the buttons show the result. refreshData is
 * public, so the owner can also call it whenever the current sticker changes.
 */
package com.prisario.photoeditor.ui.sticker.pager;

import android.text.Layout;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.base.BasePager;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;

import core.lib.editor.edit.history.StickerOperation;
import operation.OperationManager;
import photo.selfie.beauty.candy.camera.R;

/**
 * Style page of the text sticker menu: alignment, bold, italic and underline of the current text
 * sticker. With addOperationStack each change is recorded for undo.
 */
public class TextStylePagerItem extends BasePager implements View.OnClickListener {

    private final StickerView mStickerView;
    /**
     * When false, edits still apply but no StickerOperation reaches the undo stack.
     */
    private final boolean addOperationStack;
    private final View mAlignLeft;
    private final View mAlignCenter;
    private final View mAlignRight;
    private final View mBold;
    private final View mItalic;
    private final View mUnderline;

    public TextStylePagerItem(AppCompatActivity activity, StickerView stickerView, boolean addOperationStack) {
        super(activity);
        mStickerView = stickerView;
        this.addOperationStack = addOperationStack;
        mContentView = activity.getLayoutInflater().inflate(R.layout.text_style_pager_item, null);
        mAlignLeft = mContentView.findViewById(R.id.text_style_align_left);
        mAlignCenter = mContentView.findViewById(R.id.text_style_align_center);
        mAlignRight = mContentView.findViewById(R.id.text_style_align_right);
        mBold = mContentView.findViewById(R.id.text_style_bold);
        mItalic = mContentView.findViewById(R.id.text_style_italic);
        mUnderline = mContentView.findViewById(R.id.text_style_underline);
        // All six buttons share one listener, and onClick tells them apart by view id.
        for (View v : new View[]{mAlignLeft, mAlignCenter, mAlignRight, mBold, mItalic, mUnderline}) {
            v.setOnClickListener(this);
        }
        refreshData();
    }

    @Override
    public void refreshData() {
        // With no current text sticker, every button is cleared.
        TextSticker sticker = mStickerView.getCurrentTextSticker();
        // The three alignment checks compare one value, so at most one align button is selected at
        // a time.
        mAlignLeft.setSelected(sticker != null && sticker.getAlignment() == Layout.Alignment.ALIGN_NORMAL);
        mAlignCenter.setSelected(sticker != null && sticker.getAlignment() == Layout.Alignment.ALIGN_CENTER);
        mAlignRight.setSelected(sticker != null && sticker.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE);
        mBold.setSelected(sticker != null && sticker.isBold());
        mItalic.setSelected(sticker != null && sticker.isItalic());
        mUnderline.setSelected(sticker != null && sticker.isUnderline());
    }

    @Override
    public void onClick(View v) {
        TextSticker sticker = mStickerView.getCurrentTextSticker();
        // A tap with no text sticker selected changes nothing and records nothing.
        if (sticker == null) {
            return;
        }
        StickerOperation operation = new StickerOperation(sticker);
        // The old state must be captured before any setter runs; otherwise the undo step would
        // hold the edited state on both sides.
        operation.saveOldState();
        int id = v.getId();
        if (id == R.id.text_style_align_left) {
            sticker.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        } else if (id == R.id.text_style_align_center) {
            sticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
        } else if (id == R.id.text_style_align_right) {
            sticker.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        } else if (id == R.id.text_style_bold) {
            // Bold, italic and underline flip their current value. The alignment buttons set a
            // fixed value, so tapping the active one changes nothing visible but still records a
            // step when addOperationStack is set.
            sticker.setBold(!sticker.isBold());
        } else if (id == R.id.text_style_italic) {
            sticker.setItalic(!sticker.isItalic());
        } else if (id == R.id.text_style_underline) {
            sticker.setUnderline(!sticker.isUnderline());
        }
        // The text is laid out again before the redraw, so the view draws the restyled text.
        sticker.layoutText();
        mStickerView.invalidate();
        if (addOperationStack) {
            // The new state is taken after the edit and the relayout, so the step pairs the
            // earlier snapshot with the finished result.
            operation.saveNewState();
            OperationManager.getInstance().addOperation(operation);
        }
        refreshData();
    }
}
