package com.cyvelin.smartegg.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Scales bitmaps.
 */
public class BitmapUtil {

    /**
     * A copy of the bitmap scaled to the given width and height in pixels.
     */
    public static Bitmap scale(Bitmap bitmap, float width, float height) {
        Matrix matrix = new Matrix();
        matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A copy of the bitmap scaled by the same factor on both sides.
     */
    public static Bitmap scale(Bitmap bitmap, float ratio) {
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
