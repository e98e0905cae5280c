/*
 * Pairs a sticker bitmap with the matrix it is drawn through; CompositionView keeps a list of
 * these and draws each in list order.
 */
package com.linecorp.LGCC.stickercamera.data;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

/**
 * A sticker placed on the composition: its bitmap drawn through its matrix, its unlock flag, and
 * the delete button shown for it in delete mode.
 */
public class StickerComponentData {
    private Bitmap bitmap;
    private Matrix matrix;
    private boolean unlock;
    private View deleteButtonView;

    public StickerComponentData(Bitmap bitmap, boolean unlock) {
        this.bitmap = bitmap;
        // A new sticker starts with the identity matrix, drawn at its own size from the top-left
        // corner.
        this.matrix = new Matrix();
        this.unlock = unlock;
    }

    public StickerComponentData(Bitmap bitmap, Matrix matrix) {
        this.bitmap = bitmap;
        // The given matrix is kept, not copied, so the caller must not go on changing it; unlock
        // stays false with this constructor.
        this.matrix = matrix;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setDeleteButtonView(View deleteButtonView) {
        this.deleteButtonView = deleteButtonView;
    }
}
