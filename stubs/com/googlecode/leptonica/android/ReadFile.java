/*
 * Stand-in for tess-two's com.googlecode.leptonica.android.ReadFile: an Android bitmap copied into a
 * Leptonica image through org.bytedeco:leptonica.
 */
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.pixCreate;
import static org.bytedeco.leptonica.global.leptonica.pixGetData;

public final class ReadFile {

    private ReadFile() {
    }

    public static Pix readBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Android's 0xAARRGGBB becomes Leptonica's 0xRRGGBBAA; a 32-bit row holds one word a pixel.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] << 8 | pixels[i] >>> 24;
        }
        PIX pix = pixCreate(width, height, 32);
        pixGetData(pix).put(pixels);
        return new Pix(pix);
    }
}
