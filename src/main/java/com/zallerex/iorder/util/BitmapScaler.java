/*
 * Scales a bitmap to 150 pixels wide with its height kept in proportion, e.g. 600x400 becomes
 * 150x100; null input gives null.
 */
package com.zallerex.iorder.util;

import android.graphics.Bitmap;

public class BitmapScaler {
    public static Bitmap scale(Bitmap originalImage) {
        Bitmap image = null;
        if (originalImage != null) {
            int newWidth = 150;
            int newHeight = originalImage.getHeight() * newWidth / originalImage.getWidth();

            image = Bitmap.createScaledBitmap(originalImage, newWidth, newHeight, true);
        }

        return image;
    }
}
