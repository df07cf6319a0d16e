package com.prisario.photoeditor.utils;

import android.graphics.Matrix;

/**
 * Reads values out of a Matrix.
 */
public class MatrixUtils {

    /**
     * The MSCALE_X entry; the x scale when the matrix has no rotation.
     */
    public static float getScaleX(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
