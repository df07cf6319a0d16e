/*
 * Pairs a sticker with its matrices before and after one gesture. Both matrices start as new,
 * identity matrices until they are set.
 */
package core.lib.editor.edit.history;

import android.graphics.Matrix;

import com.prisario.photoeditor.myview.sticker.Sticker;

/**
 * A sticker was moved, scaled or rotated. The matrices are copies, because a sticker's own
 * matrix keeps changing.
 */
public class StickerDragEvent extends HistoryEvent {
    private final Sticker sticker;
    /**
     * The getters hand out these instances, so changing a returned matrix changes the recorded
     * state; the setters copy values in and keep no reference to the argument.
     */
    private final Matrix beforeMatrix = new Matrix();
    private final Matrix afterMatrix = new Matrix();

    public StickerDragEvent(Sticker sticker) {
        this.sticker = sticker;
    }

    public Sticker getSticker() {
        return sticker;
    }

    public Matrix getBeforeMatrix() {
        return beforeMatrix;
    }

    public void setBeforeMatrix(Matrix matrix) {
        beforeMatrix.set(matrix);
    }

    public Matrix getAfterMatrix() {
        return afterMatrix;
    }

    public void setAfterMatrix(Matrix matrix) {
        afterMatrix.set(matrix);
    }
}
