/*
 * Mirrors a bitmap left-to-right or top-to-bottom by scaling one axis by -1 and copying the result
 * into a new bitmap of the same size.
 */
package com.zendetec.aim.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageFlipperUtil {

    public static Bitmap flipImageHorizontallyForBitmap(Bitmap bitmap) {
        return flip(bitmap, -1, 1);
    }

    public static Bitmap flipImageVerticallyForBitmap(Bitmap bitmap) {
        return flip(bitmap, 1, -1);
    }

    private static Bitmap flip(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.preScale(scaleX, scaleY);
        // Filtering is off because a pure mirror maps pixels one to one.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }
}
